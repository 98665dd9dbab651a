/*
 * JPA entity recording one service, operation and service version linked to a workflow. The
 * workflow_id value is written through the join column of WorkflowInfo's collection rather than by
 * this class on insert.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "workflow_linked_services")
public class WorkflowLinkedServices extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Key drawn from the SEQ_workflow_linked_services database sequence.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_workflow_linked_services")
    @SequenceGenerator(name = "SEQ_workflow_linked_services", sequenceName = "SEQ_workflow_linked_services")
    private long              id;

    /**
     * Not insertable, so a value set here before the first save is ignored; the parent's join
     * column supplies it. It is primitive, so a missing link reads as 0.
     */
    @Column(name = "workflow_id", insertable = false, nullable = true)
    private long              workflowId;

    /**
     * The mapping declares this column and the next two unique each on their own, not as a
     * combination. No two rows may share a service name, an operation or a version, even across
     * different workflows.
     */
    @Column(name = "linked_service", unique = true)
    private String            linkedService;

    @Column(name = "linked_operation", unique = true)
    private String            linkedOperation;

    @Column(name = "linked_service_version", unique = true)
    private String            linkedServiceVersion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(long workflowId) {
        this.workflowId = workflowId;
    }

    public String getLinkedService() {
        return linkedService;
    }

    public void setLinkedService(String linkedService) {
        this.linkedService = linkedService;
    }

    public String getLinkedOperation() {
        return linkedOperation;
    }

    public void setLinkedOperation(String linkedOperation) {
        this.linkedOperation = linkedOperation;
    }

    public String getLinkedServiceVersion() {
        return linkedServiceVersion;
    }

    public void setLinkedServiceVersion(String linkedServiceVersion) {
        this.linkedServiceVersion = linkedServiceVersion;
    }
}
