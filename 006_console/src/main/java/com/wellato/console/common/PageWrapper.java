/*
 * Extends Page with an extra value of type K that is set after construction; the constructor
 * passes rows and paging numbers to Page unchanged.
 */
package com.wellato.console.common;

import java.util.List;

public class PageWrapper<T,K> extends Page<T> {

  private K additionalInfo; 
  
  public PageWrapper(List<T> rows, int page, int max, int total) {
    super(rows, page, max, total);    
  }

  public K getAdditionalInfo() {
    return additionalInfo;
  }

  public void setAdditionalInfo(K additionalInfo) {
    this.additionalInfo = additionalInfo;
  }

}
