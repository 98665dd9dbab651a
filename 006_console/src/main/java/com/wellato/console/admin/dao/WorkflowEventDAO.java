package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.WorkflowEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 
 * Data access object for {@link WorkflowEvent}
 *
 */
@Repository("WorkflowEventDAO")
public class WorkflowEventDAO extends TenantBaseDAO<WorkflowEvent>{
		
	//Hibernate Named query parameters
	private static final String CREATED_TIME_STAMP_NAMED_PARAM = "createdTimestamp";
	
	//HQL strings
	private static final String DELETE_EVENTS_BY_CREATED_TIME_STAMP
			= "delete from WorkflowEvent where createdTimestamp <= :createdTimestamp";
	
	public WorkflowEventDAO() {
		super(WorkflowEvent.class);
	}
	
	/**
	 * Method to delete {@link WorkflowEvent} created at or before the given time stamp.
	 * @param createdTimestamp Time stamp of {@link WorkflowEvent} creation.
	 * 
	 */
	public void deletePersistedEvents(Date createdTimestamp) {
		// The key must match the :createdTimestamp placeholder. The comparison is inclusive, so
		// events created exactly at the given time are deleted too.
		Map<String,Object> namedParams = new HashMap<>();
		namedParams.put(CREATED_TIME_STAMP_NAMED_PARAM, createdTimestamp);
		deleteByQuery(DELETE_EVENTS_BY_CREATED_TIME_STAMP,namedParams);
	}
}
