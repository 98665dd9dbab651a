/*
 * Unpublishes the given native client binaries of an app from an environment. executeCore checks
 * the -cbmeta JSON with ClientBinaryValidator, then passes it to unpublishNativeClientBinaries
 * with the environment name, app context and verbose flag inherited from the publish/unpublish
 * base class.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Unpublishes the given native binaries of the app from environment")
public class NativeUnpublishCommand extends BasePublishUnpublishCommand {

    @Parameter(names = { "-cbmeta", "--clientbinary-meta" }, required = true, description = "Json string of native "
            + "channel name vs binary version")
    private String clientbinarymeta;

    /**
     * Protected, so instances can be created only from this package or from subclasses.
     */
    protected NativeUnpublishCommand(ManagementApplication application) {

        super("native-unpublish", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // Validation runs before the remote call, so anything it throws prevents
        // unpublishNativeClientBinaries from being called.
        ClientBinaryValidator.validateClientBinaryMeta(clientbinarymeta);
        getApplication().unpublishNativeClientBinaries(getEnvironmentName(), getAppContext(), clientbinarymeta, isVerbose());
    }

    @Override
    protected String getStartMessage() {
        // Shows the raw -cbmeta string together with the app name and the version held by the app
        // context.
        return "Unpublishing native binaries [" + clientbinarymeta + " of app " + getAppName() + " v"
                + getAppContext().getAppVersion() + "] from environment [" + getEnvironmentName() + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return "-a <app name> [-v <app version>] -e <environment name> -cbmeta <client binary meta>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        // The example shows the expected shape: a JSON object keyed by channel name with one
        // version per channel.
        return "-a MyApp -v 2.0 -e MyEnv -cbmeta \"{\"ios_phone\" : 1.2.1, \"android_phone\" : 1.2.0}\"";
    }
}
