/*
 * Reads and clears device trace logs kept across nine numbered pairs of request and response
 * tables. Paging and export both turn a filter map into one WHERE condition plus a map of named
 * parameters (buildCriteria). They then repeat a per-table SELECT for suffixes 1 to 9 joined by
 * UNION ALL, bind the parameters and map the aliased columns onto beans. A separate count query
 * wraps the same union to give the page total. Payload reads target one table by numeric suffix,
 * and clearing truncates only names that match the known trace tables.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.ui.bean.ExportTraceLogData;
import com.wellato.console.admin.ui.bean.TraceLogData;
import com.wellato.console.common.Page;
import com.wellato.console.metrics.reports.ReportsUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.DBUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.IntegerType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository("traceLogDao")
public class TraceLogDAO {
    
    private static final Logger LOGGER= Logger.getLogger(TraceLogDAO.class);

    private static final String CONDITION_AND = " AND ";
    
    private static final String CONDITION_WHERE = " WHERE ";
    
    private static final String UNION_ALL="\n UNION ALL \n";
    
    /**
     * Sorts by the select alias rather than a table column, so the ordering applies to the whole
     * union, newest requests first.
     */
    private static final String ORDER_BY_CLAUSE=" ORDER BY "+TraceDataColumnAlias.deviceRequestTimeStamp.name() +" desc";
    
    /**
     * Number of numbered request/response table pairs; both union building and the table-name
     * check loop from 1 to this value.
     */
    private static final int NO_OF_TABLES=9;
    
	/**
	 * Every query in this class runs on the session returned by this factory's getCurrentSession.
	 */
	@Autowired
    @Qualifier("tenantSessionFactory")
    private SessionFactory sessionFactory;

	public Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}

	
	/**
	 * Returns one page of trace rows plus the total match count. Both queries are built from the
	 * same condition and parameters, so the total agrees with the rows. Pages are 1-based: page 3
	 * with rows 20 skips 40 rows and returns at most 20.
	 */
	public Page<TraceLogData> getTraceLogs(int page, int rows, boolean showErrorsFlag, Map<String, String> filters)
	        throws ParseException {
		Page<TraceLogData> traceLogsPage = new Page<TraceLogData>();   
		 Map<String,String> appliedfilters=new HashMap<>();
		 String filter= buildCriteria(showErrorsFlag, filters, appliedfilters);
		 // Retrieve trace data        
        StringBuilder unionQueryForTraceData = isErrorOrWithRespDate(appliedfilters,showErrorsFlag)? prepareUnionQueryString(filter, TraceLogQueries.TRACE_DATA_QUERY_FOR_ERROR_OR_RESP_DATE.getQuery()) : prepareUnionQueryString(filter, TraceLogQueries.TRACE_DATA_QUERY.getQuery());
        NativeQuery<?> tracelogData = prepareSQLQueryForTraceData(unionQueryForTraceData,appliedfilters,false);

		//Count Result Query to get total records
        StringBuilder unionQueryForTraceDataCount = isErrorOrWithRespDate(appliedfilters,showErrorsFlag)? prepareUnionQueryString(filter, TraceLogQueries.TRACE_COUNT_QUERY_FOR_ERROR_OR_RESP_DATE.getQuery()) : prepareUnionQueryString(filter, TraceLogQueries.TRACE_COUNT_QUERY.getQuery());
		NativeQuery<?> traceLogDataCount = prepareCountSQLQueryForTraceData(unionQueryForTraceDataCount,appliedfilters);
	
		traceLogDataCount.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		// Casting to Number accepts whichever numeric type the driver returns for the count.
		traceLogsPage.setTotal(((Number) traceLogDataCount.uniqueResult()).intValue());
        
        tracelogData.setMaxResults(rows);
        tracelogData.setFirstResult(rows * (page - 1));
		// aliasToBean sets the bean properties whose names match the scalar aliases registered in
		// prepareSQLQueryForTraceData.
		tracelogData.setResultTransformer(Transformers.aliasToBean(TraceLogData.class));
		
		List<TraceLogData> result=AbstractDAO.listAs(tracelogData);
		traceLogsPage.setRows(result);
        return traceLogsPage;
	}
	
	/**
	 * Uses the same filtering and paging as getTraceLogs but with the export select lists (trace
	 * columns plus ExportTraceDataColumnAlias columns, no tableId), and runs no count query.
	 */
	public List<ExportTraceLogData> exportTraceLogs(int page, int rows, Boolean showErrorsFlag,
	        Map<String, String> filters) {
	    
	    Map<String,String> appliedfilters=new HashMap<>();
        String filter= buildCriteria(showErrorsFlag, filters, appliedfilters);
        StringBuilder unionQueryForTraceData =  isErrorOrWithRespDate(appliedfilters,showErrorsFlag)? prepareUnionQueryString(filter, TraceLogQueries.EXPORT_TRACE_DATA_QUERY_FOR_ERROR_OR_RESP_DATE.getQuery()) : prepareUnionQueryString(filter, TraceLogQueries.EXPORT_TRACE_DATA_QUERY.getQuery());
        NativeQuery<?> tracelogData = prepareSQLQueryForTraceData(unionQueryForTraceData,appliedfilters,true);
        
        tracelogData.setMaxResults(rows);
        tracelogData.setFirstResult(rows * (page - 1));
        tracelogData.setResultTransformer(Transformers.aliasToBean(ExportTraceLogData.class));

        List<ExportTraceLogData> tracelogDatalist= AbstractDAO.listAs(tracelogData);

        return tracelogDatalist;
	}
	
	  /**
	   * Builds the condition text (without the WHERE keyword) and records, under each enum name,
	   * the value to bind. Blank values are skipped, and timestamps become >= and <= bounds. Every
	   * other key must be a TraceDataColumnAlias constant name, or valueOf throws
	   * IllegalArgumentException, and becomes a case-insensitive LIKE. Example: {appId: "ab"} with
	   * errors on gives "res.opstatus>:opStatus AND lower(req.app_id) like lower(:appId)".
	   */
	  public String buildCriteria(boolean showErrorsFlag, Map<String, String> filters,
	            Map<String, String> appliedfilers) {
	        StringBuilder criteria = new StringBuilder();
	        showOnlyErrorTrace(showErrorsFlag, appliedfilers, criteria);         
	        Set<String> keys=  filters.keySet();
	        for (String key:keys) {
	            String value= filters.get(key);
	            if (StringUtils.isNotBlank(value)) {
	               // AND goes only between conditions, including before a timestamp bound that
	               // isNotDateColumn appends.
	               if (criteria.length()>0) {
	                   criteria.append(CONDITION_AND);
	                }
	               if (isNotDateColumn(criteria, key, value, appliedfilers)) {
	                   criteria.append("lower("+TraceDataColumnAlias.valueOf(key).getColumnName()+")"+" like" + " lower(:"+key+")");
	                   appliedfilers.put(key, value); 
	               }
	            }
	        }
	        return criteria.toString();
	    }
	
	/**
	 * Parses filter timestamps with pattern yyyy-MM-dd HH:mm:ss Z, so the values are expected to
	 * end with a zone offset.
	 */
	public Date getDate(String dateStr) {
		return ReportsUtil.getDate(dateStr, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z"));
	}
	
	
	/**
	 * Returns the payload stream for one request id from request table number tableId, or null
	 * when tableId is not all digits.
	 */
	public InputStream getCompressedReqPayload(String requestId,String tableId) throws SQLException {
	    // the table id is spliced into the SQL text, so only numeric suffixes are accepted
	    if (!StringUtils.isNumeric(tableId)) {
	        return null;
	    }
	    NativeQuery<?> requestPayloadQuery= getCurrentSession().createNativeQuery(String.format(TraceLogQueries.REQUEST_PAYLOAD_QUERY.getQuery(), tableId));      
	    requestPayloadQuery.setParameter("request_id", requestId);
	    return getStreamFromResult(requestPayloadQuery);
	}
	
	/**
	 * Response-side counterpart of getCompressedReqPayload, reading the numbered response table.
	 */
	public InputStream getCompressedResPayload(String requestId, String tableId) throws SQLException {
	    // the table id is spliced into the SQL text, so only numeric suffixes are accepted
	    if (!StringUtils.isNumeric(tableId)) {
	        return null;
	    }
	    NativeQuery<?> responsePayloadQuery= getCurrentSession().createNativeQuery(String.format(TraceLogQueries.RESPONSE_PAYLOAD_QUERY.getQuery(), tableId));      
	    responsePayloadQuery.setParameter("request_id", requestId);
	    return getStreamFromResult(responsePayloadQuery);  
	}
	
	/**
	 * Truncates each listed table and returns 0 if every name was accepted, or -1 if any was
	 * rejected or logged as failed. A rejected name is logged and skipped, and the loop continues
	 * with the rest.
	 */
	public int clearTraceLogs(List<String> selectedTableNames) {
	    boolean isDeleteSuccess = true;
		getTruncateTableSQL("");
		boolean isDB2 = DBUtils.isDB2();
		for (String tableName : selectedTableNames) {
			// Only the known numbered trace table names may reach the TRUNCATE text, because the
			// name is concatenated into the SQL.
			if (!isTraceTable(tableName)) {
			    LOGGER.E().errorLog(Logger.T, "Exception occurred while truncating : {}", new Object [] { tableName });
				isDeleteSuccess = false;
				continue;
			}
			if (getCurrentSession().createNativeQuery(getTruncateTableSQL(tableName)).executeUpdate() < -1) {
			    LOGGER.E().errorLog(Logger.T, "Exception occurred while truncating : {}", new Object [] { tableName });
				isDeleteSuccess = false;
			}
			// On DB2 a commit is issued after each truncate.
			if (isDB2) {
				getCurrentSession().createNativeQuery("commit").executeUpdate();
			}
		}
		return isDeleteSuccess ? 0 : -1;
	}
	
	 /**
	  * When errors are requested, this adds the first condition, opStatus greater than 0, with "0"
	  * bound as given rather than wrapped in wildcards.
	  */
	 private void showOnlyErrorTrace(boolean showErrorsFlag, Map<String, String> appliedfilers, StringBuilder criteria) {
	        if (showErrorsFlag) {
	            criteria.append(TraceDataColumnAlias.opStatus.getColumnName() +">:"+TraceDataColumnAlias.opStatus.name());
	            appliedfilers.put(TraceDataColumnAlias.opStatus.name(), "0");
	        }
	    }
	 
	 /**
	  * Returns false after handling a timestamp key (matched ignoring case) and appending its
	  * bound, so the caller adds a LIKE only for other keys. The parameter is stored under the
	  * exact enum name, which prepareQueryAndreplaceNamedParameterValues compares
	  * case-sensitively.
	  */
	 private boolean isNotDateColumn(StringBuilder criteria, String key, String value,
	            Map<String, String> appliedfilers) {
	        if (TraceDataColumnAlias.deviceRequestTimeStamp.name().equalsIgnoreCase(key)) {
	            criteria.append(TraceDataColumnAlias.deviceRequestTimeStamp.getColumnName() +">=:"+TraceDataColumnAlias.deviceRequestTimeStamp.name());
	            appliedfilers.put(TraceDataColumnAlias.deviceRequestTimeStamp.name(), value);
	            return false;
	        }else if (TraceDataColumnAlias.deviceResponseTimeStamp.name().equalsIgnoreCase(key)) {
	            criteria.append(TraceDataColumnAlias.deviceResponseTimeStamp.getColumnName() +"<=:"+TraceDataColumnAlias.deviceResponseTimeStamp.name());
                appliedfilers.put(TraceDataColumnAlias.deviceResponseTimeStamp.name(), value);
                return false;
            }
	        return true;
	    }
	 
	   /**
	    * Formats dataQuery once per suffix 1 to 9, passing the suffix for every %d; String.format
	    * ignores surplus arguments when a template has fewer placeholders. The same WHERE is
	    * appended to each branch and UNION ALL goes between branches, giving nine SELECTs and
	    * eight separators.
	    */
	   private StringBuilder prepareUnionQueryString(String condition,String dataQuery) {
	        StringBuilder query=new StringBuilder();
	        for (int i=1;i<=NO_OF_TABLES;i++) {
	            query=query.append(String.format(dataQuery, i,i,i));
	            if (StringUtils.isNotBlank(condition)) {
	                query.append(CONDITION_WHERE+condition);
	            }
	            if(i!=NO_OF_TABLES) {
	               query = query.append(UNION_ALL);
	            }
	         }         
	        return query;
	    }
	   
	   /**
	    * Appends the ordering after the last union branch, mutating the passed builder, then
	    * declares the scalars. The trace aliases are always declared, followed by either the
	    * export aliases or the Integer tableId used by the page view.
	    */
	   private NativeQuery<?> prepareSQLQueryForTraceData(StringBuilder query, Map<String,String> appliedfilers,boolean isTraceDataExport) {
	       query.append(ORDER_BY_CLAUSE);
	       NativeQuery<?> queryTraceData=  prepareQueryAndreplaceNamedParameterValues(appliedfilers,query.toString());
	          addScalarTypeForTraceData(queryTraceData);
	          if(isTraceDataExport) {
	              addScalarTypeForTraceExportData(queryTraceData);
	          }else {
	              queryTraceData.addScalar("tableId",IntegerType.INSTANCE);
	          }
           return queryTraceData;
	   }
    
    /**
     * Declaring each alias with its type fixes the Java type returned per column, for example
     * opStatus as Integer.
     */
    private void addScalarTypeForTraceData(NativeQuery<?> queryTraceData) {
        Stream.of(TraceDataColumnAlias.values()).forEach(columnAliasname->queryTraceData.addScalar(columnAliasname.name(), columnAliasname.getType()));
    }
    
    private void addScalarTypeForTraceExportData(NativeQuery<?> queryTraceData) {
        Stream.of(ExportTraceDataColumnAlias.values()).forEach(columnAliasname->queryTraceData.addScalar(columnAliasname.name(), columnAliasname.getType()));
    }
	   
	 
    /**
     * Wraps the union as a derived table and counts requestId; no ORDER BY is added here.
     */
    private NativeQuery<?> prepareCountSQLQueryForTraceData(StringBuilder query, Map<String,String> appliedfilers) {
        String countquery = String.format(TraceLogQueries.FINAL_COUNT_QUERY.getQuery(), query);
        NativeQuery<?> queryTraceDataCount= prepareQueryAndreplaceNamedParameterValues(appliedfilers,countquery.toString());  
     return queryTraceDataCount;  
    }
    
    /**
     * Binds every applied filter: timestamps as parsed Dates, opStatus as given, and any other
     * value wrapped in % wildcards, so "ab" becomes "%ab%" for the LIKE.
     */
    private NativeQuery<?> prepareQueryAndreplaceNamedParameterValues(Map<String, String> appliedfilers,String query){
        NativeQuery<?> sqlQuery= getCurrentSession().createNativeQuery(query.toString());    
        appliedfilers.forEach((key,value)->{
            if(TraceDataColumnAlias.deviceRequestTimeStamp.name().equals(key) || TraceDataColumnAlias.deviceResponseTimeStamp.name().equals(key)) {
                sqlQuery.setParameter(key, getDate(value));
            }else if(TraceDataColumnAlias.opStatus.name().equals(key)) {
                sqlQuery.setParameter(key, value);
            }else {
                sqlQuery.setParameter(key, "%"+value+"%");
            }
            
        });
        return sqlQuery;
    }
    
    /**
     * Accepts the 18 names server_log_devicerequestdataN and server_log_deviceresponsedataN for N
     * from 1 to 9, ignoring case and surrounding spaces; null is rejected.
     */
    private static boolean isTraceTable(String tableName) {
        if (tableName == null) {
            return false;
        }
        String name = tableName.trim();
        for (int i = 1; i <= NO_OF_TABLES; i++) {
            if (("server_log_devicerequestdata" + i).equalsIgnoreCase(name)
                    || ("server_log_deviceresponsedata" + i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * DBUtils supplies the database-specific form of the TRUNCATE statement.
     */
    private String getTruncateTableSQL(String tableName) {
    	String truncateSQL = "TRUNCATE TABLE " + tableName;
    	return DBUtils.getDbSpecificTruncateSQL(truncateSQL);
    }
    
    private ByteArrayInputStream getByteArrayStream(byte[] payload) {
    	try {
    		return new ByteArrayInputStream(payload);
    	} catch (Exception e) {
    		LOGGER.E().errorLog(Logger.T, "Exception occurred while reading blob", e);
    	}
    	return null;
    }
    
    /**
     * True when errors are shown or a response-timestamp bound is applied; the callers then pick
     * the inner-join query variants.
     */
    private boolean isErrorOrWithRespDate(Map<String,String> appliedfilters,boolean showErrorsFlag) {
        if(showErrorsFlag) {
            return true;
        }else if(appliedfilters.containsKey(TraceDataColumnAlias.deviceResponseTimeStamp.name())) {
            return true;
        }
        return false;  
    }
   
    /**
     * Reads the first row's payload: on Oracle it is a Blob, and on other databases it is a byte
     * array wrapped in a stream. With no rows, get(0) throws IndexOutOfBoundsException.
     */
    private InputStream getStreamFromResult(NativeQuery<?> query) throws SQLException {
        if (DBUtils.isOracle()) {
            return ((Blob)query.list().get(0)).getBinaryStream();
         }else {
           return getByteArrayStream((byte[])query.list().get(0));
         }
    }
    
    
}
