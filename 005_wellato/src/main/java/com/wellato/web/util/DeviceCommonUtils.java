package com.wellato.web.util;

import com.wellato.web.device.DeviceIdentifierHeaderCapabilities;
import com.wellato.web.device.GenericDeviceFamilies;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads what the device detection needs from a request.
 */
public final class DeviceCommonUtils {

	private DeviceCommonUtils() {
	}

	/**
	 * @return the User-Agent header, or "" when the request has none
	 */
	public static String getDeviceUserAgent(final HttpServletRequest request) {
		return StringUtils.defaultString(request.getHeader("User-Agent"));
	}

	public static DeviceIdentifierHeaderCapabilities buildCapabilitesFromRequest(final HttpServletRequest request) {
		final DeviceIdentifierHeaderCapabilities capabilities = new DeviceIdentifierHeaderCapabilities();
		capabilities.setUserAgent(getDeviceUserAgent(request));
		return capabilities;
	}

	/**
	 * @return whether the user agent names one of the generic device families (phones and tablets)
	 *         of the device detection rules
	 */
	public static boolean isMobileDevice(final DeviceIdentifierHeaderCapabilities capabilities) {
		final GenericDeviceFamilies genericDeviceFamilies = WAPDeviceDetectionUtility.getDeviceDetection()
				.getGenericDeviceFamilies();
		genericDeviceFamilies.getNames();
		final String userAgent = capabilities.getUserAgent().toLowerCase();
		return genericDeviceFamilies.getGenericDeviceFamiliesList().stream().anyMatch(userAgent::contains);
	}
}
