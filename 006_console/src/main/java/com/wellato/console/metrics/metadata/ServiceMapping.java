/*
 * A plain bean of six fields that has the same shape as FormMapping, with serviceid and
 * servicename in place of the form fields. It carries no persistence annotations, so whatever
 * reads the rows fills it through its setters.
 */
package com.wellato.console.metrics.metadata;

/**
 * A row of service_mapping (reports DB): the display name, menu and event of a service of an app (aid).
 */
public class ServiceMapping {

	/**
	 * The id is a boxed Long, so it is null until setId is called.
	 */
	private Long id;

	private String aid;

	private String serviceid;

	private String servicename;

	private String menuname;

	private String eventname;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getServiceid() {
		return serviceid;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

	public String getServicename() {
		return servicename;
	}

	public void setServicename(String servicename) {
		this.servicename = servicename;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getEventname() {
		return eventname;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}
}
