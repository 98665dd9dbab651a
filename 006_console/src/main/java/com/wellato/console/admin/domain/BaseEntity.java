/*
 * Shared audit columns for entities: any entity class that extends this one inherits who created
 * and last updated a row and when. These are mapped to created_by, created_date, updated_by and
 * updated_date in that subclass's own table. Nothing here fills them in; callers set them through
 * the setters before saving.
 */
package com.wellato.console.admin.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@MappedSuperclass
public class BaseEntity extends ParentBaseEntity {

	private static final long serialVersionUID = -5475700851996804467L;
	@Column(name = "created_by")
    private String createdUserID;
	
    /**
     * TIMESTAMP keeps both the date and the time of day, not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_date")
    private Date createdTimestamp;
    @Column(name = "updated_by")
    private String lastUpdatedUserID;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_date")
    private Date lastUpdatedTimestamp;
    
    /**
     * JPA builds entity subclasses reflectively, so a no-argument constructor must stay available.
     */
    public BaseEntity(){
    	
    }

    public String getCreatedUserID() {
		return createdUserID;
	}

	public void setCreatedUserID(String createdUserID) {
		this.createdUserID = createdUserID;
	}

	public Date getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(Date createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getLastUpdatedUserID() {
		return lastUpdatedUserID;
	}

	public void setLastUpdatedUserID(String lastUpdatedUserID) {
		this.lastUpdatedUserID = lastUpdatedUserID;
	}

	public Date getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}

	public void setLastUpdatedTimestamp(Date lastUpdatedTimestamp) {
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}

}
