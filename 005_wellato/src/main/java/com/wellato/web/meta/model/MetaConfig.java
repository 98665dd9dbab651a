package com.wellato.web.meta.model;

import java.io.Serializable;

/**
 * A web app's meta.json: its app configuration ("appconfig") and its index page ("indexPage").
 */
public class MetaConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Appconfig appconfig;
	private IndexPage indexPage;

	public Appconfig getAppconfig() {
		return appconfig;
	}

	/**
	 * @return the head and body pages the index page is made of, or null when meta.json names none
	 */
	public IndexPage getIndexPage() {
		return indexPage;
	}
}
