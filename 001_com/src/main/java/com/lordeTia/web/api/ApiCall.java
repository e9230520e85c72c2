package com.lordeTia.web.api;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ApiCall {

    public static final String API_PATH = "/api/";

    private ApiCall() {}

    /**
     * True while the current thread serves an HTTP request under /api/; false outside a request.
     */
    public static boolean isApiRequest() {
        if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes) {
            HttpServletRequest request = attributes.getRequest();
            return request.getRequestURI().startsWith(request.getContextPath() + API_PATH);
        }
        return false;
    }
}
