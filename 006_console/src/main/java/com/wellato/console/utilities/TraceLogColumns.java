/*
 * Trace-log columns in display order, each pairing a heading with a column index. getHeaderList
 * returns the headings in declaration order.
 */
package com.wellato.console.utilities;

import java.util.Arrays;

public enum TraceLogColumns {
  /**
   * Each columnIndex equals the constant's position, from 0 to 11, so position i of getHeaderList
   * belongs to the column with index i.
   */
  Request_ID("Request ID", 0), 
  User_ID("User ID", 1), 
  Device_ID("Device ID", 2), 
  Application_Id("Application Id", 3), 
  Session_ID("Session ID", 4), 
  Requested_Method("Requested Method", 5), 
  Http_Request("Http Request (sec)", 6), 
  Http_Response("Http Response (sec)", 7), 
  Elapsed_Time("Elapsed Time(sec)", 8), 
  Request_Size("Request Size(bytes)", 9),
  Response_Size("Response Size(bytes)", 10),
  Op_Status("Op Status", 11);

  private final String headerName;
  private final int columnIndex;

  private TraceLogColumns(String headerName, int columnIndex) {
    this.headerName = headerName;
    this.columnIndex = columnIndex;
  }
  
  public String getHeaderName() {
    return headerName;
  }

  public int getColumnIndex() {
    return columnIndex;
  }
  
  public static String[] getHeaderList()
  {
    // Builds a new array on every call.
    return Arrays.stream(TraceLogColumns.values()).map(TraceLogColumns::getHeaderName).toArray(String[]::new);
  }
}
