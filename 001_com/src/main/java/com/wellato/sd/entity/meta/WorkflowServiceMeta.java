package com.wellato.sd.entity.meta;

/**
 * The Meta.json of a workflow service folder.
 */
public class WorkflowServiceMeta extends ServiceMeta {
}
