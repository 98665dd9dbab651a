/*
 * Rewrites each workflow service in the downloaded zip so the services it references carry the
 * versions from the upgrade map, then writes the result into the output zip. For every workflow
 * service, handle reads its Endpoints default.json and its ModelLayout.json from the source zip
 * and passes them through upgradeEndpoints and upgradeModelLayout. It then stores both files under
 * the workflow's target version folder. Both rewrites read the service upgrade map from the shared
 * context, which UpgradeVersionManager has already adjusted for workflow services. Any failure is
 * rethrown unchecked, which stops the remaining handlers.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.zipimport.util.ImportZip;

import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkflowServiceUpgradeHandler extends BaseServiceHandler {

    public static final String ENDPOINTS = "Endpoints";
    public static final String MODEL_LAYOUT = "ModelLayout";
    public static final String ENDPOINTS_FILE = "default.json";
    public static final String MODEL_LAYOUT_FILE = "ModelLayout.json";

    /**
     * Indent width used only for the pretty-printed endpoints JSON; the model layout is written
     * without indentation.
     */
    Integer INDENT_FACTOR = 4;

    public WorkflowServiceUpgradeHandler(UpgradeVersionContext upgradeVersionContext) {
        super(upgradeVersionContext);
    }

    @Override
    public void handle() {
        try {
            UpgradeVersionContext upgradeVersionContext = getUpgradeVersionContext();

            ImportZip sourceApp = upgradeVersionContext.getDownloadedAppZip();

            for (ResourceZipMeta svc : upgradeVersionContext.getAppServicesMeta().getWorkflowSvcs()) {
                // Source paths take the form name/version/folder, e.g. "wf1/1.0/Endpoints", and
                // are looked up inside the "_WorkflowServices" area with the file name passed
                // separately.
                String endpointsFilePath = String.format("%s/%s/%s", svc.getName(), svc.getVersion(), ENDPOINTS);
                String modelLayoutFilePath = String.format("%s/%s/%s", svc.getName(), svc.getVersion(), MODEL_LAYOUT);

                byte[] endpointsFileContent = upgradeVersionContext.getZipReaderService().getFileContent(sourceApp, endpointsFilePath, "_WorkflowServices",
                        ENDPOINTS_FILE);
                byte[] modelLayoutFileContent = upgradeVersionContext.getZipReaderService().getFileContent(sourceApp, modelLayoutFilePath,
                        "_WorkflowServices", MODEL_LAYOUT_FILE);
                String upgradedEndpoints = upgradeEndpoints(endpointsFileContent, upgradeVersionContext);
                String upgradedModelLayout = upgradeModelLayout(modelLayoutFileContent, upgradeVersionContext);

                // The target path uses the version from the upgrade map, not the source version.
                // For example, with resource type Apps and 1.0 mapped for wf1, the path is
                // "Apps/_WorkflowServices/wf1/1.0/Endpoints/default.json".
                String upgradedEndpointsFilePath = String.format("%s/%s/%s/%s/%s/%s", upgradeVersionContext.getResourceType(), "_WorkflowServices",
                        svc.getName(), upgradeVersionContext.getServiceUpgradeMap().get(svc.getName()), ENDPOINTS, ENDPOINTS_FILE);
                String upgradedModelLayoutFilePath = String.format("%s/%s/%s/%s/%s/%s", upgradeVersionContext.getResourceType(), "_WorkflowServices",
                        svc.getName(), upgradeVersionContext.getServiceUpgradeMap().get(svc.getName()), MODEL_LAYOUT, MODEL_LAYOUT_FILE);

                editFileInZip(upgradeVersionContext.getOutputUpgradeZipPath(), upgradedEndpointsFilePath, upgradedEndpoints);
                editFileInZip(upgradeVersionContext.getOutputUpgradeZipPath(), upgradedModelLayoutFilePath, upgradedModelLayout);
            }

        } catch (Exception e) {

            // Only the cause's message text is carried into the new exception.
            String message = "Failed to open and edit folders in downloaded app zip for version upgrade. Reason : \n" + e.getMessage();

            throw new RuntimeException(message);
        }
    }

    @Override
    protected void upgradeStatusMessage() {
        ConsoleLogger.log("Checking for associated services version in Workflow Services...");
    }

    /**
     * The "object" entry of config is itself a JSON string. It is parsed, its version is set to
     * the upgrade map's value for the named objectService, and it is serialized back into a
     * string. A config without that entry is returned unchanged apart from indentation.
     */
    protected String upgradeEndpoints(byte[] content, UpgradeVersionContext upgradeVersionContext) {

        JSONObject endpointsContent = new JSONObject(new String(content));

        JSONObject config = endpointsContent.getJSONObject("config");

        if (config.has("object")) {

            JSONObject obj = new JSONObject(config.getString("object"));

            String upgradedVersion = upgradeVersionContext.getServiceUpgradeMap().get(obj.getString("objectService"));

            obj.put("version", upgradedVersion);

            config.put("object", obj.toString());
        }

        return endpointsContent.toString(INDENT_FACTOR);
    }

    /**
     * The "data" field holds the diagram as a JSON string. Only activity nodes whose taskType is
     * 4, 6 or 7 get properties.version replaced by the upgrade map's value for
     * properties.serviceId.
     */
    protected String upgradeModelLayout(byte[] content, UpgradeVersionContext upgradeVersionContext) {

        JSONObject modelLayoutContent = new JSONObject(new String(content));

        JSONObject data = new JSONObject(modelLayoutContent.getString("data"));

        JSONArray nodeDataArray = data.getJSONArray("nodeDataArray");

        IntStream.range(0, nodeDataArray.length()).mapToObj((int i) -> nodeDataArray.getJSONObject(i)).forEach(obj -> {

            String category = obj.getString("category");

            // optInt yields 0 when taskType is absent, so such nodes never match the task types
            // checked below.
            Integer taskType = obj.optInt("taskType");

            if ("activity".equals(category) && (taskType == 6 || taskType == 7 || taskType == 4)) {

                String upgradedVersion = upgradeVersionContext.getServiceUpgradeMap().get(obj.getJSONObject("properties").getString("serviceId"));

                // This edits the node object inside nodeDataArray in place, which is why
                // serializing data afterwards carries the new versions.
                obj.getJSONObject("properties").put("version", upgradedVersion);
            }
        });

        // The diagram is stored back as a string to keep the original string-within-JSON shape.
        modelLayoutContent.put("data", data.toString());

        return modelLayoutContent.toString();
    }
}
