package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * An event persisted by the runtime workflow engine; the console only purges these rows by their
 * created date.
 */
@Entity
@Table(name = "workflow_event")
public class WorkflowEvent extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_workflow_event")
	@SequenceGenerator(name = "SEQ_workflow_event", sequenceName = "SEQ_workflow_event")
	@Column(name = "id")
	private long id;
}
