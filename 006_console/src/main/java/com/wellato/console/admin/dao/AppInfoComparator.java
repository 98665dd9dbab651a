/*
 * Orders AppInfo objects by the bean property that sortField names, ascending or descending, so
 * lists can be sorted in memory.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppInfo;

import java.util.Comparator;

import org.springframework.beans.support.PropertyComparator;

public class AppInfoComparator implements Comparator<AppInfo> {

	private final String sortField;
	private final Boolean isSortingOrderAsc;

	public AppInfoComparator(String sortField, Boolean sortOrder) {
		this.sortField = sortField;
		this.isSortingOrderAsc = sortOrder;
	}

	@Override
	public int compare(AppInfo appInfo1, AppInfo appInfo2) {
		// Sorts by the AppInfo property that sortField names, as the query's order by does.
		int compareResult = new PropertyComparator<AppInfo>(sortField, false, true).compare(appInfo1, appInfo2);
		// The comparison is case-sensitive and ascending. For descending order a nonzero result is
		// negated, so 1 becomes -1, while equal items stay at 0.
		return (!isSortingOrderAsc && compareResult != 0) ? -compareResult : compareResult;
	}

}
