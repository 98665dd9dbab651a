package com.wellato.web.meta.model;

import java.io.Serializable;

/**
 * The "indexPage" object of a web app's meta.json: the paths, inside the published zip, of the
 * head and body pages the index page is made of.
 */
public class IndexPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String headPageFileName;
	private String bodyPageFileName;

	public String getHeadPageFileName() {
		return headPageFileName;
	}

	public String getBodyPageFileName() {
		return bodyPageFileName;
	}
}
