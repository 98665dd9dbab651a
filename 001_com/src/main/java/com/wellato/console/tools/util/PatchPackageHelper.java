/*
 * Reads the configurable-parameter list stored as Parameters.json in an import package zip, and
 * writes a patched copy of the package in which ${name} placeholders are replaced by values from a
 * JSON parameter file. executePatchPackageOperation drives the flow. It builds a key-to-value map
 * from the input file and checks every parameter the package declares against it, grouping keys by
 * service folder. It then either copies the package unchanged or rewrites each entry through
 * patchPackage. Both sides are matched by the same serviceName|serviceType|name key, and the zip
 * is closed in finally.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.sd.constants.EncodingConstants;
import com.wellato.zipimport.util.FileNode;
import com.wellato.zipimport.util.ImportZip;
import com.wellato.zipimport.util.ImportZipFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code PatchPackageHelper} class provides helper methods to perform
 * fetch and apply patch details to a package.
 * 
 */
public final class PatchPackageHelper {

    /**
     * Looked up directly under the package root folder reported by the ImportZip root node, e.g.
     * root data App gives entry App/Parameters.json.
     */
    public static final String PARAMETERS_FILE_NAME = "Parameters.json";

    /**
     * Returns the raw bytes of the package's parameter list, or the bytes of an empty JSON array
     * when that file is missing or empty, so the result always parses as a JSON array.
     */
    public static byte[] fetchParamInfoFromPackage(File importZip) throws Exception {

        ZipFile zipFile = null;
        byte[] paramJsonData = null;
        try {
            zipFile = new ZipFile(importZip);
            ImportZip packageZipFile = ImportZipFactory.newImportZip(zipFile);
            paramJsonData = readParamInfoFromPackage(zipFile, packageZipFile);
        } finally {
            IOUtils.closeQuietly(zipFile, null);
        }
        return paramJsonData;
    }

    public static void executePatchPackageOperation(File importZip, 
            String inputParametersFilePath, String outputPackageFilePath) throws Exception {
        
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(importZip);
            ImportZip inputZip = ImportZipFactory.newImportZip(zipFile);
    
            Map<String, String> paramKeyToValueMap = 
                    constructParamNameToValueMapFromInputParameterFile(inputParametersFilePath);
    
            // Built before the empty-input check, so a package that declares parameters fails with
            // the missing-values error even when the input file holds an empty array; the plain
            // copy below runs only when the package declares none.
            Map<String, List<String>> zipEntryNameToParamKeyListMap = 
                    constructZipEntryNameToParamListMap(zipFile, inputZip, paramKeyToValueMap);
            // With no values to apply, the package file is copied byte for byte instead of being
            // rebuilt entry by entry.
            if (paramKeyToValueMap.isEmpty()) {
                File outputZipPackage = new File(outputPackageFilePath);
                FileUtils.copyFile(importZip, outputZipPackage);
            } else {
                patchPackage(zipFile, zipEntryNameToParamKeyListMap, 
                        paramKeyToValueMap, inputZip, outputPackageFilePath);
            }
        } finally {
            IOUtils.closeQuietly(zipFile, null);
        }
    }

    private static byte[] readParamInfoFromPackage(ZipFile zipFile, 
            ImportZip packageZipFile) throws Exception {

        FileNode rootNode = packageZipFile.getRootNode();
        String paramFileEntry = rootNode.getData() + "/" + PARAMETERS_FILE_NAME;
        ZipEntry entry = zipFile.getEntry(paramFileEntry);
        byte[] paramContent = null;
        if (entry != null) {
            paramContent = IOUtils.toByteArray(zipFile.getInputStream(entry));
        }
        // A missing entry and a zero-length file both count as no parameters; entry == null is
        // tested first, so paramContent is never read while null.
        if (entry == null || paramContent.length == 0) {
            paramContent = new JSONArray().toString().getBytes();
        }
        return paramContent;
    }

    private static Map<String, List<String>> constructZipEntryNameToParamListMap(ZipFile zipFile,
            ImportZip inputZip, Map<String, String> paramKeyToValueMap) throws Exception {

        Map<String, List<String>> zipEntryNameToParamKeyListMap = new HashMap<>();
        List<String> missingParamInfoList = new ArrayList<>();
        byte[] reconfigInfo = readParamInfoFromPackage(zipFile, inputZip);
        JSONArray packageParamInfo = new JSONArray(
                new String(reconfigInfo, EncodingConstants.UTF_8));

        FileNode rootNode = inputZip.getRootNode();
        for (int i = 0; i < packageParamInfo.length(); i++) {
            JSONObject paramInfoJson = packageParamInfo.getJSONObject(i);
            //keys(Constructing a key using name, serviceName and serviceType) 
            String paramKey = getKeyForConfigParam(paramInfoJson);
            String serviceType = paramInfoJson.getString("serviceType");
            String serviceName = paramInfoJson.getString("serviceName");
            
            // Declared parameters without a matching input key are collected rather than thrown on
            // at once, so the single error below lists all of them; input keys the package does
            // not declare are ignored.
            if (!paramKeyToValueMap.containsKey(paramKey)) {
                missingParamInfoList.add("\nService name: [" + serviceName 
                        + "] Service type: [" + serviceType 
                        + "] Parameter name: [" + paramInfoJson.getString("name") + "]");
            } else {
                // zip entry prefix is the prefix of all files that can possibly
                // contain parameter.
                String zipEntryName = rootNode.getData() 
                        + "/" + getServiceFolderName(serviceType) 
                        + "/" + serviceName;

                // Keys are grouped by service folder, e.g. root App, type integration and service
                // Orders give App/_Integration/Orders; patchPackage looks entries up by this exact
                // prefix. An unknown service type throws just above.
                if (!zipEntryNameToParamKeyListMap.containsKey(zipEntryName)) {
                    zipEntryNameToParamKeyListMap.put(zipEntryName, new ArrayList<>());
                }

                zipEntryNameToParamKeyListMap.get(zipEntryName).add(paramKey);
            }

        }

        if (!missingParamInfoList.isEmpty()) {
            throw new MobileFabricException(
                    "Values are missing for following configurable parameters: "
                            +  StringUtils.join(missingParamInfoList, ","));
        }

        return zipEntryNameToParamKeyListMap;
    }

    private static void patchPackage(ZipFile packageZipFile, 
            Map<String, List<String>> zipEntryNameToParamKeyListMap, 
            Map<String, String> paramKeyToValueMap,
            ImportZip importZip, String outputPackageFilePath) throws IOException {

        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            File outputZipPackage = new File(outputPackageFilePath);
            fos = new FileOutputStream(outputZipPackage);
            zos = new ZipOutputStream(fos);

            // depth of service name entry. This is from the root node
            // of the package
            final int rootNodeDepth = StringUtils.countMatches(importZip.getRootNode().getData(), "/");
            // The service-name folder sits two levels below the root, so the slash that closes it
            // is slash number rootNodeDepth + 3. Example: root App has 0 slashes, so depth is 2,
            // and in App/_Integration/Orders/conf.json the third slash (index 23) ends the prefix
            // App/_Integration/Orders.
            final int serviceNameZipEntryDepth = rootNodeDepth + 2;
            Enumeration<? extends ZipEntry> e = packageZipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                // Every entry, including directories and unpatched files, is read fully into
                // memory and written back, so the output keeps the same entry names in the same
                // order.
                byte[] content = IOUtils.toByteArray(packageZipFile.getInputStream(entry));

                // Only non-directory entries whose names end in .xml or .json (case-sensitive) can
                // have placeholders substituted.
                if (!entry.isDirectory() && (entry.getName().endsWith(".xml") 
                        || entry.getName().endsWith(".json"))) {

                    // assume that the file contains parameter only
                    // if it is under the service name folder.
                    // So first determine depth of servicename folder and use
                    // that to find the service the file belongs to.
                    // This ensures that we do not patch all files in package.
                    int indexWhereServiceNameEnds = StringUtils.ordinalIndexOf(entry.getName(), "/", serviceNameZipEntryDepth + 1);
                    // -1 means the entry lies at or above the service folder, e.g.
                    // App/_Integration/Orders.json, and it is copied unchanged.
                    if (indexWhereServiceNameEnds != -1) {
                        String zipEntryPrefix = entry.getName().substring(0, indexWhereServiceNameEnds);
                        List<String> paramList = zipEntryNameToParamKeyListMap.get(zipEntryPrefix);
                        if (paramList != null) {
                            for (int i = 0; i < paramList.size(); i++) {

                                // The parameter name is the third field of the
                                // serviceName|serviceType|name key built by getKeyForConfigParam.
                                String paramName = paramList.get(i).split("\\|")[2];
                                String searchString = "${" + paramName + "}";
                                String replacementString = paramKeyToValueMap.get(paramList.get(i));
                                String contentStr = new String(content, EncodingConstants.UTF_8);
                                // StringUtils.replace swaps every literal occurrence, so regex
                                // characters need no escaping. Content is decoded and re-encoded
                                // as UTF-8 for each parameter, so successive replacements build on
                                // one another.
                                contentStr = StringUtils.replace(contentStr, searchString, replacementString);
                                content = contentStr.getBytes(EncodingConstants.UTF_8);
                            }
                        }
                    }
                }

                //build new content
                zos.putNextEntry(new ZipEntry(entry.getName()));
                // Only the name is taken from the original entry; the written length comes from
                // the possibly patched bytes.
                zos.write(content);
                zos.closeEntry();
            }
            // Closing here finishes the zip so write errors surface as exceptions; the quiet
            // closes in finally only release streams left open by a failure.
            zos.close();
        } finally {
            IOUtils.closeQuietly(zos, null);
            IOUtils.closeQuietly(fos, null);
        }
    }

    /**
     * Maps a declared service type to its folder under the package root; matching is
     * case-sensitive and any other type is rejected.
     */
    private static String getServiceFolderName(String serviceType) 
            throws MobileFabricException {

        switch (serviceType) {
            case "integration":
                return "_Integration";
            case "orchestration":
                return "_Orchestration";
            case "object":
                return "_ObjectServices";
            case "idprovider":
                return "_Identity";
            default:
                throw new MobileFabricException("Unsupported service type: " + serviceType);
        }
    }

    private static Map<String, String> 
        constructParamNameToValueMapFromInputParameterFile(String inputParametersFilePath) 
                throws Exception {

        File inputParameterFile = new File(inputParametersFilePath);
        JSONArray reconfigInfoJson = new JSONArray(FileUtils.readFileToString(
                inputParameterFile, EncodingConstants.UTF_8));
        Map<String, String> paramKeyToValueMap = new HashMap<>();
        for (int i = 0; i < reconfigInfoJson.length(); i++) {
            JSONObject paramInfoJson = reconfigInfoJson.getJSONObject(i);
            // Only the String, Integer and Double types are read. Any other or differently cased
            // type is skipped, so the package later reports that parameter as missing. A repeated
            // key keeps the last entry.
            switch (paramInfoJson.getString("type")) {
                case "String":
                    paramKeyToValueMap.put(getKeyForConfigParam(paramInfoJson), 
                            fetchParamOfStringType(paramInfoJson));
                    break;
                case "Integer":
                    paramKeyToValueMap.put(getKeyForConfigParam(paramInfoJson), 
                            fetchParamOfIntegerType(paramInfoJson));
                    break;
                case "Double":
                    paramKeyToValueMap.put(getKeyForConfigParam(paramInfoJson), 
                            fetchParamOfDoubleType(paramInfoJson));
                    break;
                default:
                    break;
            }
        }

        return paramKeyToValueMap;
    }
    
    /**
     * A given value wins over defaultValue; Double.toString renders the number, so 5 becomes 5.0
     * in the patched file.
     */
    private static String fetchParamOfDoubleType(JSONObject paramInfoJson) 
            throws JSONException, MobileFabricException {

        if (paramInfoJson.has("value")) {
            return Double.toString(paramInfoJson.getDouble("value"));
        }

        if (paramInfoJson.has("defaultValue")) {
            return Double.toString(paramInfoJson.getDouble("defaultValue"));
        }

        throw new MobileFabricException(
                "No value provided for parameter: [" + paramInfoJson.getString("name") + "] for service [" + 
                        paramInfoJson.getString("serviceName") + "]");
    }

    /**
     * Same value-then-defaultValue order as the double case, rendered with Integer.toString.
     */
    private static String fetchParamOfIntegerType(JSONObject paramInfoJson) 
            throws JSONException, MobileFabricException {
        
        if (paramInfoJson.has("value")) {
            return Integer.toString(paramInfoJson.getInt("value"));
        }

        if (paramInfoJson.has("defaultValue")) {
            return Integer.toString(paramInfoJson.getInt("defaultValue"));
        }

        throw new MobileFabricException(
                "No value provided for parameter: [" + paramInfoJson.getString("name") + "] for service [" + 
                        paramInfoJson.getString("serviceName") + "]");
    }

    /**
     * Same order again; the string is inserted verbatim into the target file.
     */
    private static String fetchParamOfStringType(JSONObject paramInfoJson) 
            throws JSONException, MobileFabricException {

        if (paramInfoJson.has("value")) {
            return paramInfoJson.getString("value");
        }

        if (paramInfoJson.has("defaultValue")) {
            return paramInfoJson.getString("defaultValue");
        }

        throw new MobileFabricException(
                "No value provided for parameter: [" + paramInfoJson.getString("name") + "] for service [" + 
                        paramInfoJson.getString("serviceName") + "]");
    }

    /**
     * Builds serviceName|serviceType|name, e.g. Orders|integration|timeout; the package and the
     * input file must yield equal keys for a value to be applied.
     */
    private static String getKeyForConfigParam(JSONObject paramInfoJson) {
        String name = paramInfoJson.getString("name");
        String serviceType = paramInfoJson.getString("serviceType");
        String serviceName = paramInfoJson.getString("serviceName");
        return serviceName + '|' + serviceType + '|' + name;
    }

    private PatchPackageHelper() {}
}
