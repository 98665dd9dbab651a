package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a sync data source XML.
 */
@XmlRootElement
public class DataSource {
}
