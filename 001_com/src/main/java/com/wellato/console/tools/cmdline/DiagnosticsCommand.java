/*
 * Implements the "diagnostics" command. It takes a required output file name from -f/--file and
 * hands it to the application object to fetch the diagnostics data. JCommander fills fileName
 * before executeCore runs. The overridden hooks supply the start message and the usage text.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Gets the diagnostics information from the Volt MX Foundry installation. Applicable for on-premise installation only.")
public class DiagnosticsCommand extends BaseOnPremiseCommand {

    @Parameter(names = { "-f", "--file" }, required = true,
               description = "Name of the file to write diagnostics data. For e.g. C:\\\\tmp\\\\MyDiag.json.")
    private String fileName;

    public DiagnosticsCommand(ManagementApplication application) {
        super("diagnostics", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // fileName is passed on unchanged, with no check on its path or extension.
        getApplication().getDiagnostics(fileName);
    }

    @Override
    protected String getStartMessage() {
        return "Getting the diagnostics information from the Volt Foundry installation...";
    }

    @Override
    protected String getAdditionalOptions() {
        return "-f < file name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-f MyDiag.json";
    }

}
