package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a sync configuration XML.
 */
@XmlRootElement
public class SyncConfiguration {
}
