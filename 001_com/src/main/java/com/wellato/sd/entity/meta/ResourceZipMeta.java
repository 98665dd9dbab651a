package com.wellato.sd.entity.meta;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One service or resource entry of a package Meta.json (intSvcs, orchSvcs, objectSvcs, ...).
 * It is read through its fields and written either through its fields or through its getters,
 * so every field has a getter; keys other than name, version and etag are kept as read, so a
 * rewritten Meta.json loses nothing.
 */
public class ResourceZipMeta {

	private String name;
	private String version;
	private String etag;

	@JsonIgnore
	private Map<String, Object> otherFields = new LinkedHashMap<String, Object>();

	public ResourceZipMeta() {
	}

	public ResourceZipMeta(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	@JsonAnySetter
	private void setOtherField(String key, Object value) {
		otherFields.put(key, value);
	}

	@JsonAnyGetter
	private Map<String, Object> getOtherFields() {
		return otherFields;
	}
}
