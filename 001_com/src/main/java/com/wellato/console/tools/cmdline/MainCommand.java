/*
 * Holds the global hidden --debug flag, which JCommander parses and isDebug reads back as a
 * primitive, false by default.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;

class MainCommand {
    @Parameter(names = "--debug", hidden = true, description = "Enable debug messages")
    private Boolean debug = false;

    public boolean isDebug() {
        return debug;
    }
}
