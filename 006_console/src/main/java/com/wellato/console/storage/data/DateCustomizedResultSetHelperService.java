package com.wellato.console.storage.data;

import com.opencsv.ResultSetHelperService;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * ResultSetHelperService that writes timestamps so CSV viewers keep them as text.
 */
public class DateCustomizedResultSetHelperService extends ResultSetHelperService {
	/**
	 * returns a formatted Timestamp as a string
	 */
	@Override
	protected String handleTimestamp(Timestamp timestamp, String timestampFormatString)
	{
		// A null timestamp yields null.
		String retValue = null;
		if (timestamp != null){
			//Converted the timestamp to supported format
			SimpleDateFormat timeFormat = new SimpleDateFormat(timestampFormatString);
			//Added an escape character (') so that CSV viewers can treat it as a string instead of date
			retValue = "'" + timeFormat.format(timestamp);
		}
		return retValue;       
	}

}
