/*
 * Maps each trace-log bean property to its SQL column and to the Hibernate type used to read it
 * back. Each column is qualified by the req (request) or res (response) table alias. The constant
 * name doubles as the SELECT alias, so getAllColumNames yields the select list that the trace
 * queries embed and that the scalar mapping relies on.
 */
package com.wellato.console.admin.dao;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;

public enum TraceDataColumnAlias {
	requestId("req.request_id",StringType.INSTANCE), appId("req.app_id",StringType.INSTANCE), deviceId("req.device_id",StringType.INSTANCE), sessionId("req.session_id",StringType.INSTANCE),userId(
	        "req.created_by", StringType.INSTANCE), requestMethod("req.request_method",StringType.INSTANCE), deviceRequestTimeStamp(
	                "req.created_date",TimestampType.INSTANCE), deviceResponseTimeStamp("res.created_date", TimestampType.INSTANCE), deviceRequestSize("req.request_size",IntegerType.INSTANCE), deviceResponseSize(
	                        "res.response_size",IntegerType.INSTANCE), opStatus("res.opstatus",IntegerType.INSTANCE);

	private final String columnName;
	
	private final Type type;

	private TraceDataColumnAlias(String columnName, Type type) {
		this.columnName = columnName;		
		this.type=type;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * Joins every constant as "column AS name", separated by comma and newline, in declaration
	 * order. For example, the first entry is "req.request_id AS requestId".
	 */
	public static String getAllColumNames() {
		return String.join(",\n",
		        Arrays.stream(TraceDataColumnAlias.values()).map(ca -> ca.getColumnName() + " AS " + ca).collect(Collectors.toList()));
	}

	public static String getRequestIdColumName() {
		return requestId.getColumnName() + " AS " + requestId.name();
	}

    public Type getType() {
        return type;
    }
}
