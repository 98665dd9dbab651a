/*
 * Immutable record of one jar's group id, name and version; all three fields are final and are set
 * only by the constructor.
 */
package com.wellato.console.admin.ui.bean;

public class JarData {
	private final String groupId;
	private final String jarName;
	private final String version;

	public JarData(String groupId, String jarName, String version) {
		this.groupId = groupId;
		this.jarName = jarName;
		this.version = version;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getJarName() {
		return jarName;
	}

	public String getVersion() {
		return version;
	}

}
