/*
 * Exports custom dashboards. It creates a temporary working folder, runs the shared export step
 * there with no data source, and deletes the folder even when the export throws.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.FileHelper;

import java.io.File;
import java.io.IOException;

public class ReportsExportCustomDashboards extends ReportsExportOperation {
    /**
     * for exporting custom dashboards
     * 
     * @param reportsOperationInfo
     * @throws MobileFabricException
     * @throws IOException
     */
    public void startCustomDashboardsExport(final ReportsOperationInfo reportsOperationInfo) throws MobileFabricException, IOException {

        String tempdirName = null;
        try {
            tempdirName = FileHelper.getTempDirectoryName(ReportsConstants.TEMP_DIRECTORY_NAME);
            new File(tempdirName).mkdir();
            
            // Passes null for the data source; only the custom report export resolves one.
            executeExportOp(tempdirName, null, reportsOperationInfo);
        } finally {
            FileHelper.deleteDirectory(tempdirName);
        }
    }
}
