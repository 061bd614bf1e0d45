/*
 * Turns a service name such as "ns.name.opr" into a full request URL by choosing a base domain
 * from the configured routes. findDomain matches each route's scope against the whole name or its
 * text before the first dot. resolveIp then joins the domain and the name with "/" and appends a
 * fixed query parameter, or returns the empty string when no domain is found.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.accountsdk.base.util.DebugCheck;
import cn.gardero.accountsdk.base.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * API地址解析服务
 */
public class ApiUrlResolver {

    private static final String PREFIX = "prefix";

    /**
     * service
     */
    public static final String SERVICE = "service";

    /**
     * service url 规则。根据业务方传的服务域名，解析出服务器的域名。
     * 使用三段式 "ns.name.opr"，
     */
    public static String resolveIp(String url) {
        DebugCheck.assertTrue(!TextUtils.isEmpty(url), "Service 不能为空");

        String domain = findDomain(url);
        if (!TextUtils.isEmpty(domain)) {
            url = domain + "/" + url;
            return UrlUtils.appendQueryParam(url, "df", "adat");
        }

        // The domain is empty at this point, so callers receive "" and no query parameter is
        // added.
        return domain;
    }

    private static String findDomain(String url) {
        String domain;
        if (ChannelInfo.getRouteConfig() == null) {
            DebugCheck.fail("没有配置域名，完犊子 了");
            return "";
        }

        List<RouteConfig.Route> routeList = ChannelInfo.getRouteConfig().getRoutes();

        if (routeList == null) {
            return "";
        }

        List<RouteConfig.Route> defList = new ArrayList<>();


        for (RouteConfig.Route route : routeList) {
            // The prefix is the text before the first dot, e.g. "ns" for "ns.name.opr"; a url with
            // no dot is used whole as the prefix.
            int dot = url.indexOf('.');
            String prefix = dot < 0 ? url : url.substring(0, dot);
            //groupCode匹配 或者 前缀匹配
            if (route.getScope().contains(url) || route.getScope().contains(prefix)) {
                defList.add(route);
            }
        }

        // No match gives "", and one match gives its URL. With several matches, the first match's
        // URL is used unless a later match has type "service".
        switch (defList.size()) {
            case 0:
                DebugCheck.fail("这下完了，没有下发或者默认的目标url？");
                DebugCheck.fail("没有配置域名，完犊子 了");
                domain = "";
                break;
            case 1:
                domain = defList.get(0).getUrl();
                break;
            default:
                LogUtils.warn("配置了多个节点，容易造成混乱，建议优化配置");
                domain = defList.get(0).getUrl();
                // Starts at 1 because index 0 is already the default. The last "service" match
                // wins: for matches [A(x), B(service), C(service)] the result is C's URL.
                for (int i = 1; i < defList.size(); i++) {
                    if (SERVICE.equals(defList.get(i).getType())) {
                        domain = defList.get(i).getUrl();
                    }
                }
                break;
        }
        return domain;
    }
}
