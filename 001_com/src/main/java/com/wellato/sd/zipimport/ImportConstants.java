/*
 * Holds the string codes for zip import: per-resource actions, overall import modes, and whether a
 * run only explores or really imports.
 */
package com.wellato.sd.zipimport;

public class ImportConstants
{
    /**
     * These values are matched by ImportResourceState's predicates. "create" also equals
     * IMPORT_MODE_CREATE, so a bare value does not tell the two groups apart.
     */
    public final static String RESOURCE_IMPORT_ACTION_CREATE          = "create";
    public final static String RESOURCE_IMPORT_ACTION_OVERRIDE        = "override";
    public final static String RESOURCE_IMPORT_ACTION_REUSE_IF_SAME   = "reuseIfSame";
    public final static String RESOURCE_IMPORT_ACTION_REUSE           = "reuse";

    public final static String IMPORT_MODE_CREATE                     = "create";
    public final static String IMPORT_MODE_UPDATE                     = "update";
    public final static String IMPORT_MODE_PATCH                      = "patch";

    public final static String IMPORT_ACTION_EXPLORE                  = "explore";
    public final static String IMPORT_ACTION_IMPORT                   = "import";

}
