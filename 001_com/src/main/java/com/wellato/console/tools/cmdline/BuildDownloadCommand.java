/*
 * Cloud-only command that downloads a single build artifact. executeCore passes the accounts API
 * URL, the link, the target file name, the relative-link flag, the output directory, the optional
 * environment, the account id and the identity token to a BuildDownloader. A MobileFabricException
 * from the downloader is rethrown with a "Build artifact download failed:" prefix. The downloader
 * can be replaced through the setter.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.build.BuildDownloader;

@Parameters(commandDescription = "Command to download artifacts for given build")
public class BuildDownloadCommand extends BaseCloudCommand {
	private static final String COMMAND_NAME = "build-download";

	@Parameter(names = { "-od", "--out-dir" }, description = "Path to the directory where downloaded files will be kept.", required = true)
	private String outputDirectory;

	@Parameter(names = { "-e", "--environment" }, description = "Name of the environment used for building.")
	private String environmentName;

	/**
	 * Combined with --relative, this decides whether the downloader treats the value as a full
	 * link or as a relative one.
	 */
	@Parameter(names = { "-dl", "--download-link" }, description = "Link of the file to be download.", required = true)
	private String downloadLink;

	@Parameter(names = { "-f", "--file-name" }, description = "Name for the file to be saved as, after downloading.", required = true)
	private String fileName;

	/**
	 * Boxed Boolean with a false default, passed to the downloader without change.
	 */
	@Parameter(names = { "--relative" }, description = "Flag to indicate, whether download link is relative or actual.")
	private Boolean isRelative = false;

	private BuildDownloader buildDownloader = new BuildDownloader();

	public BuildDownloadCommand(ManagementApplication managementApplication) {
		super(COMMAND_NAME, managementApplication);
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		try {
			// The argument order is fixed by the downloader: link, file name, relative flag,
			// output directory, environment, account id, token. Several of these are Strings, so
			// misplacing one of them still compiles.
			buildDownloader.download(getApplication().getMFInstanceInfo().getAccountsApiUrl(), downloadLink, fileName,
					isRelative, outputDirectory, environmentName, getApplication().getMFInstanceInfo().getAccountId(),
					getApplication().getIdentityToken());
		} catch (MobileFabricException ex) {
			// Only the message text is kept; the original exception is not chained.
			throw new MobileFabricException("Build artifact download failed: " + ex.getMessage());
		}
	}

	@Override
	protected String getStartMessage() {
		return "Initializing build artifact download...";
	}

	@Override
	protected String getAdditionalOptions() {
		// --relative is shown in brackets because it is an optional flag; the other options are
		// listed as given.
		return String.format("%s %s %s %s %s %s %s %s", "-u <user>", "-p <password>", "-t <account id>",
				"-e <environment name>", "-dl <download link>", "-od <out dir path>", "-f < file name>",
				"[ --relative ]");
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return String.format("%s %s %s %s %s %s %s %s", "-u abc@company.example", "-p password", "-t 100054321", "-e MyEnv",
				"-od \"D:\\WorkDir\\src.zip\"", "-dl \"http://example.com/\"", "-f Demo.apk", "--relative");
	}

	@Override
	public String getExampleMessage() {
		// Produces a usage line and then a concrete example line, each starting on a new line.
		return String.format(
				"For example, to download artifacts for build use the following command: %s  %s %s %s %s  %s %s %s ",
				NEW_LINE, "java -jar mfcli.jar", COMMAND_NAME, getAdditionalOptions(), NEW_LINE,
				"java -jar mfcli.jar", COMMAND_NAME, getAdditionalOptionsExample());
	}

	/**
	 * Replaces the default downloader; it must be called before executeCore to take effect.
	 */
	public void setBuildDownloader(BuildDownloader buildDownloader) {
		this.buildDownloader = buildDownloader;
	}

}
