package com.wellato.sd.entity.meta;

/**
 * The Meta.json of an object service folder.
 */
public class ObjectServiceMeta extends ServiceMeta {
}
