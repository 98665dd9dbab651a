/*
 * Builds request URLs and derives a local download path from a response's Content-Disposition
 * header, choosing a file in the working directory that does not exist yet.
 */
package com.wellato.console.tools.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class HttpHelper {

    static final String CONTENT_DISPOSITION = "Content-Disposition";
    /**
     * Lookbehind and lookahead keep only the text between filename=" and the next quote, e.g.
     * attachment; filename="app.zip" yields app.zip; an unquoted filename is not matched.
     */
    private static final Pattern CONTENT_DISPOSITION_FILENAME_PATTERN = Pattern
            .compile("(?<=filename=\").*?(?=\")");

    private HttpHelper() {}

    public static String joinUrl(String baseUrl, String apiPath) {

        String separator = "/";
        String joinTemplate = "%s" + separator + "%s";
        baseUrl = StringUtils.stripEnd(baseUrl, separator);
        apiPath = StringUtils.stripStart(apiPath, separator);
        return String.format(joinTemplate, baseUrl, apiPath);
    }

    
    public static String getAttachmentNameFromHeader(HttpResponse httpResponse) {
        Header contentDispositionHeader = httpResponse
                .getFirstHeader(CONTENT_DISPOSITION);

        if (contentDispositionHeader != null) {
            String contentDispositionHeaderValue = contentDispositionHeader
                    .getValue();

            if (StringUtils.isNotBlank(contentDispositionHeaderValue)) {
                Matcher matcher = CONTENT_DISPOSITION_FILENAME_PATTERN
                        .matcher(contentDispositionHeaderValue);

                if (matcher.find()) {
                    String fileName = matcher.group();
                    if (StringUtils.isNotBlank(fileName)) {
                        return FileHelper.getNewFileInCurrentDirectory(fileName);
                    }
                }
            }
        }

        // Reached when the header is absent or blank, or carries no non-blank quoted filename.
        return null;
    }

}
