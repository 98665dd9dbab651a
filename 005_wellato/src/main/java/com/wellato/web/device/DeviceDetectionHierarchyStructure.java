package com.wellato.web.device;

/**
 * Where a user agent falls in the device detection rules: its generic family, the individual
 * family it matched, and that device's identifier.
 */
public class DeviceDetectionHierarchyStructure {

	private String genericDeviceFamily;
	private String subDeviceFamily;
	private String individualDeviceFamily;

	public String getGenericDeviceFamily() {
		return genericDeviceFamily;
	}

	public void setGenericDeviceFamily(final String genericDeviceFamily) {
		this.genericDeviceFamily = genericDeviceFamily;
	}

	public String getSubDeviceFamily() {
		return subDeviceFamily;
	}

	public void setSubDeviceFamily(final String subDeviceFamily) {
		this.subDeviceFamily = subDeviceFamily;
	}

	public String getIndividualDeviceFamily() {
		return individualDeviceFamily;
	}

	public void setIndividualDeviceFamily(final String individualDeviceFamily) {
		this.individualDeviceFamily = individualDeviceFamily;
	}
}
