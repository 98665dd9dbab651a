/*
 * Checks and sanitizes user text against an AntiSamy policy loaded once from the classpath
 * resource antisamy-ebay.xml when the class loads. isInputValid runs each input through cleanInput
 * and treats any change other than surrounding whitespace as invalid. encodeHTML and decodeHTML
 * separately swap apostrophes with their numeric entity.
 */
package com.wellato.console.utilities;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

public final class InputValidator {

    private static final Logger LOGGER            = Logger.getLogger(InputValidator.class);

    /**
     * Read from the classpath root by initializePolicy.
     */
    private static final String ANTISAMY_EBAY_FILE_NAME = "antisamy-ebay.xml";
    private static final String APOSTROPHE              = "&#039;";

    /**
     * Both are set once in the static block and shared by every scan; policy stays null if loading
     * fails.
     */
    private static AntiSamy     antisamy;
    private static Policy       policy;

    static {
        antisamy = new AntiSamy();
        policy = initializePolicy();
    }

    /**
     * A null array and null elements count as valid. The first input whose cleaned form differs
     * after trimming makes the whole call false. Since cleanInput returns "" on a scan error, any
     * non-blank input then fails.
     */
    public static boolean isInputValid(String... dirtyInputList) {
        String dirtyInput;
        String cleanOutput;
        if (null == dirtyInputList) {
            return true;
        }
        for (String anyDirtyInput : dirtyInputList) {
            dirtyInput = anyDirtyInput;
            if (null == dirtyInput) {
                continue;
            }
            cleanOutput = cleanInput(dirtyInput);
            if (!dirtyInput.trim().equals(cleanOutput.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * On scan or policy errors the failure is logged and "" is returned, so callers cannot tell a
     * failed scan from input that cleaned to nothing.
     */
    public static String cleanInput(String dirtyInput) {
        String cleanOutput;
        try {
            CleanResults cr = antisamy.scan(dirtyInput, policy);
            cleanOutput = cr.getCleanHTML();
            return cleanOutput;
        } catch (ScanException e) {
            LOGGER.E().errorLog(Logger.T, "Error while input cleanup", e);
        } catch (PolicyException e) {
            LOGGER.E().errorLog(Logger.T, "Error while input cleanup", e);
        }
        return "";
    }

    /**
     * Trims after encoding, so decodeHTML is not an exact inverse, e.g. " a'b " encodes to
     * "a&#039;b" and decodes to "a'b".
     */
    public static String encodeHTML(String plainHTML) {
        if (null != plainHTML) {
            return plainHTML.replaceAll("'", APOSTROPHE).trim();
        }
        return plainHTML;
    }

    /**
     * Reverses only the apostrophe entity written by encodeHTML; other entities are left as they
     * are.
     */
    public static String decodeHTML(String encodedHTML) {
        if (null != encodedHTML) {
            return encodedHTML.replaceAll(APOSTROPHE, "'");
        }
        return encodedHTML;
    }

    /**
     * The stream is closed in finally whether or not parsing succeeded; a PolicyException is
     * logged and null is returned.
     */
    private static Policy initializePolicy() {
        InputStream url = null;
        try {
            url = InputValidator.class.getClassLoader().getResourceAsStream(ANTISAMY_EBAY_FILE_NAME);
            return Policy.getInstance(url);
        } catch (PolicyException e) {
            LOGGER.E().errorLog(Logger.T, "Error while validating input", e);
        } finally {
            if (null != url) {
                try {
                    url.close();
                } catch (IOException e) {
                    LOGGER.E().errorLog(Logger.T, "Error while closing policy resource", e);
                }
            }
        }
        return null;
    }

    private InputValidator() {

    }
}
