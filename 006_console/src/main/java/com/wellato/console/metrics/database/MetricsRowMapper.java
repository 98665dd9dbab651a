/*
 * Spring row mapper that turns one result-set row into a flat JSON object keyed by column label or
 * name. Nulls, numbers, strings, booleans and dates become JSON values, and a date becomes epoch
 * milliseconds.
 */
package com.wellato.console.metrics.database;

import com.google.gson.JsonObject;
import com.wellato.mobilefabric.fendenor.Logger;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

public final class MetricsRowMapper implements RowMapper<JsonObject> {

  private static final Logger LOGGER = Logger.getLogger(MetricsRowMapper.class);
  @Override
  public JsonObject mapRow(ResultSet rs, int rowNum) throws SQLException {
    LOGGER.D().debugLog(Logger.T,"creating rowMap");
    JsonObject jsonObj = new JsonObject();
    ResultSetMetaData rsmd = rs.getMetaData();
    int columnCount = rsmd.getColumnCount();
    // JDBC columns are 1-based, so the loop runs from 1 through columnCount inclusive.
    for (int index = 1; index <= columnCount; index++) {
      // JdbcUtils prefers the column label, so a SQL alias such as "count(*) AS hits" yields the
      // key "hits".
      String column = JdbcUtils.lookupColumnName(rsmd, index);
      Object value = rs.getObject(index);
      if (value == null) {
        LOGGER.I().infoLog(Logger.T,"No value returned for the column [{}] from the database, showing empty in UI",column);
        // A null is written as an empty string rather than JSON null, so the UI shows a blank
        // cell.
        jsonObj.addProperty(column, "");
      } else if (value instanceof Integer) {
        jsonObj.addProperty(column, (Number) value);
      } else if (value instanceof String) {
        jsonObj.addProperty(column, (String) value);
      } else if (value instanceof Boolean) {
        jsonObj.addProperty(column, (Boolean) value);
      } else if (value instanceof Date) {
        // This branch also catches java.sql.Timestamp and java.sql.Date, which extend Date. They
        // are sent as milliseconds since the epoch, not formatted text.
        jsonObj.addProperty(column, ((Date) value).getTime());
      } else if (value instanceof Long) {
        jsonObj.addProperty(column, (Long) value);
      } else if (value instanceof Double) {
        jsonObj.addProperty(column, (Double) value);
      } else if (value instanceof Float) {
        jsonObj.addProperty(column, (Float) value);
      } else if (value instanceof BigDecimal) {
        jsonObj.addProperty(column, (BigDecimal)value);
      } else if (value instanceof Byte) {
        jsonObj.addProperty(column, (Byte)value);
      } else {
        // Any other type, for example Short or byte[], aborts mapping of the whole query with this
        // exception.
        throw new IllegalArgumentException("Unmappable object type : " + value.getClass());
      }
    }
    LOGGER.D().debugLog(Logger.T,"Row Map created");
    return jsonObj;
  }
}
