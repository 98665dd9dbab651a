package com.wellato.console.tools.cmdline;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes and reads the small export zips the local zip job tests run on. Contents are given with
 * single quotes, which are written as double quotes, so JSON and XML fit in plain Java strings.
 */
final class TestZips {

	private TestZips() {
	}

	/** Writes the zip from pairs of entry name and content. */
	static Path write(Path file, String... namesAndContents) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].replace('\'', '"').getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return file;
	}

	static String read(Path file, String entryName) throws IOException {
		try (ZipFile zip = new ZipFile(file.toFile())) {
			ZipEntry entry = zip.getEntry(entryName);
			assertNotNull(entry, entryName + " is not in " + file);
			return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
