package org.syvetra.webapp.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers.
 */
public final class RequestUtil {

    private RequestUtil() {
    }

    /**
     * The application's base URL as the client reached it: scheme://host, then :port unless it is
     * the scheme's default (80 for http, 443 for https), then the context path (empty at the root
     * context). For example http://localhost:8080 or https://fixx.example.com/fixx.
     *
     * @param request the current request
     * @return the base URL without a trailing slash
     */
    public static String getAppURL(HttpServletRequest request) {
        StringBuilder url = new StringBuilder();
        String scheme = request.getScheme();
        int port = request.getServerPort();
        url.append(scheme).append("://").append(request.getServerName());
        boolean defaultPort = port <= 0
                || ("http".equalsIgnoreCase(scheme) && port == 80)
                || ("https".equalsIgnoreCase(scheme) && port == 443);
        if (!defaultPort) {
            url.append(':').append(port);
        }
        String contextPath = request.getContextPath();
        if (contextPath != null) {
            url.append(contextPath);
        }
        return url.toString();
    }
}
