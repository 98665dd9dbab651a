/*
 * Static helpers for the console: paging and percentage arithmetic, building URLs from a
 * configured service URL or from the incoming servlet request, joining values into strings,
 * pruning null map values and binding JSON text to a class with Jackson. The only shared state is
 * a time-zone label map, filled once when the class loads and only read afterwards. Because of
 * that, the methods need no call order and keep nothing between calls.
 */
package com.wellato.console.utilities;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class GeneralUtils {

    /**
     * Used only by removeNullsFromMap, which writes one debug line per removed entry.
     */
    private static final Logger LOGGER   = Logger.getLogger(GeneralUtils.class);

    /**
     * Filled by initTimezone during static initialization and only read afterwards by
     * getTimezoneName.
     */
    private static final Map<String, String> TIME_ZONE_MAP = initTimezone();

    /**
     * Ceiling of size / rows: 25 items at 10 rows gives 2 + 1 = 3 pages, while 20 items gives
     * exactly 2; a rows value of zero throws ArithmeticException.
     */
    public static int getTotalPageRows(int rows, int size) {
        return (int)(size / rows) + ((size % rows) > 0 ? 1 : 0);
    }

    /**
     * Case-insensitive match against four fixed service names; null or blank names return false.
     */
    public static boolean isMbaasServices(String svcName) {
        if (StringUtils.isNotBlank(svcName)
                && (StringUtils.equalsIgnoreCase(svcName, "intSer")
                        || StringUtils.equalsIgnoreCase(svcName, "objSer")
                        || StringUtils.equalsIgnoreCase(svcName, "orchSer")
                        || StringUtils.equalsIgnoreCase(svcName, "rulesSer"))) {
            return true;
        }
        return false;
    }

    public static String getAppUrl(String appName, String serviceURL, boolean isIDEPublish) {
        int start = 0;
        if (serviceURL.startsWith("https://")) {
            start = "https://".length();
        } else if (serviceURL.startsWith("http://")) {
            start = "http://".length();
        }
        // Searches after the scheme prefix so the "//" of the scheme is not taken as the start of
        // the path; a URL with no path is kept whole.
        int index = serviceURL.substring(start).indexOf("/");
        if (index != -1) {
            serviceURL = serviceURL.substring(0, start + index);
        }
        StringBuilder builder = new StringBuilder(serviceURL);
        if (!isIDEPublish) {
            builder.append("/").append("services");
        }
        builder.append("/").append(appName);
        return builder.toString();
    }

    /**
     * Each part gets a colon in front, so ("a", "b") gives ":a:b" with a leading colon, and no
     * arguments give "".
     */
    public static String generateKey(String... paths) {
        String key = "";
        if (paths.length != 0) {
            for (String path : paths) {
                key = key + ":" + path;
            }
        }
        return key;
    }

    /**
     * Unknown or null keys give "" rather than null, so callers can print the result directly.
     */
    public static String getTimezoneName(String timezoneKey) {
        String retVal = "";
        if (TIME_ZONE_MAP.containsKey(timezoneKey)) {
            retVal = TIME_ZONE_MAP.get(timezoneKey);
        }
        return retVal;
    }

    /**
     * Keys are Java time-zone IDs and values are the labels shown to users; the offsets in the
     * labels are fixed text and do not follow daylight saving.
     */
    private static Map<String, String> initTimezone() {
        Map<String, String> timeZoneMap = new HashMap<String, String>();
        timeZoneMap.put("Pacific/Midway", "(UTC -11:00) Midway Island, Samoa");
        timeZoneMap.put("US/Hawaii", "(UTC -10:00) Hawaii");
        timeZoneMap.put("America/Sitka", "(UTC -9:00) Alaska");
        // Labels hold "&amp;" already encoded, so they are meant for HTML output as they stand.
        timeZoneMap.put("Canada/Pacific", "(UTC -8:00) Pacific Time (US &amp; Canada)");
        timeZoneMap.put("Canada/Mountain", "(UTC -7:00) Mountain Time (US &amp; Canada)");
        timeZoneMap.put("US/Central", "(UTC -6:00) Central Time (US &amp; Canada), Mexico City");
        timeZoneMap.put("US/Eastern", "(UTC -5:00) Eastern Time (US &amp; Canada), Bogota, Lima");
        timeZoneMap.put("America/Glace_Bay", "(UTC -4:00) Atlantic Time (Canada), Caracas, La Paz");
        timeZoneMap.put("Canada/Newfoundland", "(UTC -3:30) Newfoundland");
        timeZoneMap.put("America/Fortaleza", "(UTC -3:00) Brazil, Buenos Aires, Georgetown");
        timeZoneMap.put("America/Noronha", "(UTC -2:00) Mid-Atlantic");
        timeZoneMap.put("Atlantic/Azores", "(UTC -1:00 hour) Azores, Cape Verde Islands");
        timeZoneMap.put("UTC", "(UTC) Western Europe Time, London, Lisbon, Casablanca");
        timeZoneMap.put("Europe/Brussels", "(UTC +1:00 hour) Brussels, Copenhagen, Madrid, Paris");
        timeZoneMap.put("Africa/Blantyre", "(UTC +2:00) Kaliningrad, South Africa");
        timeZoneMap.put("Asia/Baghdad", "(UTC +3:00) Baghdad, Riyadh, Moscow, St. Petersburg");
        timeZoneMap.put("Asia/Tehran", "(UTC +3:30) Tehran");
        timeZoneMap.put("Asia/Dubai", "(UTC +4:00) Abu Dhabi, Muscat, Baku, Tbilisi");
        timeZoneMap.put("Asia/Kabul", "(UTC +4:30) Kabul");
        timeZoneMap.put("Asia/Karachi", "(UTC +5:00) Ekaterinburg, Islamabad, Karachi, Tashkent");
        timeZoneMap.put("Asia/Calcutta", "(UTC +5:30) Bombay, Calcutta, Madras, New Delhi");
        timeZoneMap.put("Asia/Kathmandu", "(UTC +5:45) Kathmandu");
        timeZoneMap.put("Asia/Dhaka", "(UTC +6:00) Almaty, Dhaka, Colombo");
        timeZoneMap.put("Asia/Bangkok", "(UTC +7:00) Bangkok, Hanoi, Jakarta");
        timeZoneMap.put("Asia/Singapore", "(UTC +8:00) Beijing, Perth, Singapore, Hong Kong");
        timeZoneMap.put("Asia/Tokyo", "(UTC +9:00) Tokyo, Seoul, Osaka, Sapporo, Yakutsk");
        timeZoneMap.put("Australia/Adelaide", "(UTC +9:30) Adelaide, Darwin");
        timeZoneMap.put("Pacific/Guam", "(UTC +10:00) Eastern Australia, Guam, Vladivostok");
        timeZoneMap.put("Pacific/Kosrae", "(UTC +11:00) Magadan, Solomon Islands, New Caledonia");
        timeZoneMap.put("Pacific/Majuro", "(UTC +12:00) Auckland, Wellington, Fiji, Kamchatka");
        return timeZoneMap;

    }

    /**
     * Not instantiable; every member is static.
     */
    private GeneralUtils() {

    }

    public static String getBaseURI(HttpServletRequest request) {
        StringBuilder baseUrl = new StringBuilder();
        String serverName = request.getServerName();
        int serverPort = request.getServerPort();
        String serverScheme = request.getScheme();
        baseUrl.append(serverScheme);
        baseUrl.append("://").append(serverName);
        baseUrl.append(((serverPort > 0) ? ":" + serverPort : ""));
        return baseUrl.toString();
    }

    /**
     * Rounded to the nearest whole percent: 1 of 3 gives 33 and 2 of 3 gives 67; a zero or
     * negative count or total gives 0.
     */
    public static int calculatePercentage(long count, long total) {
        float percentage = 0.0F;
        float hundred = 100.0F;
        if (count > 0L && total > 0L) {
            percentage = (count * hundred) / total;
        }
        return Math.round(percentage);
    }
    /**
     * The separator goes only between items, so {1,2,3} with ", " gives "1, 2, 3"; a null or empty
     * array gives "".
     */
    public static String arrayToString(int[] numbers, String separator) {
        StringBuilder res = new StringBuilder();
        if (null != numbers) {
            for (int number : numbers) {
                if (res.length() != 0) {
                    res.append(separator);
                }
                res.append(number);
            }
        }
        return res.toString();
    }

    /**
     * Removes entries in place through the iterator, which avoids ConcurrentModificationException;
     * the map must support removal, and null or empty maps are left untouched.
     */
    public static <K, V> void removeNullsFromMap(Map<K, V> map) {
        if (null != map && !map.isEmpty()) {
            final Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<K, V> entry = it.next();
                if (null == entry.getValue()) {
                    LOGGER.D().debugLog(Logger.T, "The key {} is null in the HashMap. Hence Removing it",
                            new Object[] {entry.getKey()});
                    it.remove();
                }
            }
        }
    }

    /**
     * A new ObjectMapper is built per call, and unknown JSON properties are ignored instead of
     * failing. Malformed JSON or type mismatches propagate as exceptions.
     */
    public static <T> T convertToClassObjectFromString(String value, Class<T> className)
            throws Exception {
        ObjectMapper mapper =
                new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                        false);
        T object = mapper.readValue(value, className);
        return object;
    }
}
