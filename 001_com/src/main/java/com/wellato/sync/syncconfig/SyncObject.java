package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a sync scope object XML.
 */
@XmlRootElement
public class SyncObject {
}
