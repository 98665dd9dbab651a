/*
 * Checks a whitespace-separated cron expression and normalizes its seconds field. Expressions that
 * would fire too often are rejected. Only the minutes field is inspected.
 */
package com.wellato.console.utilities;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;

import java.util.Arrays;

public final class CronUtils {

	private static final Logger LOGGER = Logger.getLogger(CronUtils.class);

	private static final int ALLOWED_MINIMUM_GAP = 5;

	private static final String EVERY = "*";

	private static final String RANGE_OPERATOR = "-";

	private static final String MULTIPLE = ",";

	private static final String INCREMENT_OPERATOR = "/";

	private static final String NO_SECONDS_PRECISION = "0";

	private CronUtils() {
		super();
	}

	/**
	 * Expects seconds as the first field and minutes as the second. Fewer than two fields causes
	 * an index error. The seconds field is always forced to "0", so "30 0,10 * * ?" becomes "0
	 * 0,10 * * ?". A minutes field with "*", "-", a comma list whose neighbours are under 5 apart,
	 * or a step under 5 is reported as NOT_SUPPORTED_CRON_EXPRESSION.
	 */
	public static String validateAndModifyCronExpression(String cronExpression) throws MobileFabricRuntimeException {
		String[] cronSplitArr = cronExpression.trim().split("\\s+");
		cronSplitArr[0] = NO_SECONDS_PRECISION;
		String minutesCron = cronSplitArr[1];
		if (isEveryMinute(minutesCron) || isRangeOperation(minutesCron) || isMinutesGapLessThanMinimum(minutesCron)
				|| isIncrementGapBelowMinimum(minutesCron)) {
			FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.NOT_SUPPORTED_CRON_EXPRESSION,
					null);
		}
		String newCronExpression = String.join(" ", cronSplitArr);
		LOGGER.D().debugLog(Logger.T, "Converted expression: " + cronExpression + "to: " + newCronExpression);
		return newCronExpression;
	}

	private static boolean isEveryMinute(String minutesCron) {
		return minutesCron.contains(EVERY);
	}

	private static boolean isRangeOperation(String minutesCron) {
		return minutesCron.contains(RANGE_OPERATOR);
	}

	private static boolean isMinutesGapLessThanMinimum(String minutesCron) {
		if (minutesCron.contains(MULTIPLE)) {
			// Every list item must parse as an integer, or a NumberFormatException is thrown.
			// Sorting makes order irrelevant: "20,0,3" gives [0,3,20], which fails on the gap 3-0.
			int[] allMinutes = Arrays.stream(minutesCron.split(MULTIPLE)).mapToInt(Integer::parseInt).toArray();
			Arrays.sort(allMinutes);
			for (int x = 0; x < allMinutes.length - 1; x++) {
				if (allMinutes[x + 1] - allMinutes[x] < ALLOWED_MINIMUM_GAP) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isIncrementGapBelowMinimum(String minutesCron) {
		// Reads the number after the first "/", so "0/10" passes and "0/3" is rejected.
		return minutesCron.contains(INCREMENT_OPERATOR)
				&& Integer.parseInt(minutesCron.split(INCREMENT_OPERATOR)[1]) < ALLOWED_MINIMUM_GAP;
	}

}
