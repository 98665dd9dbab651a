/*
 * Shared string constants: the request JSON name "services" and the WEB-INF and lib path segments.
 */
package com.wellato.console.admin.deployment;

final public class MbaasConstants {

    public static final String REQUEST_JSON_NAME = "services";

    public static final String WEB_INF = "WEB-INF";

    public static final String LIB = "lib";

    private MbaasConstants() {
    }

}
