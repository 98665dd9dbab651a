package com.solvavo.middleware.http;

/**
 * The HTTP methods the server handles.
 */
public enum HttpMethods {
    GET, POST, PUT, DELETE, OPTIONS;

    /**
     * @return whether the name is this method's, ignoring case
     */
    public boolean nameEquals(final String methodName) {
        return name().equalsIgnoreCase(methodName);
    }

    /**
     * @return the method of that name, ignoring case, or null when there is none
     */
    public static HttpMethods getHttpMethod(final String methodName) {
        for (HttpMethods method : values()) {
            if (method.nameEquals(methodName)) {
                return method;
            }
        }
        return null;
    }
}
