package com.wellato.console.tools.zipmerge;

import com.wellato.console.tools.util.FileHelper;
import com.wellato.sd.constants.EncodingConstants;
import com.wellato.sd.entity.ConfigParam;
import com.wellato.sd.entity.Service;
import com.wellato.sd.entity.marshall.OperationDeserializer;
import com.wellato.sd.entity.marshall.OperationSerializer;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.zipimport.util.AppImportZip;
import com.wellato.zipimport.util.ImportZip;
import com.wellato.zipimport.util.ServiceImportZip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Class used to perform zip operations during merge
 */
public class ZipMergeHelper {

    /**
     * Shared by every read below; each call passes the ImportZip it should read.
     */
    ZipReaderService zipReaderService = new ZipReaderService();

    /**
     * Compares orchestration service operations from both base ZIP and template ZIP and merges
     * the operations present in both into the modified template zip.
     * @param serviceZipBasePath Local path to base zip
     * @param serviceZipTemplatePath Local path to template zip
     * @param modifiedSvcZipPath Local path to the modified template zip
     * @param isApp whether the zips are app packages rather than service packages
     * @throws Exception
     */
    public void updateTemplateServiceOrchestrationSvcParamOperations(String serviceZipBasePath, String serviceZipTemplatePath, String modifiedSvcZipPath, boolean isApp)throws Exception {
        // Both zips are only read here; all writes go to modifiedSvcZipPath, so the template file
        // itself stays as it was.
        try (ZipFile baseZip = new ZipFile(serviceZipBasePath); ZipFile templateZip = new ZipFile(serviceZipTemplatePath)) {
        ImportZip baseService = isApp ? new AppImportZip(baseZip) : new ServiceImportZip(baseZip);
        ImportZip templateService = isApp ? new AppImportZip(templateZip) : new ServiceImportZip(templateZip);

        List<ServiceDetails> baseSvcsList = populateOrchestrationSvcList(baseService);
        List<ServiceDetails> templateSvcsList = populateOrchestrationSvcList(templateService);
        Map<String, List<String>> baseSvcsToOperationsMap = serviceOperationMapBuilder(baseService, baseSvcsList);
        Map<String, List<String>> templateSvcsToOperationsMap = serviceOperationMapBuilder(templateService, templateSvcsList);

        // Only operations whose service is in both zips (by ServiceDetails equality) and whose
        // file name is listed under that service in both are merged. Everything else in the
        // template copy is left untouched.
        baseSvcsList.forEach(svc -> {
            if(templateSvcsList.contains(svc)){
                baseSvcsToOperationsMap.get(svc.getServiceName()).forEach(op -> {
                    if(templateSvcsToOperationsMap.get(svc.getServiceName()).contains(op)) {
                        try {
                            mergeConflictingTemplateSvcOperationFile(baseService, templateService, svc, op, modifiedSvcZipPath, isApp);
                        } catch (Exception e) {
                            // Checked exceptions cannot leave the lambda, so they are wrapped. The
                            // first failure stops the remaining merges and reaches the caller as a
                            // RuntimeException.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
        }

    }

    /**
     * Builds service list for orchestration services in the zip
     * @param service the service zip
     * @return list of orchestration service objects
     * @throws Exception
     */
    protected List<ServiceDetails> populateOrchestrationSvcList(ImportZip service)throws Exception{
        List<ServiceDetails> svcsList = new ArrayList<>();
        zipReaderService.getPackageZipMeta(service).getOrchSvcs()
            .forEach(svc -> svcsList.add(new ServiceDetails(svc.getName(), svc.getVersion())));

        return svcsList;
    }

    /**
     * Builds operation map of orchestration services in the zip
     * @param service the service zip
     * @param svcsList list of orchestration service objects
     * @return map of services and their list of operations
     */
    protected Map<String, List<String>> serviceOperationMapBuilder(ImportZip service, List<ServiceDetails> svcsList)
    {
        Map<String, List<String>> svcsToOperationsMap = new HashMap();
        svcsList.forEach(svc -> {

            try {
                // The service is addressed as name/version here, e.g. "Orders/1.0".
                List<String> operations = zipReaderService.getSvcArtifactNamesBySvcTypeAndArtifactType(service, svc.getServiceName() + "/" + svc.getServiceVersion(), "_Orchestration", "");
                // Meta.json describes the service rather than an operation; List.remove drops only
                // its first occurrence.
                operations.remove("Meta.json");
                // Keyed by name alone. If a zip lists one service name with two versions, the
                // version listed last replaces the earlier list.
                svcsToOperationsMap.put(svc.getServiceName(), operations);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return svcsToOperationsMap;
    }

    /**
     * Adds the template operation's "service" config params missing from the base operation
     * and writes the resulting base operation into the modified template zip
     * @param baseService base zip
     * @param templateService template zip
     * @param svc service details of the operation
     * @param op operation name
     * @param modifiedSvcZipPath path to the modified template zip
     * @param isApp whether the zips are app packages rather than service packages
     * @throws Exception
     */
    protected void mergeConflictingTemplateSvcOperationFile(ImportZip baseService, ImportZip templateService, ServiceDetails svc, String op, String modifiedSvcZipPath, boolean isApp) throws Exception
    {
        byte[] baseOperationBytes = zipReaderService.getSvcArtifactContentBySvcTypeAndArtifactType(baseService, svc.getServiceName(), "_Orchestration", svc.getServiceVersion(), op);
        Service baseOperation = OperationDeserializer.deserializeOperation(baseOperationBytes);
        // Template params are appended to this list, and baseOperation is serialized afterwards,
        // so the base operation is what ends up in the zip.
        List<ConfigParam> baseOperationConfig = baseOperation.getServiceConfig().getServiceConfig();

        byte[] templateOperationBytes = zipReaderService.getSvcArtifactContentBySvcTypeAndArtifactType(templateService, svc.getServiceName(), "_Orchestration", svc.getServiceVersion(), op);
        List<ConfigParam> templateOperationConfig = OperationDeserializer.deserializeOperation(templateOperationBytes).getServiceConfig().getServiceConfig();
        templateOperationConfig.forEach(config -> {
            // Only params named "service" are carried over, and only when the base list holds no
            // equal param by ConfigParam equality. Every other template param is dropped.
            if("service".equals(config.getName()) && !baseOperationConfig.contains(config)) baseOperationConfig.add(config);
        });

        ByteArrayOutputStream operationXML = OperationSerializer.serialize(baseOperation);
        // Overwrites the template's copy of the operation. E.g. service "Orders", version "1.0",
        // op "getOrder.xml" gives "Services/_Orchestration/Orders/1.0/getOrder.xml", or the same
        // under "Apps" for app packages.
        editFileInZip(modifiedSvcZipPath, String.format("%s/%s/%s/%s", (isApp ? "Apps" : "Services"), "_Orchestration", String.format("%s/%s", svc.getServiceName(), svc.getServiceVersion()), op), new String(operationXML.toByteArray(), EncodingConstants.UTF_8));
    }

    /**
     * Creates or overwrites a file in the local fs zip with the given content
     * @param modifiedSvcZipPath path to the modified template zip
     * @param pathOfFileToReplace path to the operation to be added into the zip
     * @param fileContent operation file
     * @throws IOException
     */
    protected void editFileInZip(String modifiedSvcZipPath, String pathOfFileToReplace, String fileContent) throws IOException{
        FileHelper.createOrEditAFileInZip(modifiedSvcZipPath, pathOfFileToReplace, fileContent);
    }

}
