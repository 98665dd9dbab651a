/*
 * Updates the versions of referenced services inside each orchestration operation of the app. For
 * every orchestration service in the context's app metadata, it lists the artifacts under its old
 * version folder and keeps the .xml ones. Each is deserialized into a Service, and apiVersion is
 * set on every config parameter named "service", taken from the shared upgrade map keyed by the
 * parameter's appid. The result is serialized back and written as UTF-8 text into the output zip
 * under the new version folder. Any failure is rethrown as a RuntimeException naming the service
 * and operation being processed.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.sd.constants.EncodingConstants;
import com.wellato.sd.entity.ConfigParam;
import com.wellato.sd.entity.Service;
import com.wellato.sd.entity.marshall.OperationDeserializer;
import com.wellato.sd.entity.marshall.OperationSerializer;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.zipimport.util.ImportZip;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class OrchestrationServiceUpgradeHandler extends BaseServiceHandler {

    public OrchestrationServiceUpgradeHandler(UpgradeVersionContext upgradeVersionContext) {
        super(upgradeVersionContext);
    }

    @Override
    public void handle() {
        UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();

        Map<String, String> serviceUpgradeMap = upgradeVersionContext.getServiceUpgradeMap();
        ZipReaderService zipReaderService = upgradeVersionContext.getZipReaderService();
        ImportZip downloadedAppZip = upgradeVersionContext.getDownloadedAppZip();
        // Hold the service base path and operation being processed, used only to build the error
        // message.
        String currentOrchService = null, currentOperation = null;
        try {
            // Despite the variable name, this is the orchestration services list.
            List<ResourceZipMeta> objectSvcResourceMeta = upgradeVersionContext.getAppServicesMeta().getOrchSvcs();
            for (ResourceZipMeta resourceZipMeta : objectSvcResourceMeta) {
                // The metadata's version is the old one and selects where to read; the map's value
                // for the same name gives the folder to write.
                String oldVersion = resourceZipMeta.getVersion();
                String newVersion = serviceUpgradeMap.get(resourceZipMeta.getName());
                String serviceBasePath = String.format("%s/%s", resourceZipMeta.getName(), oldVersion);

                // Artifacts are listed with an empty artifact type; only names ending in ".xml"
                // are kept, so other files there are not touched here.
                List<String> operationNames = zipReaderService
                        .getSvcArtifactNamesBySvcTypeAndArtifactType(downloadedAppZip, serviceBasePath, "_Orchestration", "")
                        .stream()
                        .filter(operationName1 -> operationName1.endsWith(".xml"))
                        .collect(Collectors.toList());

                currentOrchService = serviceBasePath;
                for (String operationName : operationNames) {
                    currentOperation = operationName;

                    byte[] operationBytes = zipReaderService
                            .getSvcArtifactContentBySvcTypeAndArtifactType(downloadedAppZip, serviceBasePath, "_Orchestration", "", operationName);

                    Service operation = OperationDeserializer
                            .deserializeOperation(operationBytes);

                    // Only params named exactly "service" change; an appid absent from the map
                    // sets apiVersion to null.
                    operation.getServiceConfig().getServiceConfig().stream()
                            .filter(configParam -> "service".equals(configParam.getName())).forEach(configParam -> {
                                String associatedSvcNewVersion = serviceUpgradeMap.get(configParam.getAppid());
                                configParam.setApiVersion(associatedSvcNewVersion);
                            });

                    ByteArrayOutputStream operationXML = OperationSerializer.serialize(operation);

                    // Example: resource type "Apps", service "Flow" upgraded to "2.0" and
                    // operation "a.xml" give entry "Apps/_Orchestration/Flow/2.0/a.xml".
                    editFileInZip(
                            getUpgradeVersionContext().getOutputUpgradeZipPath(),
                            String.format("%s/%s/%s/%s",
                                    upgradeVersionContext.getResourceType(),
                                    "_Orchestration",
                                    String.format("%s/%s", resourceZipMeta.getName(), newVersion),
                                    operationName
                                    ),
                            new String(operationXML.toByteArray(), EncodingConstants.UTF_8));
                }
            }
        } catch (Exception e) {
            // Example message: "Failed to upgrade version information in service 'Flow/1.0', in
            // operation 'a.xml'. Reason : " followed by the cause message.
            StringBuilder builder = new StringBuilder();
            builder.append("Failed to upgrade version information");
            Optional.ofNullable(currentOrchService).ifPresent(objSvc -> builder.append(String.format(" in service '%s'", objSvc)));
            Optional.ofNullable(currentOperation).ifPresent(objName -> builder.append(String.format(", in operation '%s'", objName)));
            builder.append(". Reason : \n");
            builder.append(e.getMessage());
            throw new RuntimeException(builder.toString());
        }
    }

    @Override
    protected void upgradeStatusMessage() {
        ConsoleLogger.log("Checking for associated services version in Orchestration Services...");
    }
}
