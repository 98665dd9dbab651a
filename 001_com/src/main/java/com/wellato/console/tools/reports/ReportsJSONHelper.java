package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the custom metrics files of two apps (JSON arrays of metric objects).
 */
final class ReportsJSONHelper {

    private ReportsJSONHelper() {
    }

    /**
     * True when both files hold the same metrics, in any order, with the ignored key (an id that
     * differs from one app to another) left out. A file is missing when its app has no custom
     * metrics: two missing files compare as equal, one as unequal.
     */
    static boolean compareJSONFiles(String file1, String file2, String ignoredKey) throws MobileFabricException {
        if (!new File(file1).exists() || !new File(file2).exists()) {
            return new File(file1).exists() == new File(file2).exists();
        }
        try {
            JSONArray first = readWithout(file1, ignoredKey);
            JSONArray second = readWithout(file2, ignoredKey);
            if (first.length() != second.length()) {
                return false;
            }
            JSONArray unmatched = new JSONArray(second.toList());
            for (int i = 0; i < first.length(); i++) {
                int match = -1;
                for (int j = 0; j < unmatched.length() && match < 0; j++) {
                    if (first.getJSONObject(i).similar(unmatched.getJSONObject(j))) {
                        match = j;
                    }
                }
                if (match < 0) {
                    return false;
                }
                unmatched.remove(match);
            }
            return true;
        } catch (IOException | JSONException e) {
            throw new MobileFabricException("Failed to compare custom metrics: " + e.getMessage(), e);
        }
    }

    private static JSONArray readWithout(String file, String ignoredKey) throws IOException {
        JSONArray metrics = new JSONArray(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < metrics.length(); i++) {
            JSONObject metric = metrics.getJSONObject(i);
            metric.remove(ignoredKey);
        }
        return metrics;
    }
}
