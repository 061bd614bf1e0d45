/*
 * One page of BlackListItem entries, typed through the generic PageResult base.
 */
package com.renlaro.app.businessbase.modelapi.user.pojo;

import cn.gardero.netadapter.protocal.model.PageResult;

public class BlackListPageResult extends PageResult<BlackListItem> {

}
