package com.wellato.console.paas.beans;

/**
 * An application of the Accounts applications API, as AppStatusUtils reads its list and its
 * status answer (Jackson fills the fields through the getters' names).
 */
public class Application {

	private String name;
	private String application_id;
	private String application_guid;
	private boolean is_admin;
	private String status;

	public String getName() {
		return name;
	}

	public String getApplication_id() {
		return application_id;
	}

	public String getApplication_guid() {
		return application_guid;
	}

	public boolean isIs_admin() {
		return is_admin;
	}

	public String getStatus() {
		return status;
	}
}
