/*
 * Static helpers for the admin console. They read the current user name from Spring Security, turn
 * a flat JSON object into a string map, copy registry Param, Dataset and Record objects into
 * ParamBean lists, collect decrypted user configuration values by key, and build an encoded query
 * string. The methods share no state apart from the logger and can be called in any order.
 */
package com.wellato.console.admin.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.console.admin.domain.UserConfiguration;
import com.wellato.console.admin.ui.bean.ParamBean;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.vo.Dataset;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Record;
import com.solvavo.middleware.utilities.EncodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.context.SecurityContextHolder;

public final class AdminUtil {

    private static final Logger LOGGER = Logger.getLogger(AdminUtil.class);

    /**
     * Returns null rather than throwing when the security context holds no authentication.
     */
    public static String getLoggedInUserName() {

        if (SecurityContextHolder.getContext() != null
                && SecurityContextHolder.getContext().getAuthentication() != null) {
            return SecurityContextHolder.getContext().getAuthentication().getName();
        }
        return null;
    }

    /**
     * The top-level input must be a JSON object, since the parse result is cast to JsonObject.
     * Primitive values become strings, so {"a":5,"b":true,"c":null} yields a=5, b=true and a key c
     * mapped to null.
     */
    public static HashMap<String, String> getMapfromString(String jsonpayload) {
        LOGGER.D().debugLog(Logger.T, "Input payload is {}", jsonpayload);
        JsonObject jObject = (JsonObject) JsonParser.parseString(jsonpayload);
        Set<Map.Entry<String, JsonElement>> set = jObject.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();
        HashMap<String, String> map = new HashMap<String, String>();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                map.put(key, value.getAsString());
            } else {
                map.put(key, null);
            }
        }
        return map;
    }

    /**
     * Copies the name, default value, source, value, test value and source value of each element,
     * keeping list order; params must not be null.
     */
    public static List<ParamBean> convertParamToInputParamBean(List<Param> params) {

        List<ParamBean> inputParamBeanList = new ArrayList<>();
        for (Param param : params) {
            ParamBean inputParamBean = new ParamBean();
            inputParamBean.setName(param.getName());
            inputParamBean.setDefaultValue(param.getDefaultValue());
            inputParamBean.setSource(param.getSource());
            inputParamBean.setValue(param.getValue());
            inputParamBean.setTestValue(param.getTestValue());
            inputParamBean.setSourcevalue(param.getSourcevalue());
            inputParamBeanList.add(inputParamBean);
        }

        return inputParamBeanList;
    }

    /**
     * Copies only the dataset id, used as the name, and the source; the other ParamBean fields
     * keep their defaults.
     */
    public static List<ParamBean> convertDatasetsToParamBean(List<Dataset> dataSets) {

        List<ParamBean> inputParamBeanList = new ArrayList<>();
        for (Dataset dataSet : dataSets) {
            ParamBean inputParamBean = new ParamBean();
            inputParamBean.setName(dataSet.getId());
            inputParamBean.setSource(dataSet.getSource());
            inputParamBeanList.add(inputParamBean);
        }

        return inputParamBeanList;
    }

    /**
     * Same mapping as for datasets: the record id becomes the name, and the source is copied.
     */
    public static List<ParamBean> convertRecordsToParamBean(List<Record> records) {

        List<ParamBean> inputParamBeanList = new ArrayList<>();

        for (Record record : records) {
            ParamBean inputParamBean = new ParamBean();
            inputParamBean.setName(record.getId());
            inputParamBean.setSource(record.getSource());
            inputParamBeanList.add(inputParamBean);
        }

        return inputParamBeanList;
    }

    /**
     * Null or empty input gives an empty map; when keys repeat, the later entry's value replaces
     * the earlier one.
     */
    public static Map<String, String> extractParamMapFromUserConfigurationsList(List<UserConfiguration> parameters) {

        Map<String, String> paramMap = new HashMap<>();
        if (parameters == null || parameters.isEmpty()) {
            return paramMap;
        }

        for (UserConfiguration parameter : parameters) {
            paramMap.put(parameter.getKey(), parameter.getDecryptedValue());
        }

        return paramMap;
    }

    // Constructor added to hide the default implicit one
    private AdminUtil() {

    }

    /**
     * Joins entries as key=value with "&" between them and none before the first, in the map's
     * iteration order. Keys are appended as they are, while each value goes through String.valueOf
     * and then EncodeUtils.encode, so a null value is sent as the text "null". A null or empty map
     * gives an empty string; entries a and b give "a=" plus the encoded value, then "&b=" plus the
     * encoded value.
     */
    public static String buildQueryString(Map<String, Object> queryMap) {
        StringBuilder queryString = new StringBuilder();
        if (queryMap != null) {
            Iterator<Map.Entry<String, Object>> iterator = queryMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                queryString.append(entry.getKey()).append("=");
                queryString.append(EncodeUtils.encode(String.valueOf(entry.getValue())));
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    queryString.append("&");
                    queryString.append(entry.getKey()).append("=");
                    queryString.append(EncodeUtils.encode(String.valueOf(entry.getValue())));
                }
            }
        }
        return queryString.toString();
    }
}
