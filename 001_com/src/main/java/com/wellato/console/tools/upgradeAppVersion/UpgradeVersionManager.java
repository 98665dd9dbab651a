/*
 * Upgrades a downloaded app or service export zip to a new version by filling one shared
 * UpgradeVersionContext and running a fixed chain of handlers over it. The constructor records the
 * inputs, picks the target version and opens the downloaded zip into the context. execute then
 * builds the service version maps, pins workflow service versions, and runs the handlers in order.
 * Every handler receives the same context, so values set by earlier steps, such as the adjusted
 * service upgrade map, are what later handlers read. The protected factory methods let a subclass
 * swap in its own context, helper or handler list.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.UpgradeVersionHelper;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.zipimport.util.AppImportZip;
import com.wellato.zipimport.util.ServiceImportZip;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class UpgradeVersionManager {
    private UpgradeVersionContext upgradeVersionContext;

    /**
     * Created during field initialization, so it exists before the constructor body runs; it is
     * the one helper that execute uses.
     */
    private UpgradeVersionHelper upgradeVersionHelper = generateUpgradeVersionHelper();

    private List<BaseServiceHandler> handlers;

    public UpgradeVersionManager(String downloadedZipPath, Map<String, String> serviceUpgradeMap, String appExportPath, String name, String oldAppVersion,
            String upgradeType, String resourceType) throws MobileFabricException {

        upgradeVersionContext = generateUpgradeVersionContext();

        upgradeVersionContext.setUpgradeType(upgradeType);

        upgradeVersionContext.setResourceType(resourceType);

        upgradeVersionContext.setOutputUpgradeZipPath(appExportPath);

        upgradeVersionContext.setName(name);

        upgradeVersionContext.setServiceUpgradeMap(serviceUpgradeMap);

        upgradeVersionContext.setDownloadedZipPath(downloadedZipPath);

        // A version given explicitly for this resource name in the upgrade map wins; otherwise the
        // helper derives the next version from the old version and the upgrade type.
        if (serviceUpgradeMap.containsKey(name)) {

            upgradeVersionContext.setNewVersion(serviceUpgradeMap.get(name));

        } else {

            upgradeVersionContext.setNewVersion(UpgradeVersionHelper.getNextVersion(oldAppVersion, upgradeType));
        }

        try {

            // The zip stays open after the constructor returns; it is stored in the context, and
            // execute passes that context to cleanupZipResources once the handlers finish or fail.
            ZipFile zipFile = new ZipFile(downloadedZipPath);

            upgradeVersionContext.setDownloadedZipFile(zipFile);

            // Only the exact resource type "Apps" gets the app reader; every other value,
            // including null, is read as a service zip.
            if ("Apps".equals(resourceType)) {

                upgradeVersionContext.setDownloadedAppZip(new AppImportZip(zipFile));

            } else {

                upgradeVersionContext.setDownloadedAppZip(new ServiceImportZip(zipFile));
            }

        } catch (IOException e) {

            String message = "Failed to read downloaded app zip. Reason : \n" + e.getMessage();

            throw new com.wellato.console.tools.api.MobileFabricException(message);
        }
    }

    protected UpgradeVersionContext generateUpgradeVersionContext() {
        return new UpgradeVersionContext();
    }

    public void execute() throws Exception {

        // Runs before the workflow reset and the handlers, which both read service metadata
        // through the same context.
        upgradeVersionHelper.generateServiceVersionMaps(upgradeVersionContext);

        resetWorkflowVersionInServiceUpgradeMap();

        handlers = initHandlers(upgradeVersionContext);

        // Handlers run in list order, each logging its status line before handling. An exception
        // from any handler stops the rest, but cleanupZipResources still runs.
        try {
            handlers.forEach(handler -> {

                handler.upgradeStatusMessage();

                handler.handle();

            });
        } finally {
            upgradeVersionHelper.cleanupZipResources(upgradeVersionContext);
        }
    }

    /**
     * Keeps each workflow service that is already named in the upgrade map at its existing version
     * instead of the requested one; names absent from the map are not added. Example: map
     * {wf1=3.0} with wf1 at version 1.0 becomes {wf1=1.0}, so WorkflowServiceUpgradeHandler later
     * writes wf1 under folder 1.0.
     */
    protected void resetWorkflowVersionInServiceUpgradeMap() {

        List<ResourceZipMeta> wrkflwSvcs = upgradeVersionContext.getAppServicesMeta().getWorkflowSvcs();

        for (ResourceZipMeta wrkflwSvc : wrkflwSvcs) {

            if (upgradeVersionContext.getServiceUpgradeMap().containsKey(wrkflwSvc.getName())) {

                upgradeVersionContext.getServiceUpgradeMap().replace(wrkflwSvc.getName(), wrkflwSvc.getVersion());
            }
        }
    }

    /**
     * The handlers run in this sequence. The list is fixed-size, so a subclass that changes the
     * handlers should return a new list rather than modify this one.
     */
    protected List<BaseServiceHandler> initHandlers(UpgradeVersionContext upgradeVersionContext) {
        return Arrays.asList(
                new ServiceFoldersHandler(upgradeVersionContext),
                new ObjectServiceUpgradeHandler(upgradeVersionContext),
                new OrchestrationServiceUpgradeHandler(upgradeVersionContext),
                new WorkflowServiceUpgradeHandler(upgradeVersionContext),
                new AppServiceMetaHandler(upgradeVersionContext));
    }

    protected UpgradeVersionHelper generateUpgradeVersionHelper() {
        return new UpgradeVersionHelper();
    }
}
