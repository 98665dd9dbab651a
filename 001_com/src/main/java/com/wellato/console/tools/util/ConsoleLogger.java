/*
 * Writes plain, inline, indented and key/value console lines to a shared output stream, and
 * ERROR:-prefixed lines to a shared error stream. Every method reads the static streams when it is
 * called, so setOutAndErrStreams redirects all later output.
 */
package com.wellato.console.tools.util;

import java.io.PrintStream;

public final class ConsoleLogger {

    private static PrintStream outStream = System.out;
    private static PrintStream errStream = System.err;
    private static final  String INDENT = "    ";

    public static void log(String message) {
        outStream.println(message);
    }

    public static void logInline(String message) {
        outStream.print(message);
    }

    public static void logStep(String message) {
        log(INDENT + message);
    }

    public static void logStepInline(String message) {
        logInline(INDENT + message);
    }
    public static void logKeyValue(String fieldName, Object fieldValue) {

        StringBuilder sb = new StringBuilder();
        // Names are left-aligned to 25 characters so the colons line up; a longer name is not cut,
        // and a null value prints as null.
        sb.append(INDENT).append(padRight(fieldName)).append(": ").append(fieldValue);
        log(sb.toString());
    }

    public static void error(String message) {
        errStream.println("ERROR: " + message);
    }

    public static void setOutAndErrStreams(PrintStream out, PrintStream err) {
        outStream = out;
        errStream = err;
    }

    private static String padRight(String str) {
        return String.format("%1$-25s", str);
    }

    private ConsoleLogger() {}
}
