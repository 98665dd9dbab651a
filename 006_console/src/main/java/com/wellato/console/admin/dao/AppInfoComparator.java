package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppInfo;

import java.util.Comparator;

public class AppInfoComparator implements Comparator<AppInfo> {

	private final String sortField;
	private final Boolean isSortingOrderAsc;

	/**
	 * sortOrder must not be null, because compare unboxes it on every call.
	 */
	public AppInfoComparator(String sortField, Boolean sortOrder) {
		this.sortField = sortField;
		this.isSortingOrderAsc = sortOrder;
	}

	@Override
	public int compare(AppInfo appInfo1, AppInfo appInfo2) {
		// Sorts by service type only when sortField is "serviceType" in any case; any other value
		// sorts by app name.
		int compareResult = "serviceType".equalsIgnoreCase(sortField) ? appInfo1.getServiceType()
				.compareTo(appInfo2.getServiceType())
				: appInfo1.getAppName().compareTo(appInfo2.getAppName());
		// Descending order negates only unequal results, so equal entries still compare as 0.
		return (!isSortingOrderAsc && compareResult != 0) ? -compareResult : compareResult;
	}

}
