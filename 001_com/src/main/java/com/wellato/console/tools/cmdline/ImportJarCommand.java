/*
 * Defines a command that uploads a jar file to the platform through the management application,
 * choosing between importing a new jar, overriding an existing one, and renaming one based on its
 * options. JCommander fills the option fields from the arguments. executeCore passes all four
 * fields unchanged to importJar, and getStartMessage picks its text from the same fields. The two
 * usage methods supply the option syntax and an example for the help output.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Imports the specified .jar file")
public class ImportJarCommand extends BaseOnPremiseAndCloudCommand {
    
	
	/**
	 * Boolean flag that takes no value; false unless --override appears on the command line.
	 */
	@Parameter(names = "--override", description = "If specified, the existing jar with the name from file location "
			+ "will be overriden.")
	private boolean override = false;
	
	@Parameter(names = "-source", description = "Source must be specified if user wants to update an existing jar name to a new one. "
			+ "Ex : Jar-v1.0 is being renamed to Jar-v2.0")
	private String source = "";
	
	@Parameter(names = "-target", description = "Target needs to be specified if the name of the uploaded jar name is different "
			+ "from the file name, else the name of the jar is inferred from the file name.")
	private String target = "";
    
	@Parameter(names = "-f", description = "Name of the jar to import. For e.g. C:\\\\tmp\\\\SampleJar.jar. '-f' has to be specified.")
    private String filePath = "";
	
    public ImportJarCommand(ManagementApplication application) {
        super("import-jar", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // The arguments keep the order override, path, source, target; swapping source and target
        // here would rename in the wrong direction.
        getApplication().importJar(override, filePath,source,target);
    }

    
	@Override
	protected String getStartMessage() {
		
		// Either non-blank name selects the rename message, whatever the override flag is. Only
		// when both are blank does override choose between the other two. For example, -source
		// Jar-v1.0 with --override still prints the rename message.
		if (!(StringUtils.isNotBlank(source) || StringUtils.isNotBlank(target))) {
			if (override) {

				return "Importing to override an existing jar -";

			} else {

				return "Importing a new jar -";
			}
		}
		else {
			
			return "Importing an existing jar with new name -";

		}
	}
    
    @Override
    protected String getAdditionalOptions() {
    	
    	return " -f <jar with location> [-source <jar name that already exists>] [-target <new  jar name>] [--override]";
    }
    
    @Override
    protected String getAdditionalOptionsExample() {
    	
    	return " -f C:\\\\tmp\\\\SampleJar.jar -source SampleJar.jar -target NewSampleJar.jar [--override]";
    }
    
}
