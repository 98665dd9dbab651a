/*
 * Drives an identity rename over a whole app package: it checks the inputs, copies the source zip
 * to the output path, then rewrites base services followed by extended services in that copy. For
 * each layer the order is fixed. It chooses the target services, swaps identity references in
 * integration services, refreshes their etags, does the same for object services, and then
 * rewrites that layer's Meta.json so the new etags are saved. The source zip is only read, and
 * every change lands in the copied file.
 */
package com.wellato.console.tools.identityRename;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.lockconfig.LockConfigManager;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.zipimport.util.AppImportZip;
import com.wellato.zipimport.util.ImportZip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;

public class IdentityRenamer {
    
    IdentityRenameHelper identityRenameHelper = new IdentityRenameHelper();
    private ZipReaderService zipReaderService = new ZipReaderService();
    /**
     * The four selection lists are instance state filled by buildIntegrationAndObjectsList, which
     * only appends to them. rename clears them at its start; without that, names from an earlier
     * call on the same instance would carry over.
     */
    private List<String> integrationServicesList = new ArrayList<>();
    private List<String> objectServicesList = new ArrayList<>();
   private List<String> extendedIntegrationServicesList = new ArrayList<>();
    private List<String> extendedObjectServicesList = new ArrayList<>();

    /**
     * Any failure, including the validation errors thrown inside, is rethrown as a
     * MobileFabricException whose message starts with a generic failure text.
     */
    public void rename(String inputPackagePath, String outputDirectoryPath, String outputPackageName, String existingIdentityServiceName,
                             String newIdentityServiceName, String servicesList, boolean override) throws MobileFabricException {
        integrationServicesList.clear();
        objectServicesList.clear();
        extendedIntegrationServicesList.clear();
        extendedObjectServicesList.clear();
        ZipFile originalAppZip = null;
        try {
            FileHelper.verifyFileExists(inputPackagePath);
            FileHelper.verifyDirectoryExists(outputDirectoryPath);
            originalAppZip = new ZipFile(inputPackagePath);
            ImportZip appImportZip = new AppImportZip(originalAppZip);
            PackageZipMeta appMeta = zipReaderService.getPackageZipMeta(appImportZip);
            PackageZipMeta extendedAppMeta=null;
            // A package without extended metadata is tolerated: any failure reading it is logged,
            // and extended processing is then skipped.
            try {
                extendedAppMeta = zipReaderService.getExtendedPackageZipMeta(appImportZip);
            }catch(Exception e){
                ConsoleLogger.log("");
            }
            List<String> identitySvcs = appMeta.getIdentity();
            if(extendedAppMeta != null) {
            	identitySvcs.addAll(extendedAppMeta.getIdentity());
            }
            // The new identity must be declared in the base or extended metadata; this check runs
            // before the copy, so on failure nothing is written.
            if (!identitySvcs.contains(newIdentityServiceName)) {
                throw new MobileFabricException("New Identity service is not present in the app.");
            }
            String renamedAppPath = outputDirectoryPath + File.separator + outputPackageName;
            File outputFileName = new File(renamedAppPath);
            // An existing output file is only replaced when override is set.
            if (outputFileName.exists() && !override)
                throw new MobileFabricException(
                        "File with the name " + outputPackageName + " already exists in the specified directory. Please specify a different name.");
            // The renamed package starts as a copy of the input, and every later edit is applied
            // to this copy.
            FileHelper.duplicateZipFile(renamedAppPath, new ZipFile(inputPackagePath));
            List<String> customSvcsList = new ArrayList<>();
            // Names are split on commas without trimming, so each entry must match a service name
            // exactly, e.g. "A, B" yields "A" and " B".
            if (StringUtils.isNotBlank(servicesList)) {
                customSvcsList = Stream.of(servicesList.split(",")).collect(Collectors.toList());
            }
            buildIntegrationAndObjectsList(customSvcsList, integrationServicesList, objectServicesList, appMeta);
            final List<ResourceZipMeta> filteredMetaIntegrationSvcs = identityRenameHelper.getFilteredMetaIntegrationSvcs(appMeta,
                    integrationServicesList);
            final Set<String> modifiedIntSvcNames = identityRenameHelper.swapIdentityInIntegration(appImportZip, existingIdentityServiceName,
                    newIdentityServiceName, filteredMetaIntegrationSvcs, renamedAppPath, zipReaderService, false);
            
            // Etags are refreshed and stored on appMeta before the object services are processed,
            // so the Meta.json written below carries both sets of changes.
            final List<ResourceZipMeta> newAppMetaIntSvcs = identityRenameHelper.fetchUpdatedEtagIntgSvcs(appMeta, modifiedIntSvcNames);
            appMeta.setIntSvcs((ArrayList<ResourceZipMeta>) newAppMetaIntSvcs);
            final List<ResourceZipMeta> filteredMetaObjectSvcs = identityRenameHelper.getFilteredMetaObjectSvcs(appMeta, objectServicesList);
            final Set<String> modifiedObjSvcNames = identityRenameHelper.swapIdentityInObjects(appImportZip, existingIdentityServiceName,
                    newIdentityServiceName, filteredMetaObjectSvcs, renamedAppPath, zipReaderService, false);
            final List<ResourceZipMeta> newAppMetaObjSvcs = identityRenameHelper.fetchUpdatedEtagObjSvcs(appMeta, modifiedObjSvcNames);
            appMeta.setObjectSvcs((ArrayList<ResourceZipMeta>) newAppMetaObjSvcs);
            // The base Meta.json is rewritten even if no service changed.
            updateAppMeta(appImportZip, appMeta, renamedAppPath, false);

            Set<String> modifiedIntSvcNamesExtended = new HashSet<>();
            Set<String> modifiedObjSvcNamesExtended = new HashSet<>();
            if(extendedAppMeta != null) {
                // The same custom list is checked against the extended metadata. When extended
                // metadata exists, a named service missing from it fails the whole run after the
                // base layer has already been written.
                buildIntegrationAndObjectsList(customSvcsList, extendedIntegrationServicesList, extendedObjectServicesList, extendedAppMeta);

                final List<ResourceZipMeta> filteredMetaIntegrationSvcsExtended = identityRenameHelper.getFilteredMetaIntegrationSvcs(extendedAppMeta,
                        extendedIntegrationServicesList);
                modifiedIntSvcNamesExtended = identityRenameHelper.swapIdentityInIntegration(appImportZip, existingIdentityServiceName,
                        newIdentityServiceName, filteredMetaIntegrationSvcsExtended, renamedAppPath, zipReaderService, true);

                final List<ResourceZipMeta> newAppMetaIntSvcsExtended = identityRenameHelper.fetchUpdatedEtagIntgSvcs(extendedAppMeta, modifiedIntSvcNamesExtended);
                extendedAppMeta.setIntSvcs((ArrayList<ResourceZipMeta>) newAppMetaIntSvcsExtended);
                final List<ResourceZipMeta> filteredMetaObjectSvcsExtended = identityRenameHelper.getFilteredMetaObjectSvcs(extendedAppMeta, extendedObjectServicesList);

                modifiedObjSvcNamesExtended = identityRenameHelper.swapIdentityInObjects(appImportZip, existingIdentityServiceName,
                        newIdentityServiceName, filteredMetaObjectSvcsExtended, renamedAppPath, zipReaderService, true);
                final List<ResourceZipMeta> newAppMetaObjSvcsExtended = identityRenameHelper.fetchUpdatedEtagObjSvcs(extendedAppMeta, modifiedObjSvcNamesExtended);
                extendedAppMeta.setObjectSvcs((ArrayList<ResourceZipMeta>) newAppMetaObjSvcsExtended);
                updateAppMeta(appImportZip, extendedAppMeta, renamedAppPath, true);
            }
            // The four counts are summed only to detect the case where nothing matched, which is
            // the one outcome reported.
            int totalServicesModified=modifiedIntSvcNames.size()+modifiedObjSvcNames.size()+modifiedIntSvcNamesExtended.size()+modifiedObjSvcNamesExtended.size();
            if(totalServicesModified == 0) {
                ConsoleLogger.log("Zero occurrences of " + existingIdentityServiceName + " found.");
            }

        } catch (Exception ex) {
            throw new MobileFabricException(
                    "Failed to replace the identity service name. " + ex.getMessage());
        } finally {
            // The original zip is closed in every outcome; a failure to close is only logged.
            if (originalAppZip != null) {
                try {
                    originalAppZip.close();
                } catch (IOException e) {
                    ConsoleLogger.log("");
                }
            }
        }
    }

    /**
     * Sorts requested names into the integration or object list by looking them up in the
     * metadata; a name found in both goes to the integration list. An empty request selects every
     * service of both kinds, and the given lists are appended to, not replaced.
     */
    protected void buildIntegrationAndObjectsList(List<String> customSvcsList, List<String> intSvcsList, List<String> objSvcsList,
                                               PackageZipMeta appMeta) throws MobileFabricException {
        List<String> intSvcsInApp = new ArrayList<>();
        appMeta.getIntSvcs().forEach(svc -> intSvcsInApp.add(svc.getName()));
        List<String> objectSvcsInApp = new ArrayList<>();
        appMeta.getObjectSvcs().forEach(svc -> objectSvcsInApp.add(svc.getName()));
        if (!customSvcsList.isEmpty()) {
            for (String svc : customSvcsList) {
                if (intSvcsInApp.contains(svc)) {
                    intSvcsList.add(svc);
                } else if (objectSvcsInApp.contains(svc)) {
                    objSvcsList.add(svc);
                } else {
                    // An unknown name aborts with an error instead of being skipped.
                    throw new MobileFabricException("The specified " + svc + " service is not present in the app or it is not an integration/object service.");
                }
            }
        } else {
            intSvcsList.addAll(intSvcsInApp);
            objSvcsList.addAll(objectSvcsInApp);
        }
    }


    /**
     * Serializes the whole metadata as indented JSON and overwrites Meta.json in the base or
     * extended meta folder of the renamed zip.
     */
    protected void updateAppMeta(ImportZip appImportZip, PackageZipMeta appMeta, String renamedAppPath,
                                 boolean isExtended) throws IOException {
        String zipFolderPath=isExtended?appImportZip.getExtendedZipMetaFolderPath():appImportZip.getZipMetaFolderPath();
        String metaFilePath = zipFolderPath + "/Meta.json";
        String fileContent = LockConfigManager.getObjectMapper().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(appMeta);
        identityRenameHelper.editFileInZip(renamedAppPath, metaFilePath, fileContent);
    }

}
