/*
 * Result holder wrapping a list of UserConfig entries, null until assigned.
 */
package cn.gardero.im.group;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class GetUserConfigResult {

    /**
     * 用户配置
     */
    public List<UserConfig> configs;
}
