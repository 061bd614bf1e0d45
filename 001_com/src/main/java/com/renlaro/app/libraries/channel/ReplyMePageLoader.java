/*
 * Pages through the replies-to-me list from the non-core host, ten items per request.
 * loadFirstPage and loadNextPage both go through requestPage, taking the page index from the
 * shared PageInfo. That PageInfo is updated from each response that carries page data, and hasNext
 * reads from it.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.im.replyme.model.pojo.ReplyMe;
import com.renlaro.app.im.replyme.model.pojo.ReplyMeList;

import java.util.List;

public class ReplyMePageLoader implements PagedDataSource<List<ReplyMe>, PageInfo> {

    private PageInfo pageInfo = new PageInfo();

    @Override
    public void loadFirstPage(boolean isRefresh, PagedCallback<List<ReplyMe>, PageInfo> pageCallback) {
        // isRefresh is ignored. The first page always requests firstPageIndex.
        requestPage(pageCallback, pageInfo.firstPageIndex());
    }

    @Override
    public void loadNextPage(PagedCallback<List<ReplyMe>, PageInfo> pageCallback) {
        // nextPage is read when the request is sent, so a second call before the response arrives
        // requests the same page again.
        requestPage(pageCallback, pageInfo.nextPage);
    }

    @Override
    public boolean hasNext() {
        return pageInfo.hasNext();
    }

    public void requestPage(final PagedCallback<List<ReplyMe>, PageInfo> pageCallback, int page) {
        HttpClient.create().host(ChannelHost.NON_CORE).api("/client/1/content.replyListToMe")
            .page(page, 10).execute(new DataResultCallback<ReplyMeList>() {
                @Override
                public void onSuccess(ReplyMeList replyMeList) {
                    if (replyMeList == null) {
                        // A null body is reported as a failure with code "0", so callers handle it
                        // on the failure path.
                        onFailure("0", "null data");
                        return;
                    }

                    // Paging is updated only when the response has page info, so otherwise
                    // hasNext keeps its previous answer.
                    if (replyMeList.page != null) {
                        pageInfo.update(replyMeList.page);
                    }

                    // The page argument is passed as null; callers must use hasNext for
                    // paging.
                    pageCallback.onSuccess(replyMeList.list, null);
                }

                @Override
                public void onFailure(String code, String message) {
                    pageCallback.onFailure(code, message);
                }
            });
    }
}
