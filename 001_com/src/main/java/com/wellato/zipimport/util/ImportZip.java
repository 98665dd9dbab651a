/*
 * Wraps an exported app or service zip: it turns the file entries into a FileNode tree, finds the
 * root folder, then reads entries relative to it. loadZipEntries builds the tree, and
 * getRootFolderNode picks the shallowest chain of single folders that ends in a valid Apps or
 * Services folder. That merged node becomes rootNode, and its name is the prefix of every entry
 * read. Subclasses say where Meta.json lives, and the meta readers pass that path to
 * getZipEntryCore.
 */
package com.wellato.zipimport.util;

import static com.wellato.zipimport.util.ZipFolder.APPS_FOLDER_NAME;
import static com.wellato.zipimport.util.ZipFolder.META_JSON;
import static com.wellato.zipimport.util.ZipFolder.SEPARATOR;
import static com.wellato.zipimport.util.ZipFolder.SERVICES_FOLDER_NAME;
import static com.wellato.zipimport.util.ZipFolder.getLastFolderName;
import static com.wellato.zipimport.util.ZipFolder.isAppName;
import static com.wellato.zipimport.util.ZipFolder.joinPath;
import static com.wellato.zipimport.util.ZipFolder.makePath;

import com.wellato.sd.entity.CustomException;
import com.wellato.sd.util.ObjectMapperUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;

public abstract class ImportZip {
	private final ZipFile zipFile;
	private final FileNode rootNode;
	private final String rootFolderName;
	
	public static final String INVALID_ZIP = "Not a valid zip.";
	public static final String INVALID_ZIP_REQUIRED_FILE_IS_EMPTY = "Not a valid zip file. Required file '%s' is not found or empty.";
	public static final String INVALID_ZIP_REQUIRED_FILE_NOT_FOUND = "Not a valid zip file. Required file '%s' is not found.";
	
	/**
	 * Throws IllegalArgumentException when the last folder name of the discovered root differs
	 * from rootFolderName, for example when a Services archive is given where Apps is expected.
	 */
	protected ImportZip(ZipFile zipFile, String rootFolderName) {
		this.zipFile = zipFile;
		this.rootFolderName = rootFolderName;
		this.rootNode = loadZipEntries(zipFile);
		rootFolderName = getLastFolderName(this.rootNode.getData());
		if (!rootFolderName.equals(this.rootFolderName)) {
			throw new IllegalArgumentException("Not a valid zip type!!.");
		}
	}
	
	protected ImportZip(ZipFile zipFile, String rootFolderName, FileNode rootNode) {
		this.zipFile = zipFile;
		this.rootFolderName = rootFolderName;
		this.rootNode = rootNode;
	}
	
	public abstract String getZipMetaFolderPath();
	public abstract String getExtendedZipMetaFolderPath();
	
	protected ZipFile getZipFile() {
		return zipFile;
	}

	/** @return the rootNode */
	public FileNode getRootNode() {
		return rootNode;
	}
	
	/** @return the rootFolderName */
	public String getRootFolderName() {
		return rootFolderName;
	}
	
	/**
	 * The segments are joined and split again, so ("MyApp/Media") and ("MyApp", "Media") resolve
	 * alike. The search starts at the root's children, so the path is relative to the root folder.
	 */
	public FileNode getNode(String... path) {
		path = splitPath(StringUtils.join(path, "/"));
		for (FileNode child : rootNode.getChildren()) {
			FileNode node = child.getNode(path, 0, path.length);
			if (node != null) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Returns the bare names of the files directly inside the folder. The extension is compared
	 * case-insensitively after a dot, a null extension keeps every file, and a folder that is not
	 * found gives an empty list.
	 */
	public List<String> getFilesWithExtension(String extension, String... path) {
		List<String> files = new ArrayList<>();
		FileNode directory = getNode(path);
		if (directory != null) {
			for (FileNode file : directory.getLeafs()) {
				if (extension == null || file.getData().toUpperCase().endsWith("." + extension.toUpperCase())) {
					files.add(file.getData());
				}
			}
		}
		return files;
	}
	
	public byte[] getZipEntry(String... fileName) throws Exception {
		InputStream zipInputStream = getZipEntryCore(fileName);
		byte[] content;
		try {
			content = IOUtils.toByteArray(zipInputStream);
		} finally {
			IOUtils.closeQuietly(zipInputStream, null);
		}
		// The empty-entry message names the entry as rootFolderName/fileName, not by its full
		// entry name.
		if (content.length == 0) {
			throw new CustomException(String.format(INVALID_ZIP_REQUIRED_FILE_IS_EMPTY, makePath(rootFolderName, fileName)));
		}
		return content;
	}
	
	/**
	 * Returns null instead of throwing, both for a missing or unreadable entry and for an empty
	 * one.
	 */
	public byte[] getZipEntrySafe(String... fileName) {
		try {
			InputStream zipInputStream = getZipEntryCore(fileName);
			byte[] content;
			try {
				content = IOUtils.toByteArray(zipInputStream);
			} finally {
				IOUtils.closeQuietly(zipInputStream, null);
			}
			if (content.length != 0) {
				return content;
			}
		} catch (Exception e) {}
		return null;
	}
	
	public <T> T getZipEntry(Class<T> clazz, String... fileName) throws Exception {
		InputStream entryStream = getZipEntryCore(fileName);
		return ObjectMapperUtil.getDefaultObjectMapper().readValue(entryStream, clazz);
	}
	
	public <T> T getZipMetaEntry(Class<T> clazz) throws Exception {
		String filePath = joinPath(getZipMetaFolderPath(), META_JSON);
		InputStream entryStream = getZipEntryCore(filePath);
		return ObjectMapperUtil.getDefaultObjectMapper().readValue(entryStream, clazz);
	}
	
	public <T> T getExtendedZipMetaEntry(Class<T> clazz) throws Exception {
		String filePath = joinPath(getExtendedZipMetaFolderPath(), META_JSON);
		InputStream entryStream = getZipEntryCore(filePath);
		return ObjectMapperUtil.getDefaultObjectMapper().readValue(entryStream, clazz);
	}

	public <T> T getZipEntrySafe(Class<T> clazz, String... fileName) {
		try {
			return getZipEntry(clazz, fileName);
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Prefixes the root node's name: with root export/Apps, ("MyApp", "Meta.json") gives
	 * export/Apps/MyApp/Meta.json. A call with exactly one String binds to the overload below and
	 * gets no prefix.
	 */
	public InputStream getZipEntryCore(String... fileName) throws Exception {
		String filePath = joinPath(rootNode.getData(), fileName);
		return getZipEntryCore(filePath);
	}
	
	public InputStream getZipEntryCore(String filePath) throws Exception {
		ZipEntry zipEntry = zipFile.getEntry(filePath);
		if (zipEntry == null) {
			throw new CustomException(String.format(INVALID_ZIP_REQUIRED_FILE_NOT_FOUND, filePath));
		}
		return zipFile.getInputStream(zipEntry);
	}

	/**
	 * For the empty root used by loadZipEntries, this strips a leading slash.
	 */
	private static void addElement(FileNode root, String path) {
		if (path.startsWith(root.getData() + "/")) {
			path = path.substring(root.getData().length() + 1);
		}
		String[] list = splitPath(path);
		root.addElement(list, 0, list.length);
	}

	private static String getEntryName(ZipEntry entry) {
		// Backslashes become forward slashes so that every entry splits on SEPARATOR.
		return FilenameUtils.separatorsToUnix(entry.getName());
	}

	private static String[] splitPath(String fullPath) {
		return fullPath.split(Matcher.quoteReplacement(SEPARATOR));
	}
	
	protected static FileNode loadZipEntries(ZipFile zipFile) {
		FileNode root = new FileNode("");
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// Directory entries are skipped, so a folder appears only through the files beneath
			// it, and an empty folder leaves no node.
			if (entry.isDirectory()) {
				continue;
			}
			addElement(root, getEntryName(entry));
		}
		return getRootFolderNode(root);
	}
	
	/**
	 * Each top-level folder is compressed separately, and the one that reaches a valid root in the
	 * fewest steps wins, the first one on a tie. Branches that dead-end report Integer.MAX_VALUE
	 * and are never chosen. If nothing qualifies, for example when files sit only at the top
	 * level, IllegalArgumentException is thrown.
	 */
	private static FileNode getRootFolderNode(FileNode rootNode) {
		FileNode pathCompressedRootNode = null;
		MutableInt minDepth = new MutableInt(Integer.MAX_VALUE);
		for (FileNode node : rootNode.getChildren()) {
			MutableInt newDepth = new MutableInt(0);
			FileNode newRootNode = getPathCompressedRootFolderNode(node, newDepth);
			if (newDepth.compareTo(minDepth) < 0) {
				pathCompressedRootNode = newRootNode;
				minDepth = newDepth;
			}
		}
		if (pathCompressedRootNode == null) {
			throw new IllegalArgumentException(INVALID_ZIP);
		}
		return pathCompressedRootNode;
	}
	
	/**
	 * Walks down while each folder has exactly one subfolder and renames that child in place to
	 * the joined path, so export then Apps becomes one node export/Apps at depth 1.
	 */
	private static FileNode getPathCompressedRootFolderNode(FileNode node, MutableInt depth) {
		if (isValidRootFolderNode(node)) {
			return node;
		}
		if (node.getChildren().size() != 1) {
			depth.setValue(Integer.MAX_VALUE);
			return null;
		}
		depth.increment();
		FileNode nextNode = node.getChildren().get(0);
		nextNode.setData(joinPath(node.getData(), nextNode.getData()));
		return getPathCompressedRootFolderNode(nextNode, depth);
	}
	
	/**
	 * A folder qualifies when its last name is Apps and its first non-reserved subfolder holds
	 * Meta.json, or when its last name is Services and it holds Meta.json directly.
	 */
	private static boolean isValidRootFolderNode(FileNode node) {
		// Get the last part after / for a folder tree
		String folderName = getLastFolderName(node.getData());
		
		if (APPS_FOLDER_NAME.equals(folderName)) {
			FileNode appNameFolderNode = getAppNameFolderNode(node);
			if (appNameFolderNode == null) {
				return false;
			}
			for (FileNode leafNode : appNameFolderNode.getLeafs()) {
				if (META_JSON.equals(leafNode.getData())) {
					return true;
				}
			}
			return false;
		} else if (SERVICES_FOLDER_NAME.equals(folderName)) {
			for (FileNode leafNode : node.getLeafs()) {
				if (META_JSON.equals(leafNode.getData())) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	private static FileNode getAppNameFolderNode(FileNode node) {
		for (FileNode childNode : node.getChildren()) {
			// Skip reserved folder names
			if (isAppName(childNode.getData())) {
				return childNode;
			}
		}
		return null;
	}
}
