/*
 * Holds route configuration mapped from JSON, with each field tied to a key through the Expose and
 * SerializedName annotations. It contains a list of routes, a list of third-party names and a list
 * of supported schemes. ChannelInfo keeps one instance, set through its public setRouteConfig.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import java.util.List;

/**
 * 路由配置
 */
public class RouteConfig {

    /**
     * One route entry with a url, a type and a scope list, mapped from the JSON keys of the same
     * names. The getters and setters return and store the list objects directly.
     */
    public static class Route {
        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("scope")
        private List<String> scope;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<String> getScope() {
            return scope;
        }

        public void setScope(List<String> scope) {
            this.scope = scope;
        }
    }

    @Expose
    @SerializedName("route")
    private List<Route> routes;

    @Expose
    @SerializedName("third_party")
    private List<String> thirdParties;

    @Expose
    @SerializedName("support_scheme")
    private List<String> supportSchemes;

    public List<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    public List<String> getThirdParties() {
        return thirdParties;
    }

    public void setThirdParties(List<String> thirdParties) {
        this.thirdParties = thirdParties;
    }

    public List<String> getSupportSchemes() {
        return supportSchemes;
    }

    public void setSupportSchemes(List<String> supportSchemes) {
        this.supportSchemes = supportSchemes;
    }
}
