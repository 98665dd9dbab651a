/*
 * Collects host and JVM facts into an insertion-ordered map and serializes it as a JSON object
 * string. The timestamp goes in first, then OSHI supplies the OS, CPU, processor counts and
 * memory. If any of that throws, the plain OS name and a warning take its place. Java system
 * properties listed by DiagnosticConstants are added last, so the JSON keys appear in that order.
 */
package com.wellato.mobilefabric.diagnostics;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.json.simple.JSONObject;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;

/**
 * Collects system diagnostics and returns them as a JSON string.
 */
public class MobileFabricDiagnostics {
    
    public String collectDiagnostics() {
        // LinkedHashMap keeps insertion order, and JSONObject.toJSONString walks the map's entries
        // in that order.
        Map<String, Object> diagnosticMap = new LinkedHashMap<>();
        diagnosticMap.put("timestamp", new Timestamp(new Date().getTime()).toString());
        try {
            SystemInfo systemInfo = new SystemInfo();
            OperatingSystem operatingSystem = systemInfo.getOperatingSystem();
            HardwareAbstractionLayer hardwareAbstractionLayer = systemInfo.getHardware();
            
            diagnosticMap.put("operatingSystem", operatingSystem.toString());
            diagnosticMap.put("cpu", hardwareAbstractionLayer.getProcessor().toString());
            diagnosticMap.put("physicalProcessorCount",
                    hardwareAbstractionLayer.getProcessor().getPhysicalProcessorCount());
            diagnosticMap.put("logicalProcessorCount",
                    hardwareAbstractionLayer.getProcessor().getLogicalProcessorCount());
            // Formatted as available/total, for example "3.2 GiB/16 GiB".
            diagnosticMap.put("freeMemory",
                    FormatUtil.formatBytes(hardwareAbstractionLayer.getMemory().getAvailable()) + "/"
                            + FormatUtil.formatBytes(hardwareAbstractionLayer.getMemory().getTotal()));
        } catch (Exception ex) {
            // Entries already put before an OSHI failure stay in the map, and operatingSystem is
            // overwritten with the OS name.
            String os = SystemUtils.OS_NAME;
            diagnosticMap.put("operatingSystem", os);
            diagnosticMap.put("warning", "Getting hardware properties not supported for " + os);
        }
        // A property that is not set is stored as null and written as JSON null.
        DiagnosticConstants.getSystemJavaPropertyConstantsAsList().forEach(s -> {
            diagnosticMap.put(s, System.getProperty(s));
        });
        return JSONObject.toJSONString(diagnosticMap);
    }
}
