/*
 * Holds the native SQL templates for trace logs. The union templates take three %d values, filled
 * with the same table suffix for the tableId column, the request table and the response table. req
 * and res are the aliases that the TraceDataColumnAlias columns refer to. Select lists are built
 * once at enum initialization from the alias enums, so they stay in step with the scalar mapping.
 * Variants with a plain JOIN keep only requests that have a response, while the others use LEFT
 * JOIN.
 */
package com.wellato.console.admin.dao;

public enum TraceLogQueries {
    
    /**
     * Payload templates take the table suffix through %s as a string.
     */
    REQUEST_PAYLOAD_QUERY("select payload from server_log_devicerequestdata%s where request_id=:request_id"),
    
    RESPONSE_PAYLOAD_QUERY("select payload from server_log_deviceresponsedata%s  where request_id=:request_id"),
    
    TRACE_DATA_QUERY_FOR_ERROR_OR_RESP_DATE("SELECT %d as tableId, " +TraceDataColumnAlias.getAllColumNames()+"    FROM\r\n"+ 
            "        server_log_devicerequestdata%d req\r\n" + 
            "        JOIN server_log_deviceresponsedata%d res ON req.request_id = res.request_id"),
    
    TRACE_DATA_QUERY("SELECT %d as tableId, " +TraceDataColumnAlias.getAllColumNames()+"    FROM\r\n"+ 
            "        server_log_devicerequestdata%d req\r\n" + 
            "        LEFT JOIN server_log_deviceresponsedata%d res ON req.request_id = res.request_id"),
    
    TRACE_COUNT_QUERY("SELECT "+ TraceDataColumnAlias.getRequestIdColumName()+"    FROM\r\n" +
                      "        server_log_devicerequestdata%d req\r\n"),
    
    TRACE_COUNT_QUERY_FOR_ERROR_OR_RESP_DATE("SELECT "+ TraceDataColumnAlias.getRequestIdColumName()+"    FROM\r\n" +
            "        server_log_devicerequestdata%d req\r\n" + 
            "        JOIN server_log_deviceresponsedata%d res ON req.request_id = res.request_id"),
    
    EXPORT_TRACE_DATA_QUERY("SELECT "+ TraceDataColumnAlias.getAllColumNames()+", "+ExportTraceDataColumnAlias.getAllColumNames() +"    FROM\r\n" + 
            "        server_log_devicerequestdata%d req\r\n" + 
            "        LEFT JOIN server_log_deviceresponsedata%d res ON req.request_id = res.request_id"),
    
    EXPORT_TRACE_DATA_QUERY_FOR_ERROR_OR_RESP_DATE("SELECT "+ TraceDataColumnAlias.getAllColumNames()+", "+ExportTraceDataColumnAlias.getAllColumNames() +"    FROM\r\n" + 
            "        server_log_devicerequestdata%d req\r\n" + 
            "        JOIN server_log_deviceresponsedata%d res ON req.request_id = res.request_id"),
    
    /**
     * Counts the requestId alias over a whole union passed in as a derived table.
     */
    FINAL_COUNT_QUERY("SELECT count("+TraceDataColumnAlias.requestId.name()+") FROM (%s)  countquery");
    
	private final String query;

	private TraceLogQueries(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
}
