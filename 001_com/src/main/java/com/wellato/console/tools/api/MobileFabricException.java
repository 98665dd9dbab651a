/*
 * Checked exception for the tools API. It logs its message at error level through commons-logging
 * as soon as it is constructed, and it can carry a numeric status that defaults to 0.
 */
package com.wellato.console.tools.api;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MobileFabricException extends Exception {

  private static final long serialVersionUID = 1L;
  private static final Log LOG = LogFactory.getLog(MobileFabricException.class);
  private int status;
  
  public MobileFabricException(String message) {
    super(message);
    this.status = 0;
    LOG.error(message);
  }
  
  public MobileFabricException(String message, Throwable cause) {
    super(message, cause);
    LOG.error(message, cause);
  }
  
  public MobileFabricException(String message, int status) { 
    this(message);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
