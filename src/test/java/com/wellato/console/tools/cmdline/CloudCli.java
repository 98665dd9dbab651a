package com.wellato.console.tools.cmdline;

import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.json.JSONObject;

import stubs.cloud.CloudStandIn;

/**
 * Test set-up shared by the CLI job tests: the cloud stand-in on a free port (settings from
 * stubs/cloud-standin.json), and commands run as Invoker runs them (its log off), with what they print
 * captured.
 */
final class CloudCli implements AutoCloseable {

	final JSONObject settings;
	private final CloudStandIn standIn;
	final String url;
	String out;
	String err;

	static JSONObject settings() throws IOException {
		return CloudStandIn.readSettings(Path.of("stubs/cloud-standin.json")).put("port", 0);
	}

	CloudCli() throws IOException {
		this(settings());
	}

	CloudCli(JSONObject settings) throws IOException {
		this.settings = settings;
		standIn = new CloudStandIn(settings);
		standIn.start();
		url = "http://127.0.0.1:" + standIn.port();
	}

	String user() {
		return settings.getString("user");
	}

	String password() {
		return settings.getString("password");
	}

	/** Runs the command with the on-premise URLs of the stand-in added. */
	int onPrem(String... args) {
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(List.of("-au", url, "-cu", url));
		return run(all.toArray(new String[0]));
	}

	/** Runs the command signed in as the configured user, on-premise. */
	int signedIn(String... args) {
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(List.of("-u", user(), "-p", password()));
		return onPrem(all.toArray(new String[0]));
	}

	int run(String... args) {
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		ConsoleLogger.setOutAndErrStreams(new PrintStream(outBytes, true, StandardCharsets.UTF_8),
				new PrintStream(errBytes, true, StandardCharsets.UTF_8));
		Level level = LogManager.getRootLogger().getLevel();
		LogLevelHelper.turnOffLogger();
		try {
			return new CommandParser(new ManagementApplication()).parse(args).execute();
		} finally {
			Configurator.setRootLevel(level);
			ConsoleLogger.setOutAndErrStreams(System.out, System.err);
			out = outBytes.toString(StandardCharsets.UTF_8);
			err = errBytes.toString(StandardCharsets.UTF_8);
		}
	}

	@Override
	public void close() {
		standIn.stop();
	}
}
