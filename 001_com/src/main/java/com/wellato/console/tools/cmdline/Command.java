/*
 * Shared contract and constants for the command-line commands. Each command has a name and an
 * example text, a validate step run after parsing, and an execute that returns an exit code: 0 for
 * success, 1 for failure.
 */
package com.wellato.console.tools.cmdline;

public interface Command {
    public static final String JAR_NAME = "mfcli.jar";
    public static final String PROGRAM_NAME = "java -jar " + JAR_NAME;
    public static final String SHORT_PASSWORD_SWITCH = "-p";
    public static final String LONG_PASSWORD_SWITCH = "--password";
    public static final String NEW_LINE = System.getProperty("line.separator");
    public static final int SUCCESS_EXIT_CODE = 0;
    public static final int FAILURE_EXIT_CODE = 1;

    String getCommandName();

    String getExampleMessage();

    void validate();

    /**
     * Runs the command and returns its exit code.
     */
    int execute();
}
