/*
 * Publishes native client binaries of an app to an environment. executeCore first checks the
 * -cbmeta JSON with ClientBinaryValidator. It then hands the JSON to publishNativeClientBinaries
 * together with the environment name, app context and verbose flag inherited from the
 * publish/unpublish base class.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Publishes the native binaries to the environment")
public class NativePublishCommand extends BasePublishUnpublishCommand {

    @Parameter(names = { "-cbmeta", "--clientbinary-meta" }, required = true, description = "Json string of native "
            + "channel name vs binary version")
    private String clientbinarymeta;

    /**
     * Protected, so instances can be created only from this package or from subclasses.
     */
    protected NativePublishCommand(ManagementApplication application) {

        super("native-publish", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // Validation comes first, so anything it throws stops execution before
        // publishNativeClientBinaries is called.
        ClientBinaryValidator.validateClientBinaryMeta(clientbinarymeta);
        getApplication().publishNativeClientBinaries(getEnvironmentName(), getAppContext(), clientbinarymeta,
                isVerbose());
    }

    @Override
    protected String getStartMessage() {
        // Embeds the raw -cbmeta string in the message and takes the version from the app context
        // rather than from a field of this class.
        return "Publishing native binaries [" + clientbinarymeta + " of app " + getAppName() + " v"
                + getAppContext().getAppVersion() + "] to environment [" + getEnvironmentName() + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return "-a <app name> [-v <app version>] -e <environment name> -cbmeta <client binary meta>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        // The example shows the expected shape: an object keyed by channel name with a version per
        // channel.
        return "-a MyApp -v 2.0 -e MyEnv -cbmeta \"{\"ios_phone\" : 1.2.1, \"android_phone\" : 1.2.0}\"";
    }

    public String getClientbinarymeta() {
        return clientbinarymeta;
    }
}
