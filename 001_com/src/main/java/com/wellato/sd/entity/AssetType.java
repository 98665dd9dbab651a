/*
 * Kinds of asset; EndpointTypeToAssetType maps some endpoint types onto these names.
 */
package com.wellato.sd.entity;

public enum AssetType {

	FLYWAY, DSL, JS, SAPJCO, DATAADAPTER, jar;

}
