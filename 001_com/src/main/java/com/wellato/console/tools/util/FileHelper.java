package com.wellato.console.tools.util;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.sd.constants.EncodingConstants;
import com.wellato.sd.constants.LockConfigConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
* The {@code FileHelper} class provides helper methods for
* manipulating files/directories.
* 
*/
public final class FileHelper {
	/**
	 * Copies bytes from the {@link InputStream} to the file. 
	 * @param inputStream {@link InputStream} to be copied from
	 * @param fileName file to be copied to
	 * 
	 * @throws {@link MobileFabricException} 
	 */
	public static void copyToFile(InputStream inputStream, String fileName)
			throws MobileFabricException {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(fileName);

			IOUtils.copyLarge(inputStream, outputStream);

		} catch (IOException e) {
			throw new MobileFabricException("Failed to copy to " + fileName + 
					". Please make sure the folder exists.", e);
		} finally {
			IOUtils.closeQuietly(outputStream, null);
		}
	}

	/**
	 * Verifies if the file exists or not and if it exists then
	 * throws exception.
	 * 
	 * @param fileName file to be checked
	 *
	 * 
	 * @throws MobileFabricException if the check fails. 
	 */
	public static void verifyFileDoesNotExist(String fileName) 
				throws MobileFabricException {

		File file = new File(fileName);
		if (file.exists()) {
			throw new MobileFabricException("The file " +
					fileName + " already exists.");
		}
	}

	/**
	 * Verifies if the file exists or not and if it does not exists then
	 * throws exception.
	 * 
	 * @param fileName file to be checked
	 * 
	 * @throws MobileFabricException if the check fails.
	 */
	
	public static void verifyFileExists(String fileName)
						throws MobileFabricException {
		File file = new File(fileName);
		if (!file.exists()) {
			throw new MobileFabricException("The file " +
					fileName + " does not exists.");
		}
	}
	
	/**
	 * Verifies if the directory exists or not and if it does not exists then
	 * throws exception.
	 * 
	 * @param directoryName directory to be checked
	 * 
	 * @throws MobileFabricException if the check fails.
	 */
	public static void verifyDirectoryExists(String directoryName) throws MobileFabricException {
	
		File file = new File(directoryName);
		if (!file.exists()) {
			throw new MobileFabricException("The directory " +
			        directoryName + " does not exists.");
		}
		
		if(!file.isDirectory()){
		    throw new MobileFabricException("The directory " + directoryName +
		            " is not a valid directory.");		
		}
	}
	
	/**
	 * Verifies if the file is of given fileType. If the check fails, it throws exception.
	 * 
	 * @param fileName filename to be checked
	 * @param fileType expected filetype
	 * @param paramName name of the parameter with the filename.
	 * 
	 * @throws MobileFabricException if file is not of expected fileType.
	 * @throws MobileFabricException if fileName is blank. 
	 * 
	 * @see ValidateParam#notBlank(String, String)
	 */
	public static void verifyFileType(String fileName, String fileType, String paramName)
			throws MobileFabricException {
		
		ValidateParam.notBlank(fileName, paramName);
		String extension = FilenameUtils.getExtension(fileName);

		if (!fileType.equalsIgnoreCase(extension)) {
			throw new MobileFabricException(
					"The file " + fileName + " is not of type " + fileType + ".");
		}
	}

	/**
	 * Returns the new absolute file path that is not existing by
	 * inserting a digit after fileName and before extension. For example,
	 * absolute file path "/home/me/Data.json" will become one of the 
	 * following based on files in "/home/me" directory: 
	 * 
	 * <p> - "/home/me/Data.json", if the file does not exist. 
	 * <p> - "/home/me/Data1.json" if "/home/me/Data.json" already exists. 
	 * <p> - "/home/me/Data2.json" if "/home/me/Data.json" and
	 * "/home/me/Data1.json" already exists.
	 * 
	 * @param fileName name of file along with extension that is being checked
	 * 
	 * @return absolute path of new filename that does not exists
	 */
	public static String getNewFileInCurrentDirectory(String fileName) {
	    return getNewFileInCurrentDirectory(FilenameUtils.getBaseName(fileName),
	            FilenameUtils.getExtension(fileName));
	}

	/**
	 * Same as {@code getNewFileInCurrentDirectory(String fileName)} but
	 * here fileName and fileExtension are passed separately.
	 * 
	 * @param fileNameWithoutExtension name of file along without extension that 
	 * is being checked
	 * @param fileExtension extension of file
	 * 
	 * @return absolute path of new filename that does not exist
	 */
    public static String getNewFileInCurrentDirectory(String fileNameWithoutExtension, 
            String fileExtension) {
        
        String userCurrenteDir = System.getProperty("user.dir");
        File newFile = Paths.get(userCurrenteDir, 
                fileNameWithoutExtension + "." + fileExtension).toFile();
        
        int uniqueIdx = 1;
        while(newFile.exists()) {
            newFile = Paths.get(userCurrenteDir, 
                    fileNameWithoutExtension + uniqueIdx + "." + fileExtension).toFile();
            uniqueIdx++;
        }
        
        return newFile.toString();
    }
    
    /**You are responsible for deletion */
    public static String getTempDirectoryName(String dirName) throws IOException {
    	File tempDirectory = Files.createTempDirectory(dirName).toFile();
    	tempDirectory.delete();
    	return tempDirectory.getPath();
    }
    
    public static void deleteDirectory(String directoryToDelete) {
    	try {
			FileUtils.deleteDirectory(new File(directoryToDelete));
		} catch (IOException e) {
			ConsoleLogger.log("Failed to delete directory with reason: " + e.getMessage());
		}
    }
    
	public static void replaceStringInFile(String fileName, String valueToSearch,
			String valueToReplace) throws MobileFabricException {
		FileWriter writer = null;
		FileInputStream fileContentAsStream = null;
		try {
			// Read all content in the file
			fileContentAsStream = new FileInputStream(new File(fileName));
			String fileContent = IOUtils.toString(fileContentAsStream, EncodingConstants.UTF_8);
			
			// Rewrite replacement
			fileContent = fileContent.replaceAll(valueToSearch, valueToReplace);
			writer = new FileWriter(new File(fileName));
			writer.write(fileContent);
		} catch(IOException e) {
			throw new MobileFabricException(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(fileContentAsStream, null);
			IOUtils.closeQuietly(writer, null);
		}
	}

	public static String readFileFromFileSystem(String filePath) throws Exception {
		InputStream fileStream = new FileInputStream(new File(filePath));
		try (BufferedReader streamReader = new BufferedReader(new InputStreamReader(fileStream))) {
	    	StringBuilder strBuilder = new StringBuilder();
	    	String inputStr;
	    	while ((inputStr = streamReader.readLine()) != null) {
	    	    strBuilder.append(inputStr);	
	    	}
	    	
	    	return strBuilder.toString();
		}
	}
	
	public static void createOrEditAFileInZip(String zipPath,
			String pathOfFileToReplace, String fileContent) throws IOException {
		Map<String, String> env = new HashMap<>(); 
		env.put("create", "true");
		Path path = Paths.get(zipPath);
		URI uri = URI.create("jar:" + path.toUri());
		
		try (FileSystem fs = FileSystems.newFileSystem(uri, env)) {
		    Path nf = fs.getPath(pathOfFileToReplace);
		    try (Writer writer = Files.newBufferedWriter(nf, EncodingConstants.UTF_8, 
		    		StandardOpenOption.CREATE)) {
		        writer.write(fileContent);
		        writer.flush();
		    }
		}
	}
	
	public static void deleteFilesInZip(String zipStringPath,
			List<String> paths) throws IOException {
		Map<String, String> env = new HashMap<>(); 
		env.put("create", "false");
		// locate file system by using the syntax 
		// defined in java.net.JarURLConnection
		Path zipPath = Paths.get(zipStringPath);
		URI uri = URI.create("jar:" + zipPath.toUri());
		
		try (FileSystem fs = FileSystems.newFileSystem(uri, env)) {
			for (String path: paths) {
				Path filePath = fs.getPath(path);
				Files.delete(filePath);
			}
		}
	}
	
	public static List<Boolean> checkIfFilesExistInZip(String zipStringPath, 
			List<String> paths) throws IOException {
		List<Boolean> result = new ArrayList<>();
		Map<String, String> env = new HashMap<>(); 
		env.put("create", "false");
		// locate file system by using the syntax 
		// defined in java.net.JarURLConnection
		Path zipPath = Paths.get(zipStringPath);
		URI uri = URI.create("jar:" + zipPath.toUri());
		
		try (FileSystem fs = FileSystems.newFileSystem(uri, env)) {
			for (String path: paths) {
				result.add(Files.exists(fs.getPath(path)));
			}
		}
		return result;
	}
	
	public static void duplicateZipFile(String newZipPath, ZipFile oldZip)
			throws IOException {
		ZipOutputStream zos = null;

		try {
			zos = new ZipOutputStream(new FileOutputStream(newZipPath));
			Enumeration<? extends ZipEntry> entries = oldZip.entries();

			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();

				zos.putNextEntry(e);
				try (InputStream appZipInput = oldZip.getInputStream(e)) {
					int bytesRead;

					if (!e.isDirectory()) {
						while ((bytesRead = appZipInput.read(
								LockConfigConstants.BUFFER)) != -1) {
							zos.write(LockConfigConstants.BUFFER, 0, bytesRead);
						}
					}
				}
				zos.closeEntry();
			}

			zos.close();
		}
		// Must be checked from the caller.
		catch (IOException e) {
			if (zos != null)
				zos.close();
			new File(newZipPath).delete();
			throw new IOException(e);
		}
	}

	/* Private constructors to prevent instantiation */
	private FileHelper() {
	}
}
