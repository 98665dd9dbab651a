package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;

/**
 * Represents a status in the build launch cycle
 */
enum BuildStatus {
	NOT_STARTED, IN_PROGRESS, SUCCESS, FAILED, UNSTABLE, CANCELLED;

	/**
	 * Converts a status string to corresponding enum
	 * 
	 * @param status
	 *            the status string to convert
	 * @return the status enum if valid status string is passed
	 * @throws MobileFabricException
	 *             for invalid values
	 */
	public static BuildStatus fromString(String status) throws MobileFabricException {

		try {
			// valueOf is case-sensitive, so null, lowercase or unknown strings all become
			// MobileFabricException.
			return BuildStatus.valueOf(status);
		} catch (Exception e) {
			throw new MobileFabricException("Invalid build status found");
		}
	}
}
