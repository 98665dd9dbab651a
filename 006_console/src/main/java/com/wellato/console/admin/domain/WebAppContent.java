/*
 * JPA entity for one resource of a web app, holding its path and binary body and linked to its
 * WebApp by a required webapp_id. The body is held in a BinaryData that a custom Hibernate type
 * maps over two columns. getWebAppContent and setWebAppContent give Blob access to it, creating
 * the holder on demand.
 */
package com.wellato.console.admin.domain;

import java.sql.Blob;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "webapp_content")
public class WebAppContent extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "webapp_content_seq")
	@SequenceGenerator(name = "webapp_content_seq", sequenceName = "webapp_content_seq")
	@Column(name = "webapp_content_id")
	private long webAppContentId;
	
	/**
	 * The type class maps both nullable columns onto a single BinaryData, so this field may be
	 * null when neither is set.
	 */
	@Type(type = "com.wellato.console.admin.domain.CompressedBlobType") 
	@Columns(columns = { 
		      @Column(name = "webapp_content_part", nullable = true),
		      @Column(name = "col1", nullable = true)
		    } )
	private BinaryData webAppContentPart;
	
	@Column(name = "webapp_resource_path")
	private String webAppResourcePath;
	
	/**
	 * Owning side of WebApp.webAppContent; it must be set before saving because webapp_id is not
	 * nullable.
	 */
	@ManyToOne
	@JoinColumn(name = "webapp_id", nullable = false)
    private WebApp webApp;

	public long getWebAppContentId() {
		return webAppContentId;
	}

	public void setWebAppContentId(long webAppContentId) {
		this.webAppContentId = webAppContentId;
	}

	public BinaryData getWebAppContentPart() {
		return webAppContentPart;
	}

	public void setWebAppContentPart(BinaryData webAppContentPart) {
		this.webAppContentPart = webAppContentPart;
	}

	public String getWebAppResourcePath() {
		return webAppResourcePath;
	}

	public void setWebAppResourcePath(String webAppResourcePath) {
		this.webAppResourcePath = webAppResourcePath;
	}

	public WebApp getWebApp() {
		return webApp;
	}

	public void setWebApp(WebApp webApp) {
		this.webApp = webApp;
	}
	
	/**
	 * Returns null when no holder exists, rather than throwing.
	 */
	public Blob getWebAppContent() {
		return webAppContentPart != null ? webAppContentPart.getBinaryContent() : null;
	}

	/**
	 * Creates the holder on the first call, so this also works on a new entity. Passing null keeps
	 * the holder but clears its content.
	 */
	public void setWebAppContent(Blob appContent) {
		if(webAppContentPart == null) {
			setWebAppContentPart(new BinaryData());
		}
		getWebAppContentPart().setBinaryContent(appContent);
	}

}
