package com.wellato.sd.entity.meta;

import java.io.InputStream;

/**
 * A client binary file of an app zip (the binary, its icon or a screenshot) with the metadata JSON
 * that goes with it.
 */
public class ClientBinaryMeta {

	private String platform;
	private String version;
	private String fileName;
	private String artifactType;
	private String metadataJson;
	private InputStream content;

	public ClientBinaryMeta(String platform, String version, String fileName, String artifactType,
			String metadataJson, InputStream content) {
		this.platform = platform;
		this.version = version;
		this.fileName = fileName;
		this.artifactType = artifactType;
		this.metadataJson = metadataJson;
		this.content = content;
	}
}
