/*
 * Moves table data between a MySQL schema and per-table files whose layout is set by a
 * DataFormatter, and reports row counts per table. Import opens one connection with auto-commit
 * and foreign key checks off, loads each file into the table named after it with batched REPLACE
 * statements typed from the column metadata, and commits once after all files, so one failing file
 * rolls back the whole import. Export lists the schema's base tables except schema_version and has
 * the formatter write a SELECT * of each table into a directory named after the schema. The status
 * method counts the rows of every such table in one UNION ALL query.
 */
package com.wellato.console.storage.data;

import com.wellato.console.admin.bulkimport.ObjectDataStatus;
import com.wellato.console.admin.bulkimport.ServiceDataStatus;
import com.wellato.console.utilities.FileUtils;
import com.wellato.middleware.common.Closer;
import com.wellato.middleware.db.DatabaseHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.DateUtils;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class MySQLDataImportExporter implements DataImportExporter {

	private static final Logger LOGGER = Logger.getLogger(MySQLDataImportExporter.class);
	
	private static final String CREATED_DATE_TIME = "CreatedDateTime";
	
	private static final String LAST_UPDATED_DATE_TIME = "LastUpdatedDateTime";
	
	private static final String COUNT_QUERY = "select %s tablename, count(1) count from %s";
	
	private static final String UNION_ALL = "\r\n UNION ALL \r\n";
	
	private static final String COUNT = "count";
	
	private static final String TABLENAME = "tablename";
	
	private DatabaseHelper dbHelper;

	/**
	 * Package-private, so instances are created only from within this package; the helper supplies
	 * every connection this class opens.
	 */
	MySQLDataImportExporter(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public void importData(File[] files, String dbName, DataFormatter formater) throws Exception {

		Connection con = null;
		try {
			con = openConnection( true);
			for (File file : files) {
				insertDataIntoTable(file, con, dbName, formater);
			}
			// The only commit of the import; insertDataIntoTable rolls back and throws when its
			// own file fails, so this line is reached only when every file has loaded.
			con.commit();
		} finally {
			Closer.closeQuietly(con);
		}
	}

	@Override
	public void exportData(String dbName, DataFormatter formater) throws Exception {

		Connection con = null;
		try {
			// The output directory is named after the schema, and each table becomes one file in
			// it.
			File outputDirectory = FileUtils.createDirectory(dbName);
			con = openConnection(false);
			List<String> listOfTables = getListOfTables(con, dbName);
			if (listOfTables != null) {
				for (String tableName : listOfTables) {
					exportDataFromTableToFile(con, dbName, tableName, outputDirectory, formater);
				}
			}
		} finally {
			Closer.closeQuietly(con);
		}
	}

	private void insertDataIntoTable( File fileName, Connection con, String dbName, DataFormatter formater) throws Exception {

		DataReader dataReader = formater.getDataReader(fileName);
		if (dataReader != null) {
			List<String> header;
			String tableName;
			// The first record holds the column names, and the table name is the file name up to
			// the formatter's extension, so with the extension ".csv" the file "orders.csv" loads
			// into table "orders". A file name without the extension makes substring throw, so the
			// reader is closed here before rethrowing, because the later finally block is not yet
			// in force.
			try {
				header = dataReader.readData(); // first line is header.
				String fn = fileName.getName();
				tableName = fn.substring(0, fn.indexOf(formater.getFileExtention()));
			} catch (Exception e) {
				Closer.closeAllQuietly(dataReader);
				throw e;
			}

			PreparedStatement ps = null;
			ResultSet columnMetaData = null;
			try {

				DatabaseMetaData metaData = con.getMetaData();
				columnMetaData = metaData.getColumns(dbName, null, tableName, null);
				
				int batchSize = 1000;
				int count = 0;
				 // Fails before any insert if the table has no columns in the schema, or if the
				 // header names a column that the table lacks.
				 Map<String, Integer> columnDataTypeMap = checkHeaderDataMatchedWithColumnMetaData(tableName, header, columnMetaData);

				LOGGER.D().debugLog(Logger.T, "Inserting data into table: {}", dbName);

				String query = prepareSQLQuery(dbName, tableName, header);
				ps = con.prepareStatement(query);
				List<String> rowdata = null;

				// Each value is bound by its position to the column named at the same position in
				// the header, using that column's JDBC type. Rows go out in batches of 1000 and
				// the call after the loop sends the rest, so 2500 rows run as batches of 1000,
				// 1000 and 500.
				while ((rowdata = dataReader.readData()) != null) {

					int index = 1;
					ps.clearParameters();

					for (String value : rowdata) {

						setValueToPS(ps, columnDataTypeMap.get(header.get(index - 1)), value, index);
						index++;
					}
					ps.addBatch();
					count++;
                    if (count % batchSize == 0) {
                        ps.executeBatch();
                        }
		        }
				ps.executeBatch();
			} catch (Exception e) {
				// Auto-commit is off, so this undoes every row sent on the connection, including
				// rows from files loaded before this one.
				con.rollback();

				LOGGER.E().errorLog(Logger.T, "Error occurred while loading data from file : {} to table : {}", fileName, tableName, e);
				throw new Exception("Error Occurred while processing Object " +tableName +" Data: \n" +e.getMessage() );
			} finally {
				Closer.closeAllQuietly(ps, columnMetaData, dataReader);
			}
		}
	}
	/**
	 * Reads the table's column names and java.sql.Types codes from the metadata cursor, then
	 * checks that each header name is one of them. Table columns that are absent from the header
	 * are allowed. Names are compared case-sensitively through List.contains.
	 */
	private Map<String, Integer> checkHeaderDataMatchedWithColumnMetaData(String tableName, List<String> header, ResultSet columns) throws SQLException, Exception {
 		Map<String, Integer> columnType=new HashMap<>();
		List<String> columnNamesFromDB = new ArrayList<>();
 		boolean isColumnMetaExists = columns.next();
		if(!isColumnMetaExists) {
			throw new Exception("Object not found with name :"+ tableName);
		}
		while(isColumnMetaExists) {
			String colName = columns.getString("COLUMN_NAME");
			int colType = columns.getInt("DATA_TYPE");
			columnNamesFromDB.add(colName);
			columnType.put(colName, colType);
			isColumnMetaExists = columns.next();
		}
		for (String col : header) {
			if(!columnNamesFromDB.contains(col)) {
				throw new Exception("Column names are mismatched in csv and object: "+ tableName);
			}
		}
		return columnType; 
	}

	/**
	 * Builds a MySQL REPLACE, which deletes any existing row with the same primary or unique key
	 * before inserting, so importing a file again overwrites those rows instead of failing on
	 * duplicates. For the header [Id, CreatedDateTime] in schema s and table t it yields REPLACE
	 * INTO `s`.`t`(`Id`,`CreatedDateTime`) VALUES(?,IFNULL(?,CURRENT_TIMESTAMP(3))).
	 */
	private String prepareSQLQuery(String dbName, String tableName, List<String> header) {

		String placeholders = preparePlaceHolders(header);

		final String parseFieldName = "\\$\\{keys\\}";
		final String parseFieldValue = "\\$\\{values\\}";
		final String parseTableName = "\\$\\{table\\}";

		String sqlQuery = "REPLACE INTO `" + dbName + "`." + "${table}(${keys}) VALUES(${values})";

		sqlQuery = sqlQuery.replaceFirst(parseTableName, "`" + tableName + "`");
		sqlQuery = sqlQuery.replaceFirst(parseFieldName, "`" + StringUtils.join(header, "`,`") + "`");
		sqlQuery = sqlQuery.replaceFirst(parseFieldValue, placeholders);
		return sqlQuery;

	}

	/**
	 * The two timestamp columns get IFNULL, so an empty value, which is bound as NULL, falls back
	 * to the current time with millisecond precision. The trailing comma is cut off at the end,
	 * and an empty header makes that substring call throw.
	 */
	private String preparePlaceHolders(List<String> header) {
		StringBuilder placeHolders = new StringBuilder();
		for (String headerName : header) {
			if(CREATED_DATE_TIME.equals(headerName) || LAST_UPDATED_DATE_TIME.equals(headerName)) {
				placeHolders.append("IFNULL(?,CURRENT_TIMESTAMP(3)),");
			} else {
				placeHolders.append("?,");
			}
		}

		return placeHolders.substring(0, placeHolders.length() - 1);
	}

	
	/**
	 * With the flag set, auto-commit is turned off and the session's foreign key checks are
	 * disabled, so files can load in any order, even when rows refer to tables not yet loaded.
	 */
	private Connection openConnection(boolean isAutoCommitAndFKDisableRequired) throws SQLException, Exception {
		Connection con = dbHelper.getDatabaseConnection();
		if (isAutoCommitAndFKDisableRequired) {
			con.setAutoCommit(false);
			try (Statement fkStatement = con.createStatement()) {
				fkStatement.execute("SET FOREIGN_KEY_CHECKS=0");
			}
		}

		return con;
	}

	/**
	 * Returns only the base tables of the catalog and leaves out schema_version. The list is never
	 * null but may be empty.
	 */
	private List<String> getListOfTables(Connection con, String schemaName) throws SQLException {

		Statement staement = null;
		ResultSet resultset = null;

		try {

			List<String> tableList = new ArrayList<>();
			DatabaseMetaData metaData = con.getMetaData();
			String[] types = {"TABLE"};
			resultset = metaData.getTables(schemaName, null, null, types);
			while(resultset.next()){
				String tableName = resultset.getString("TABLE_NAME");
				if(!"schema_version".equals(tableName)){
				tableList.add(tableName);
				}			
			}
		return tableList;
		} finally {
			Closer.closeAllQuietly(resultset,staement);
		}
	}

	/**
	 * The second argument is the full SQL text, as built by getSelectQuery.
	 */
	private ResultSet getResultSetForQuery(Statement statement, String tableName) throws SQLException {
		return statement.executeQuery(tableName);
	}

	private String getSelectQuery(String dbName, String tableName) throws SQLException {
		String query = "SELECT * FROM `" + dbName + "`.`" + tableName + "`";
		return query;
	}

	private void exportDataFromTableToFile(Connection con, String dbName, String tableName, File f,
			DataFormatter formater) throws Exception {

		LOGGER.D().debugLog(Logger.T, "Exporting data for table : {}", tableName);
		Statement statement = null;
		ResultSet resultSet = null;

		try {
			// Each table becomes <directory>/<table><extension>, and the formatter reads the whole
			// result set and writes it to that path.
			String fileName = f.getPath() + "/" + tableName + formater.getFileExtention();
			statement = con.createStatement();

			resultSet = getResultSetForQuery(statement, getSelectQuery(dbName, tableName));
			formater.writeToFile(fileName, resultSet);

		} catch (SQLException e) {
			LOGGER.E().errorLog(Logger.T, "Error occurred while exporting data of : {}", tableName);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			// Only SQL errors are logged and wrapped here; failures raised by writeToFile pass
			// through unchanged.
			throw new Exception(e);
		} finally {
			Closer.closeAllQuietly(resultSet, statement);
		}

	}

		private void setValueToPS(PreparedStatement ps, int dataType, String value, int index) throws SQLException, ParseException {
	
		// An empty or null value becomes SQL NULL of the column's type, so empty timestamp fields
		// reach the IFNULL defaults.
		if (StringUtils.isEmpty(value)) {
			ps.setNull(index, dataType);
			return;
		}
		switch (dataType) {
		
		case Types.BIT:
			// "1" and "true" (as the export writes it) are true.
			ps.setBoolean(index, "1".equals(value) || Boolean.parseBoolean(value));
			break;
			
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			// Text that is not a number throws NumberFormatException, which aborts the whole
			// import through the caller's rollback.
			ps.setInt(index, Integer.valueOf(value));
			break;
			
		case Types.NUMERIC:
		case Types.DECIMAL:
			ps.setBigDecimal(index, new BigDecimal(value));
			break;

		case Types.FLOAT:
			ps.setFloat(index, Float.valueOf(value));
				break;
			
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			ps.setTimestamp(index, parseTimestamp(value));
			break;
			
		// BIGINT, DOUBLE, text and all other types are passed as strings for the driver to
		// convert.
		default:
			ps.setString(index, value);
			break;

		}
	}
		/**
		 * Counts the rows of each table in one query and sets hasData when any table has at least
		 * one row. With no tables, the status carries no objects and hasData stays false.
		 */
		@Override
		public ServiceDataStatus getStorageServiceDataStatus(String serviceName, String schemaName) throws Exception {
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet resultSet = null;
			try {
				con = dbHelper.getDatabaseConnection();
				
				List<String> tableNames = getListOfTables(con, schemaName);
				boolean hasData = false;
				ServiceDataStatus serviceDataStatus = new ServiceDataStatus();
				if(tableNames.size()>0) {
					String query = getCountUnionQuery(tableNames,schemaName);
					ps = con.prepareStatement(query);
					resultSet = ps.executeQuery();
					while(resultSet.next()) {
						ObjectDataStatus ods = new ObjectDataStatus();
						ods.setObjectName(resultSet.getString(TABLENAME));
						int count = resultSet.getInt(COUNT);
						ods.setNumOfRecords(count);
						if(!hasData && count>0) {
							hasData=true;
						}
						serviceDataStatus.addObjectDataStatus(ods);
					}	
				}
				serviceDataStatus.setServiceName(serviceName);
				serviceDataStatus.setHasData(hasData);
				return serviceDataStatus;
			} finally {
				Closer.closeAllQuietly(resultSet,ps,con);
			}
		}
		
		/**
		 * Drops one leading apostrophe, then tries the pattern dd-MMM-yyyy HH:mm:ss in the default
		 * locale, and if that fails tries the format from DateUtils. A ParseException from the
		 * second attempt reaches the caller. DATE and TIME columns are bound as timestamps as
		 * well.
		 */
		private Timestamp parseTimestamp(String value) throws ParseException {
			
			if (value.startsWith("'")) {
				value = value.substring(1);
			}
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss"); 
				Date date = sdf.parse(value);
				return new java.sql.Timestamp(date.getTime());		
			} catch(ParseException e) {
				//retry
			}
			SimpleDateFormat sdf =DateUtils.getDateFormatWithoutTimezone();
			 
			 Date date = sdf.parse(value);
			return new java.sql.Timestamp(date.getTime());

		}
		
		/**
		 * For tables a and b in schema s it yields select 'a' tablename, count(1) count from
		 * `s`.`a`, then a UNION ALL line, then the same select for b. The aliases match the
		 * TABLENAME and COUNT constants that the status method reads back.
		 */
		private String getCountUnionQuery(List<String> tableNames, String schemaName) {

			return tableNames.stream()
					.map(tableName -> String.format(COUNT_QUERY, "'" +tableName+"'", "`" +schemaName+"`.`" +tableName+"`"))
					.collect(Collectors.joining(UNION_ALL));
		}
	 
}
