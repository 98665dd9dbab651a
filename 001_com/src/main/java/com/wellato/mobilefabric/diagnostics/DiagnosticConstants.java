/*
 * Holds the fixed list of JVM system property names that the diagnostics read, and hands the same
 * list instance to every caller of its one getter.
 */
package com.wellato.mobilefabric.diagnostics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Names of the JVM system properties that the diagnostics report.
 */
public final class DiagnosticConstants {

    /**
     * Wrapped as unmodifiable because every caller shares this single instance, so no caller can
     * add, remove or replace a name.
     */
    private static final List<String> SYSTEM_JAVA_PROPERTIES = Collections.unmodifiableList(Arrays.asList(
            "java.version", "java.vendor", "java.runtime.version", "java.vm.name", "java.vm.version",
            "java.home", "os.name", "os.arch", "os.version", "file.encoding", "user.timezone"));

    private DiagnosticConstants() {
    }

    public static List<String> getSystemJavaPropertyConstantsAsList() {
        return SYSTEM_JAVA_PROPERTIES;
    }
}
