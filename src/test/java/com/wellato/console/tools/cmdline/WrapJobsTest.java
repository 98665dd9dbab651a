/*
 * Runs the wrap, wrap-fetch and wrap-delete command-line jobs in sequence through CloudCli,
 * checking each exit code and the error text it keeps in cli.err. A PKCS12 keystore is made with
 * the JDK's keytool, and a one-entry apk is written with TestZips. The wrap output is opened as a
 * verified jar to check its content, its signer and its analytics key. The order matters:
 * wrap-fetch needs the app that the wrap published, and the final fetch is expected to fail only
 * after wrap-delete.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The analytics wrap jobs (cloud only), run against the cloud stand-in's EMM analytics wrapping
 * service. The wrap publishes the app first and wrap-delete unpublishes it, 5 to 10 s each.
 */
class WrapJobsTest {

	@TempDir
	Path dir;

	@Test
	void wrapWritesTheWrappedBinaryWrapFetchFetchesItWrapDeleteDeletesTheApp() throws Exception {
		Path keystore = dir.resolve("release.keystore");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "release", "-keyalg", "RSA", "-dname", "CN=Shop", "-keystore", keystore.toString(), "-storetype", "PKCS12",
				"-storepass", "pass123", "-keypass", "pass123").redirectErrorStream(true).start();
		// Draining the merged output lets keytool finish without blocking on a full pipe before
		// waitFor.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		Path apk = TestZips.write(dir.resolve("app.apk"), "classes.dex", "dex");
		String[] wrap = {"wrap", "-a", "Analytics", "-e", "DEV", "-cb", apk.toString(), "-plat", "android_phone", "-ks", keystore.toString(),
				"-ca", "release", "-cpp", "pass123", "-kpp", "pass123", "-k", "shop-key"};
		// the wrapped binaries are written to the working directory
		String workingDir = System.getProperty("user.dir");
		// The finally block restores this, so later tests see the original working directory.
		System.setProperty("user.dir", dir.toString());
		try (CloudCli cli = new CloudCli()) {
			assertEquals(0, cli.cloud(wrap), cli.err);
			Path wrapped = dir.resolve("wrappedBinary.apk");
			// Opening with verification on makes entry reads check the signature against the jar's
			// signature files.
			try (JarFile jar = new JarFile(wrapped.toFile(), true)) {
				JarEntry dex = jar.getJarEntry("classes.dex");
				assertEquals("dex", new String(jar.getInputStream(dex).readAllBytes(), StandardCharsets.UTF_8));
				// A JarEntry only reports code signers after its stream has been read to the end,
				// which the content check above does.
				X509Certificate signer = (X509Certificate) dex.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0);
				assertEquals("CN=Shop", signer.getSubjectX500Principal().getName());
				JSONObject analytics = new JSONObject(new String(jar.getInputStream(jar.getJarEntry("assets/analytics.json")).readAllBytes(),
						StandardCharsets.UTF_8));
				assertEquals("shop-key", analytics.getString("appKey"));
			}

			assertEquals(0, cli.cloud("wrap-fetch", "-a", "Analytics", "-e", "DEV", "-plat", "android_phone"), cli.err);
			// The fetched copy is written under a second name and must match the wrap's output
			// byte for byte.
			assertArrayEquals(Files.readAllBytes(wrapped), Files.readAllBytes(dir.resolve("wrappedBinary1.apk")));

			// The third value from the end is the -kpp value, so the key password becomes "wrong"
			// while the other arguments stay valid.
			wrap[wrap.length - 3] = "wrong";
			assertEquals(1, cli.cloud(Stream.concat(Stream.of(wrap), Stream.of("--binary-version", "1.0.1")).toArray(String[]::new)));
			assertTrue(cli.err.contains("Analytics wrapping failed due to reason - Cannot open the keystore"), cli.err);

			assertEquals(0, cli.cloud("wrap-delete", "-a", "Analytics"), cli.err);
			assertEquals(1, cli.cloud("wrap-fetch", "-a", "Analytics", "-e", "DEV", "-plat", "android_phone"));
			assertTrue(cli.err.contains("The given analytics app [Analytics] does not exist."), cli.err);
		} finally {
			System.setProperty("user.dir", workingDir);
		}
	}
}
