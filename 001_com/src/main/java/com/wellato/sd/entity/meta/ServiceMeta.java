package com.wellato.sd.entity.meta;

import java.util.List;

/**
 * The Meta.json of a service folder; only its assets are read.
 */
public class ServiceMeta {

	private List<AssetMeta> assets;

	public List<AssetMeta> getAssets() {
		return assets;
	}
}
