/*
 * Oracle variant that parses timestamp text with to_date and shifts it with a minute interval. Its
 * insert statements also fill an id column from sequences.
 */
package com.wellato.console.metrics.database;

public class OracleDatabaseQuery extends BaseDatabaseQuery {
	@Override
	public String getTimestampWithTimezone(String tsColumn, int  serverTimezoneOffset) {
		// An offset of -330 produces "+ NUMTODSINTERVAL(-330, 'MINUTE')", which moves the time
		// back five and a half hours.
		return "(to_date(" + tsColumn + ", 'YYYY-MM-DD hh24:mi:ss') + NUMTODSINTERVAL(" +  serverTimezoneOffset + ", 'MINUTE'))";
	}

	/**
	 * Unlike the base statement, id comes from SEQ_service_mapping.nextval, so only five bind
	 * parameters remain.
	 */
	private static final String SERVICE_MAPPING_INSERT_QUERY = "insert into service_mapping(id, aid,serviceid,servicename,menuname,eventname)"
			+ " VALUES (SEQ_service_mapping.nextval, ?,?,?,?,?)";

	private static final String FORM_MAPPING_INSERT_QUERY = "insert into form_mapping(id,aid,formid,formname,menuname,eventname)"
			+ " VALUES (SEQ_form_mapping.nextval, ?,?,?,?,?)";

	@Override
	public String getServiceMappingInsertQuery() {
		return SERVICE_MAPPING_INSERT_QUERY;
	}

	@Override
	public String getFormMappingInsertQuery() {
		return FORM_MAPPING_INSERT_QUERY;

	}
}
