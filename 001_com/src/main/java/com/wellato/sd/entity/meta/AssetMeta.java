package com.wellato.sd.entity.meta;

/**
 * One asset listed in a service Meta.json; the name is the asset's file name in the service folder.
 */
public class AssetMeta {

	private String name;

	public String getName() {
		return name;
	}
}
