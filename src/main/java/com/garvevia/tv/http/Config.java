/*
 * Works out the API and playback base URLs. A value stored in AppInfoSPManager wins and only gets
 * a trailing slash added. Otherwise the built-in default is passed through route, which swaps its
 * scheme and host only when the system property is set.
 */
package com.garvevia.tv.http;

import com.garvevia.tv.manager.AppInfoSPManager;

/**
 * 域名配置。接口域名与播放域名来自配置接口（保存在 AppInfoSPManager），没有时用内置默认值。
 * Java 系统属性 garvevia.api.host（如 "http://127.0.0.1:18080"）设置后，替换配置接口地址和默认域名的
 * scheme+host，把请求指向这台机器；不设置时保持代码原有地址。
 */
public final class Config {

    /** 指向本机服务的设置 */
    public static final String HOST_PROPERTY = "garvevia.api.host";

    private static final String DEFAULT_HTTP_DOMAIN = "https://api.video-app.example/";
    private static final String DEFAULT_HTTP_PLAY = "https://play.video-app.example/";

    private Config() {
    }

    /** 接口域名，以 "/" 结尾 */
    public static String getHttpDomain() {
        return orDefault(AppInfoSPManager.getInstance().getApiDomain(), DEFAULT_HTTP_DOMAIN);
    }

    /** 播放域名，以 "/" 结尾 */
    public static String getHttpPlay() {
        return orDefault(AppInfoSPManager.getInstance().getApiPlay(), DEFAULT_HTTP_PLAY);
    }

    /**
     * 设置了 garvevia.api.host 时，把 url 的 scheme+host 换成它；否则原样返回
     */
    public static String route(String url) {
        // The property is read on every call, so changing it at runtime affects the next URL
        // built.
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.trim().isEmpty() || url == null) {
            return url;
        }
        host = host.trim();
        // Trailing slashes are stripped so that joining with the url's path, which starts with
        // '/', does not produce "//".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        int start = url.indexOf("://");
        int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
        int queryStart = start < 0 ? -1 : url.indexOf('?', start + 3);
        // When there is no '/' after the host, or a '?' comes before it, the query start is used
        // instead. If neither exists, or the url has no "://", pathStart stays -1 and only the
        // host is returned.
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        return host + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    private static String orDefault(String value, String defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            // Only defaults go through route; a stored domain is returned without any host swap.
            return route(defaultValue);
        }
        return value.endsWith("/") ? value : value + "/";
    }
}
