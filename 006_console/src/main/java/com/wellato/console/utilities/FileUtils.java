/*
 * Extends commons-io FileUtils with temp-directory path builders, extension filtering, and
 * unzipping into the temp area. It also builds per-tenant publish paths, one of which is read from
 * the thread's TenantContext.
 */
package com.wellato.console.utilities;

import com.wellato.console.tenancy.TenantThreadLocal;
import com.wellato.mobilefabric.zip.ZipHelper;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.sql.Timestamp;

public class FileUtils extends org.apache.commons.io.FileUtils {

	/**
	 * Appends each part with "/" after the temp directory, so ("a","b") gives tmp/a/b. With no
	 * parts it returns the temp directory alone.
	 */
	public static String getPathAsString(String... path) {
		final StringBuffer sb = new StringBuffer();
		sb.append(FileUtils.getTempDirectoryPath());
		for (String part : path) {
			sb.append("/" + part);
		}
		return sb.toString();
	}

	public static String getDirectoryPath(String... path) {
		StringBuffer sb = new StringBuffer(getPathAsString(path));
		sb.append("/");
		return sb.toString();
	}

	/**
	 * Only the file name is lowercased, so the extension must be given in lowercase to match. A
	 * path that is not a readable directory yields null.
	 */
	public static File[] getFilesFromFolderWithExtension(final File filepath, final String fileExtention) {
		File[] filelist = filepath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(fileExtention);
			}
		});
		return filelist;
	}

	public static File[] getFileListFromStream(InputStream zipFilecontent, String toFolder, String withExtention)
			throws Exception {
		String tempPath = getPathAsString(toFolder);
		// The archive is extracted under the temp directory plus toFolder, and only that
		// directory's top-level entries are filtered.
		String unzippedDirectoryPath = ZipHelper.unzipFile(zipFilecontent, tempPath);
		File filelist = new File(unzippedDirectoryPath);
		return FileUtils.getFilesFromFolderWithExtension(filelist, withExtention);
	}

	public static File createDirectory(String name) {
		File outputDirectory = new File(getDirectoryPath(name));
		// The result of mkdirs is ignored, so the File is returned even if creation failed.
		outputDirectory.mkdirs();
		return outputDirectory;
	}

	public static String getPublishedAppsDirPath() {
		// Requires a TenantContext on this thread, or get() returns null and the call throws.
		return TenantThreadLocal.get().getPublishTempPath();
	}
	
	public static String getTenantPublishedAppsDirPath(final String tenantId) {
        // Each call takes a new millisecond timestamp, so two calls for the same tenant can give
        // different directories.
        return new StringBuffer().append(ConfigUtility.getProperty("java.io.tmpdir"))
        		.append("/").append("konyserverassets")
                .append("/").append("publishedapps")
                .append("/").append(tenantId + "-" + getCurrentTimeStamp())
                .append("/").toString();
	}

	public static String getPublishedAppsDirPathForServiceTests(final String tenantId) {
		String tenantPublishPath = getTenantPublishedAppsDirPath(tenantId);
		// Replaces every "publishedapps" in the path, including any inside the temp dir or
		// tenantId.
		tenantPublishPath = tenantPublishPath.replace("publishedapps", "test");
		return tenantPublishPath;
	}

	public static String getCurrentTimeStamp() {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		return String.valueOf(timestamp.getTime());
	}
	
	public static String getFilePath(String... path) {
		// Uses the platform separator, unlike getPathAsString, which always uses "/".
		return String.join(File.separator, path);
	}
}
