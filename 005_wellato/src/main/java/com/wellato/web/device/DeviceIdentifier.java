/*
 * Derives display attributes of a client from its user agent: markup, SPA markup, device width,
 * device category, image category and a DPI bucket. getDeviceDetails fills width and markups from
 * the family lookup in WAPDeviceDetectionUtility. updateDevicePreferredML then normalises the
 * markup, sets the device id and category, and maps the width to an image category.
 * identifyPreferredMarkup is the request entry point and always passes false for the database
 * check. getSpaDeviceDetails is a separate path using the SPA family lookup and fills only width
 * and markup. All members are static and no state is kept between calls.
 */
package com.wellato.web.device;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.WEBConstants;
import com.wellato.web.util.DeviceCommonUtils;
import com.wellato.web.util.WAPDeviceDetectionUtility;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

public final class DeviceIdentifier {

    private static final Logger         LOGGER                  = Logger.getLogger(DeviceIdentifier.class);

    public static final String          MARKUP_PREFERRED        = "markup.preferred";

    /* Image Categories */
    private static final int            IMAGE_CAT_720           = 720;
    /**
     * Image category buckets returned by getImageCat; 720 is also its result for width 0.
     */
    private static final int            IMAGE_CAT_640           = 640;
    private static final int            IMAGE_CAT_480           = 480;
    private static final int            IMAGE_CAT_320           = 320;
    private static final int            IMAGE_CAT_240           = 240;

    private static final int            DEFAULT_IMAGE_CAT_320   = 320;

    /** Form Factor Constants * */
    private static final int            FORM_FACTOR_300         = 300;
    private static final String         FORM_FACTOR_320         = Integer.toString(IMAGE_CAT_320);
    private static final int            FORM_FACTOR_480         = 480;
    private static final int            FORM_FACTOR_640         = 640;
    private static final int            FORM_FACTOR_720         = 720;

    /** Device pixel ratio magic numbers */
    private static final String         DPI_320                 = "320";
    private static final String         DPI_360                 = "360";
    private static final String         DPI_420                 = "420";
    private static final String         DPI_440                 = "440";

    /** Private constructor to hide the implicit public one. */
    private DeviceIdentifier() {
    }

    /**
     * When checkdb is true the only effect is an error log; the details come from the user-agent
     * family lookup alone.
     */
    public static com.wellato.web.device.DeviceDetails getDeviceDetails(final String userAgent, final boolean checkdb) {

        final com.wellato.web.device.DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.setUserAgent(userAgent);
        // Update device details using API
        updateDeviceDetailsFromDB(deviceDetails, checkdb);

        return deviceDetails;
    }

    /**
     * Reads the user agent through DeviceCommonUtils and never requests the database check.
     */
    public static com.wellato.web.device.DeviceDetails identifyPreferredMarkup(final HttpServletRequest request,
          final String deviceDBLookup) {
        final String userAgent = DeviceCommonUtils.getDeviceUserAgent(request);

        return getDeviceDetails(userAgent, false);

    }

    /**
     * Reads the "konydpi" request parameter; without it the result is "320".
     */
    public static String getDpiFromRequest(final HttpServletRequest request) {
        if (request.getParameter("konydpi") != null) {
            return getImageCatFromDevicePixelRatio(request.getParameter("konydpi"));
        }

        return DPI_320;
    }

    /**
     * Buckets a device pixel ratio string. Traces: "1" gives "320", "1.5" gives "360", "2" gives
     * "420", "3" gives "440". Null, empty or unparseable input (logged) keeps "320". "NaN" also
     * keeps "320", because every comparison with NaN is false.
     */
    public static String getImageCatFromDevicePixelRatio(final String dpiS) {
        final double dpi15 = 1.5;
        String dpiStr = DPI_320;
        if (dpiS != null && !"".equals(dpiS)) {
            try {
                final Double dpi = Double.valueOf(dpiS);
                if (dpi <= 1.0) {
                    dpiStr = DPI_320;
                } else if (dpi <= dpi15) {
                    dpiStr = DPI_360;
                } else if (dpi <= 2.0) {
                    dpiStr = DPI_420;
                } else if (dpi > 2.0) {
                    dpiStr = DPI_440;
                }
            } catch (final NumberFormatException e) {
                LOGGER.E().errorLog(Logger.T ,"Cannot convert DPR", e);
            }
        }

        return dpiStr;
    }

    /**
     * The user agent must be non-null because it is lowercased before the lookup. Width and
     * markups are copied only when a family and its individual family are found.
     */
    private static void updateDeviceDetailsFromDB(final DeviceDetails deviceDetails, final boolean checkdb) {
        String userAgent;
        userAgent = deviceDetails.getUserAgent();
        // The device id stored on every result is always 0.
        final Integer deviceId = 0;

        final DeviceDetectionHierarchyStructure deviceDetectionHierarchyStructure = WAPDeviceDetectionUtility
              .getDeviceFamilyIdentifier(userAgent.toLowerCase());

        if (deviceDetectionHierarchyStructure != null
              && deviceDetectionHierarchyStructure.getIndividualDeviceFamily() != null) {

            final IndividualDeviceFamily individualDeviceFamily = WAPDeviceDetectionUtility
                  .getIndividualDeviceFamilyByName(deviceDetectionHierarchyStructure.getSubDeviceFamily());
            deviceDetails.setDeviceWidth(individualDeviceFamily.getDefaultWidth());
            deviceDetails.setMarkup(individualDeviceFamily.getMarkup());
            deviceDetails.setSpaMarkup(individualDeviceFamily.getSpamarkup());

        }
        updateDevicePreferredML(userAgent, deviceId, deviceDetails, checkdb);

    }

    /**
     * Markup must be settled first because the image category fallback depends on it.
     */
    private static void updateDevicePreferredML(String userAgent, final int deviceId,
          final DeviceDetails deviceDetails, final boolean checkdb) {
        if (checkdb) {
            // TODO : Check DB
            LOGGER.E().errorLog(Logger.T ,"DB Lookup Not Supported");
        }

        LOGGER.D().debugLog(Logger.T ,"Adding the device Id into the session {}", new Object[] { deviceId });
        deviceDetails.setDeviceId(deviceId);

        final String preferredML = setPreferredMarkupAndCategory(deviceDetails, userAgent);

        final int deviceWidth320 = 320;
        // A missing or non-numeric width falls back to 320; for example "abc" becomes 320, which
        // getImageCat maps to category 320.
        final int deviceWidth = NumberUtils.toInt(deviceDetails.getDeviceWidth(), deviceWidth320);

        int imageCategory = getImageCat(deviceWidth);

        // The "nokia" test here is case-insensitive, while checkIfDeviceIsNokiaAdvanced compares
        // case-sensitively.
        if (!checkIfDeviceIsNokiaAdvanced(userAgent) && userAgent.toLowerCase().indexOf("nokia") != -1
              && imageCategory == 0) {
            imageCategory = DEFAULT_IMAGE_CAT_320;
        }

        deviceDetails.setImageCategory(getImageCategory(preferredML, imageCategory));

    }

    /**
     * The first entry of WEBConstants.SIMPLE_MARKUPS contained as a substring in the family markup
     * wins; with no match the default "xhtml/large" stays. The special-case rules then run, the
     * result replaces the stored markup, and the device category is derived from it.
     */
    private static String setPreferredMarkupAndCategory(final DeviceDetails deviceDetails, final String userAgent) {
        final String markup = deviceDetails.getMarkup();

        String preferredML = "xhtml/large";

        for (final String simpleMarkup : WEBConstants.SIMPLE_MARKUPS) {
            if (markup.contains(simpleMarkup)) {
                preferredML = simpleMarkup;
                break;
            }
        }

        // Special cases for IE, BlackBerry and Opera
        preferredML = specialCaseForPreferredMarkup(preferredML, userAgent);

        deviceDetails.setMarkup(preferredML);

        setDeviceCategory(deviceDetails, userAgent, preferredML);

        return preferredML;
    }

    /**
     * Only "nth" markup changes the category. The user-agent checks decide it in order, with "bb"
     * as the fallback. For other markups an existing category is kept, and a null one is left
     * unset.
     */
    private static void setDeviceCategory(final DeviceDetails deviceDetails, final String userAgent,
          final String preferredML) {
        // Device category is derived only for nth markup
        String devicecat = deviceDetails.getDevicecat();

        if ("nth".equals(preferredML)) {
            if (checkIfDeviceIsOperaMobile(userAgent)) {
                devicecat = "operamobile";
            } else if (checkIfDeviceIsADVIE(userAgent)) {
                devicecat = "advie";
            } else {
                devicecat = "bb";
            }
        }

        if (devicecat != null) {
            deviceDetails.setDevicecat(devicecat);
        }
    }

    /**
     * Order matters. The "bjs" rule runs first, then the "opera mini" rule overrides anything,
     * including "win" or "bb5", with "xhtml/large". An "opera mobi" agent whose markup contains
     * "xhtml" is switched to "bjs".
     */
    private static String specialCaseForPreferredMarkup(String preferredML, final String userAgent) {
        if ("bjs".equals(preferredML)) {
            if (checkIfDeviceIsIE(userAgent)) {
                preferredML = "win";
            } else if (checkIfDeviceIsBB5(userAgent)) {
                preferredML = "bb5";
            }
        }
        // Set xhtml/large for Opera Mini device
        final String tempUA = userAgent.toLowerCase();
        if (tempUA.indexOf("opera mini") != -1) {
            preferredML = "xhtml/large";
        } else if (tempUA.indexOf("opera mobi") != -1 && preferredML.contains("xhtml")) {
            preferredML = "bjs";
        }

        return preferredML;
    }

    private static String getImageCategory(final String preferredML, int imageCat) {
        // A zero category becomes 320 only for markups containing "xhtml" or listed in
        // WEBConstants.DEFAULT_IMAGE_MARKUP; any other value is returned unchanged as text.
        if (imageCat == 0
              && (preferredML.contains("xhtml") || WEBConstants.DEFAULT_IMAGE_MARKUP.contains(preferredML))) {
            imageCat = DEFAULT_IMAGE_CAT_320;
        }

        return String.valueOf(imageCat);
    }

    private static boolean checkIfDeviceIsBB5(final String userAgent) {
        // Case-insensitive; matches() needs the whole string to fit, so the user agent must begin
        // with "blackberry" and contain "5.0" somewhere after it.
        return userAgent.matches("(?i)blackberry.*5\\.0.*");
    }

    private static boolean checkIfDeviceIsIE(final String userAgent) {
        // Case-sensitive substring checks for either version token.
        return userAgent.indexOf("MSIE 8.0") != -1 || userAgent.indexOf("MSIE 7.0") != -1;
    }

    private static boolean checkIfDeviceIsADVIE(final String userAgent) {
        // True for agents with "Trident" unless they also carry "MSIE 8.0", so it never overlaps
        // the "MSIE 8.0" case of checkIfDeviceIsIE.
        return userAgent.indexOf("Trident") != -1 && userAgent.indexOf("MSIE 8.0") == -1;
    }

    private static boolean checkIfDeviceIsOperaMobile(final String userAgent) {
        return userAgent.indexOf("Opera Mobi") != -1
              && (userAgent.indexOf("Version/11") != -1 || userAgent.indexOf("Version/11.1") != -1);
    }

    /**
     * Needs one of the two platform tokens plus "WebKit/525"; all three tests are case-sensitive.
     */
    private static boolean checkIfDeviceIsNokiaAdvanced(final String userAgent) {
        return (userAgent.indexOf("Nokia") != -1 || userAgent.indexOf("SymbianOS") != -1)
              && userAgent.indexOf("WebKit/525") != -1;
    }

    /**
     * Traces: 0 gives 720, 300 gives 240, 301 and 479 give 320, 480 and 639 give 480, 640 and 719
     * give 640, and 720 or more gives 720. Negative widths fall into the 240 bucket.
     */
    private static Integer getImageCat(final int width) {
        int imagecat = IMAGE_CAT_720;
        if (width == 0) {
            imagecat = IMAGE_CAT_720;
        } else if (width <= FORM_FACTOR_300) {
            imagecat = IMAGE_CAT_240;
        } else if (width > FORM_FACTOR_300 && width < FORM_FACTOR_480) {
            imagecat = IMAGE_CAT_320;
        } else if (width >= FORM_FACTOR_480 && width < FORM_FACTOR_640) {
            imagecat = IMAGE_CAT_480;
        } else if (width >= FORM_FACTOR_640 && width < FORM_FACTOR_720) {
            imagecat = IMAGE_CAT_640;
        } else if (width >= FORM_FACTOR_720) {
            imagecat = IMAGE_CAT_720;
        }
        return imagecat;
    }

    /**
     * Uses the SPA family lookup and null-checks the individual family. Only width and markup are
     * set; no SPA markup, device id, category or image category is filled.
     */
    public static DeviceDetails getSpaDeviceDetails(final String userAgent) {
        final DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.setUserAgent(userAgent);

        final DeviceDetectionHierarchyStructure deviceDetectionHierarchyStructure = WAPDeviceDetectionUtility
              .getSpaDeviceFamilyIdentifier(userAgent.toLowerCase());

        if (deviceDetectionHierarchyStructure != null
              && deviceDetectionHierarchyStructure.getIndividualDeviceFamily() != null) {

            final IndividualDeviceFamily individualDeviceFamily = WAPDeviceDetectionUtility
                  .getIndividualDeviceFamilyByName(deviceDetectionHierarchyStructure.getSubDeviceFamily());
            if (individualDeviceFamily != null) {
                deviceDetails.setDeviceWidth(individualDeviceFamily.getDefaultWidth());
                deviceDetails.setMarkup(individualDeviceFamily.getMarkup());
            }
        }

        return deviceDetails;
    }
}
