/*
 * Mutable per-resource record for a zip import, holding the resource's id, metadata, base path,
 * type, chosen action, base resource id and an extended flag. The action is stored as a raw string
 * and read only through four predicates, each comparing it with one ImportConstants value. Because
 * the four values differ, at most one predicate is true. A null or unrecognised action makes all
 * four false.
 */
package com.wellato.sd.zipimport;

public class ImportResourceState
{
    private String  resourceId;
    /**
     * The metadata is held as a plain Object, so callers must cast it to whatever type they
     * stored.
     */
    private Object  resourceMeta;
    private String  resourceBasePath;
    private String  resourceType;
    private String  resourceAction;
    private String  baseResourceId;
    private boolean extended;

    /**
     * Putting the constant first in equals makes these checks return false instead of throwing
     * when no action has been set.
     */
    public boolean isReUse()
    {
        return ImportConstants.RESOURCE_IMPORT_ACTION_REUSE.equals(this.resourceAction);
    }

    public boolean reUseIfSame()
    {
        return ImportConstants.RESOURCE_IMPORT_ACTION_REUSE_IF_SAME.equals(this.resourceAction);
    }

    public boolean isOverride()
    {
        return ImportConstants.RESOURCE_IMPORT_ACTION_OVERRIDE.equals(this.resourceAction);
    }

    public boolean isCreate()
    {
        return ImportConstants.RESOURCE_IMPORT_ACTION_CREATE.equals(this.resourceAction);
    }

    public String getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(String newResourceId)
    {
        resourceId = newResourceId;
    }

    public Object getResourceMeta()
    {
        return resourceMeta;
    }

    public void setResourceMeta(Object newResourceMeta)
    {
        resourceMeta = newResourceMeta;
    }

    public String getResourceBasePath()
    {
        return resourceBasePath;
    }

    public void setResourceBasePath(String newResourceBasePath)
    {
        resourceBasePath = newResourceBasePath;
    }

    /**
     * The class has no getter for the action, so the four predicates are the only way to read it.
     */
    public void setResourceAction(String newResourceAction)
    {
        resourceAction = newResourceAction;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String newResourceType)
    {
        resourceType = newResourceType;
    }

    public String getBaseResourceId()
    {
        return baseResourceId;
    }

    public void setBaseResourceId(String newbaseResourceId)
    {
        baseResourceId = newbaseResourceId;
    }

    public boolean isExtended()
    {
        return extended;
    }

    public void setExtended(boolean newextended)
    {
        extended = newextended;
    }

}
