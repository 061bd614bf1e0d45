/*
 * Tracks which analytics pages are on screen by listening to fragment lifecycle events, and keeps
 * a newest-first page chain that BizLogBuilder reads for page and trace fields. onCreate seeds
 * each page's saved bundle with its name and module, onForeground moves the page to the front
 * through addPage, and onDestroy drops it. addPage and onBackground time loggable pages with
 * uptime, emitting page_exit with the elapsed milliseconds; addPage also posts page_view each time
 * a page comes forward.
 */
package com.renlaro.app.stat;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.belrador.genericframework.ui.BaseFragment;

import com.renlaro.app.businessbase.appstat.PageStatProvider;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.FragmentStatusManager;
import com.renlaro.app.libraries.channel.LogFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BizLogPageManager implements FragmentStatusManager.FragmentStatusListener {

    private static BizLogPageManager sInstance;

    private String sessionId;

    /**
     * Creating the instance registers it with FragmentStatusManager, so page tracking starts with
     * the first getInstance call.
     */
    public static BizLogPageManager getInstance() {
        if (null == sInstance) {
            synchronized (BizLogPageManager.class) {
                if (null == sInstance) {
                    sInstance = new BizLogPageManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Index 0 is the current page; the chain holds at most MAX_CHAIN_DEPTH + 1 entries, and a page
     * returning to the front from deeper in the chain appears more than once.
     */
    private final LinkedList<PageStatProvider> pageChain = new LinkedList<>();
    /**
     * Uptime in ms when each loggable page became current; an entry means that page's page_exit
     * has not been sent yet.
     */
    private final HashMap<PageStatProvider,Long> pageStartTimes = new HashMap<>();

    private BizLogPageManager() {
        FragmentStatusManager.getInstance().addListener(this);

    }

    /**
     * Until this is first called, getSessionId returns null and builders omit ac_trace.
     */
    public void resetSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * 获取当前session
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getCurrentPageName() {
        PageStatProvider provider = getCurrentPage();
        return provider == null ? null : provider.getPageName();
    }

    public Bundle getCurrentPageBundle() {
        PageStatProvider provider = getCurrentPage();
        return provider == null ? null : provider.saveState();
    }

    public PageStatProvider getCurrentPage() {
        return pageChain.peekFirst();
    }

    /**
     * If copying throws, an empty list is returned, so the record gets no page fields instead of
     * failing.
     */
    public List<PageStatProvider> getPageChainSnapshot() {
        List<PageStatProvider> pageChainSnapshot;
        try {
            pageChainSnapshot = new ArrayList<>(pageChain);
        } catch (Exception e) {
            pageChainSnapshot = new ArrayList<>();
        }
        return pageChainSnapshot;
    }

    @Override
    public void onCreate(BaseFragment fragment) {
        if (fragment instanceof PageStatProvider) {
            PageStatProvider pageProvider = (PageStatProvider) fragment;
            String pageName = pageProvider.getPageName();
            String moduleName = pageProvider.getPageId();

            // 获取页面信息
            if (!TextUtils.isEmpty(pageName)) {
                Bundle bundle = pageProvider.saveState();
                // Bundle.EMPTY is shared and cannot be written, so a fresh bundle is used; the
                // page name and module reach the page's state through restoreState.
                if (bundle == null || bundle == Bundle.EMPTY) {
                    bundle = new Bundle();
                }
                bundle.putString(BizLogBuilder.pageNameKey, pageName);
                bundle.putString(BizLogBuilder.moduleNameKey, moduleName);
                pageProvider.restoreState(bundle);
            }
        }
    }

    @Override
    public void onDestroy(BaseFragment fragment) {
        if (fragment instanceof PageStatProvider) {
            PageStatProvider pageProvider = (PageStatProvider) fragment;
            pageStartTimes.remove(pageProvider);
            if (pageChain.contains(pageProvider)) {
                HashSet<PageStatProvider> removeSet = new HashSet<>();
                removeSet.add(pageProvider);
                // removeAll drops every occurrence, including duplicates left by repeat visits.
                pageChain.removeAll(removeSet);

                LogFacade.debugObject("BizLogPageManager remove page " + fragment + ", page chain " + pageChain);
            }
        }
    }

    @Override
    public void onForeground(BaseFragment fragment) {
        if (fragment instanceof PageStatProvider) {
            addPage((PageStatProvider) fragment);
        }
    }

    @Override
    public void onBackground(BaseFragment fragment) {
        PageStatProvider currentPage = getCurrentPage();
        // Only the front page reports page_exit on backgrounding; the builder is created now,
        // while this page still heads the chain, so the event carries its page fields.
        if (fragment == currentPage) {
            if (currentPage.isLoggable()) {
                Long startTime = pageStartTimes.remove(currentPage);
                if(null != startTime){
                    BizLogBuilder
                        .map("page_exit")
                        .putValue("duration", SystemClock.uptimeMillis() - startTime)
                        .commitAsync();
                }
            }
        }
    }

    public void addPage(PageStatProvider pageProvider) {
        if (pageProvider != null && !TextUtils.isEmpty(pageProvider.getPageName())) {
            PageStatProvider oldCurrentPage = getCurrentPage();
            if (pageProvider != oldCurrentPage) {
                // The leaving page's exit is logged only when the incoming page is loggable.
                // Example: a start at uptime 10000 and a switch at 25500 give a duration of 15500.
                if (oldCurrentPage != null && pageProvider.isLoggable()) {
                    Long duration = pageStartTimes.remove(oldCurrentPage);
                    if(null != duration){
                        BizLogBuilder
                            .map("page_exit")
                            .putValue("duration", SystemClock.uptimeMillis() - duration)
                            .commitAsync();
                    }

                }

                // Trimming before adding keeps the chain at five entries at most: four ancestors
                // plus the new page.
                if (pageChain.size() > BizLogBuilder.MAX_CHAIN_DEPTH) {
                    pageChain.removeLast();
                }
                pageChain.addFirst(pageProvider);

                LogFacade.debugObject("BizLogPageManager add page chain " + pageChain);
            }

            if (pageProvider.isLoggable()) {
                // An existing start time is kept, so bringing the same page forward again does not
                // restart its timer.
                if (!pageStartTimes.containsKey(pageProvider)) {
                    pageStartTimes.put(pageProvider, SystemClock.uptimeMillis());
                }

                // The page_view builder is created inside the posted task, so it captures the
                // chain as it stands when the task runs; this runs even when the page was already
                // in front.
                AppTaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        BizLogBuilder.map("page_view").commitAsync();
                    }
                });
            }
        }
    }

}
