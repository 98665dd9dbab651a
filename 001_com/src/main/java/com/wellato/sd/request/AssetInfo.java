/*
 * Holds one asset's metadata and its raw content bytes, plus a boolean flag, in a mutable holder
 * whose constructors all assign through the setters.
 */
package com.wellato.sd.request;

import com.wellato.sd.entity.meta.AssetMeta;

/**
 * An asset's metadata together with its content.
 *
 */
public class AssetInfo {
	private AssetMeta meta;
	private byte[] content;
	private boolean ignoreUpdate;

	public AssetInfo(){
	}
	/**
	 * Leaves ignoreUpdate at false, the boolean default.
	 */
	public AssetInfo(AssetMeta meta, byte[] content) {
		this.setMeta(meta);
		this.setContent(content);
	}
	
	public AssetInfo(AssetMeta meta, byte[] content, boolean ignoreUpdate) {
		this.setMeta(meta);
		this.setContent(content);
		this.setIgnoreUpdate(ignoreUpdate);
	}
	public AssetMeta getMeta() {
		return meta;
	}

	public void setMeta(AssetMeta meta) {
		this.meta = meta;
	}

	/**
	 * Returns the stored array reference, so any change a caller makes to it also changes this
	 * object's content.
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
	public boolean isIgnoreUpdate() {
		return ignoreUpdate;
	}
	public void setIgnoreUpdate(boolean ignoreUpdate) {
		this.ignoreUpdate = ignoreUpdate;
	}
}
