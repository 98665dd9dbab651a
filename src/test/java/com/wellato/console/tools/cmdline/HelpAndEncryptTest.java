/*
 * Runs the help, usage-error and encrypt jobs in-process through CommandParser and
 * ManagementApplication, with ConsoleLogger redirected into two byte buffers. The tests check exit
 * codes (0 for success, 1 for a usage error) and the printed text. An encrypted password is
 * checked by decrypting it with CryptoHelper. The logger's streams are restored after each test.
 */
package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the tool that need no server, run as Invoker runs them.
 */
class HelpAndEncryptTest {

    /**
     * JUnit creates a new test instance per method, so these buffers start empty in each test.
     * Within one test they accumulate output across run calls.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    private int run(String... args) {
        // The streams are replaced before every run, with autoflush set, so everything the job
        // prints is already in the buffers when the assertions read them.
        ConsoleLogger.setOutAndErrStreams(new PrintStream(out, true), new PrintStream(err, true));
        return new CommandParser(new ManagementApplication()).parse(args).execute();
    }

    private String out() {
        return out.toString(StandardCharsets.UTF_8);
    }

    @AfterEach
    void restoreStreams() {
        // Without restoring, later tests in the same JVM would keep logging into this instance's
        // buffers.
        ConsoleLogger.setOutAndErrStreams(System.out, System.err);
    }

    @Test
    void helpListsTheCommandsButNotTheHiddenOnes() {
        assertEquals(0, run("help"));
        assertTrue(out().contains("Version:"));
        // The four-space indent and trailing space match a listed command entry rather than the
        // word appearing anywhere else in the text.
        for (String command : new String[] { "authenticate", "export", "import", "publish", "merge-app-zip", "encrypt" }) {
            assertTrue(out().contains("    " + command + " "), command);
        }
        assertTrue(!out().contains("patchPackage") && !out().contains("delete-jar"));
    }

    @Test
    void helpOnACommandPrintsItsUsage() {
        assertEquals(0, run("help", "encrypt"));
        assertTrue(out().contains("Usage: encrypt"));
    }

    @Test
    void unknownCommandOrMissingOptionIsAUsageError() {
        assertEquals(1, run("no-such-command"));
        assertTrue(out().contains("Following commands are supported"));
        // Only --output-directory is given, so the required --base-app-package-path option must be
        // named in stderr.
        assertEquals(1, run("merge-app-zip", "--output-directory", "out"));
        assertTrue(err.toString(StandardCharsets.UTF_8).contains("--base-app-package-path"));
    }

    @Test
    void encryptPrintsWhatDecryptTurnsBack() throws Exception {
        assertEquals(0, run("encrypt", "s3cret!"));
        // The replacement keeps only the run of non-whitespace after "Encrypted password is: ".
        String wrapped = out().replaceAll("(?s).*Encrypted password is: (\\S+).*", "$1");
        assertTrue(wrapped.startsWith("en") && wrapped.endsWith("pd"), wrapped);
        assertEquals("s3cret!", CryptoHelper.decrypt(wrapped));
        // A value without the wrapping is returned as it was given.
        assertEquals("plain", CryptoHelper.decrypt("plain"));
    }
}
