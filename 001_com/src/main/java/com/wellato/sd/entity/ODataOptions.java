/*
 * Lists OData query options, each constant holding its own literal as both its value and its
 * string form. Three static builders return fresh, growing sets of options: getDefaultValues gives
 * five options, getValues adds $expand, and getAllValues adds the two batch options.
 */
package com.wellato.sd.entity;

import java.util.ArrayList;
import java.util.List;

public enum ODataOptions {
    $filter("$filter"),
    $orderby("$orderby"),
    $top("$top"),
    $skip("$skip"),
    $expand("$expand"),
    $select("$select"),
    $batchsize("$batchsize"),
    $batchid("$batchid");

    private final String value;

    ODataOptions(String value) {
        this.value = value;
    }

    /**
     * @return The String value of the constant.
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Builds an anonymous ArrayList subclass filled in its initializer. Each call returns a new,
     * mutable list, which is what lets getValues and getAllValues append to it.
     */
    public static List<ODataOptions> getDefaultValues() {
        return new ArrayList<ODataOptions>() {
            {
                add($select);
                add($filter);
                add($orderby);
                add($top);
                add($skip);
            }
        };
    }

    /**
     * The resulting order is $select, $filter, $orderby, $top, $skip, then $expand.
     */
    public static List<ODataOptions> getValues() {
        List<ODataOptions> values = getDefaultValues();
        values.add($expand);
        return values;
    }

    public static List<ODataOptions> getAllValues() {
        List<ODataOptions> values = getValues();
        // The final list holds eight options, ending with $batchsize and $batchid.
        values.add($batchsize);
        values.add($batchid);
        return values;
    }
}
