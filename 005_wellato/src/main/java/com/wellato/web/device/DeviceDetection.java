package com.wellato.web.device;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The device detection rules (deviceDetectionLogic.xml): the generic and SPA device family names
 * looked for in a user agent, and the sub-families that hold each family's individual devices.
 */
@XmlRootElement(name = "deviceDetection")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceDetection {

	private GenericDeviceFamilies genericDeviceFamilies;

	private SpaDeviceFamilies spaDeviceFamilies;

	@XmlElement(name = "subDeviceFamily")
	private ArrayList<SubDeviceFamily> subDeviceFamilies = new ArrayList<>();

	public GenericDeviceFamilies getGenericDeviceFamilies() {
		return genericDeviceFamilies;
	}

	public SpaDeviceFamilies getSpaDeviceFamilies() {
		return spaDeviceFamilies;
	}

	public ArrayList<SubDeviceFamily> getSubDeviceFamilies() {
		return subDeviceFamilies;
	}
}
