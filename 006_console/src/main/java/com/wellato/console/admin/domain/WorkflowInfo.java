/*
 * JPA entity for a workflow definition: its binary content, name, version, the object and service
 * it is linked to, status, a managed version number, trigger type, process id and mode. Content is
 * held in a BinaryData mapped over two columns by a custom Hibernate type, with Blob access
 * through getAppContent and setAppContent. Linked services are a one-way collection joined on the
 * child table's workflow_id, and the cascade saves and deletes them along with the workflow.
 * isMappingsEqual compares two workflows by their linking fields only.
 */
package com.wellato.console.admin.domain;

import com.wellato.console.admin.dao.WorkflowDataColumnsAlias;
import com.wellato.mobilefabric.util.EqualsHelper;

import java.sql.Blob;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "workflow_info")
public class WorkflowInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Key drawn from the seq_workflow_info database sequence.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "seq_workflow_info")
    @SequenceGenerator(name = "seq_workflow_info", sequenceName = "seq_workflow_info")
    private long              id;

    /**
     * The custom type maps the content and content_type columns onto one BinaryData; both columns
     * are nullable, so binaryData may be null.
     */
    @Type(type = "com.wellato.console.admin.domain.CustomBlobType")
    @Columns(columns = { @Column(name = "content", nullable = true),
            @Column(name = "content_type", nullable = true) })
    private BinaryData        binaryData;

    @Column(name = "name")
    private String            name;

    @Column(name = "version")
    private String            version;

    @Column(name = "linked_object_name")
    private String            objectName;

    @Column(name = "linked_object_service_name")
    private String            objectServiceName;

    @Column(name = "linked_object_service_version")
    private String            objectServiceVersion;

    @Column(name = "status")
    private String            status;

    /**
     * Primitive, so an unset value reads as 0.
     */
    @Column(name = "managed_version")
    private int               managedVersion;

    @Column(name = "trigger_type")
    private String            triggerType;

    /**
     * Primitive, so 0 stands for "not set" and there is no null value.
     */
    @Column(name = "process_id")
    private long              processId;

    @Column(name = "workflow_mode")
    private String            mode;

    /**
     * This side writes workflow_id into the child rows, since the child's own column is not
     * insertable. Without orphan removal, dropping an element from the set clears its workflow_id,
     * which the nullable join column allows, but does not delete the row.
     */
    @OneToMany(targetEntity = WorkflowLinkedServices.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "workflow_id", referencedColumnName = "id", nullable = true)
    private Set<WorkflowLinkedServices> workflowLinkedServices;

    /**
     * No-argument constructor that JPA uses when loading rows.
     */
    public WorkflowInfo() {
    }

    /**
     * Sets every column field; workflowLinkedServices is left null.
     */
    public WorkflowInfo(long id, BinaryData binaryData, String name, String version, String objectName,
            String objectServiceName, String objectServiceVersion, String status, int managedVersion,
            String triggerType, long processId, String mode) {
        this.id = id;
        this.binaryData = binaryData;
        this.name = name;
        this.version = version;
        this.objectName = objectName;
        this.objectServiceName = objectServiceName;
        this.objectServiceVersion = objectServiceVersion;
        this.status = status;
        this.managedVersion = managedVersion;
        this.triggerType = triggerType;
        this.processId = processId;
        this.mode = mode;
    }

    /**
     * Fills only managedVersion; the strings stay null and the ids stay 0.
     */
    public WorkflowInfo(int managedVersion) {
        this.managedVersion = managedVersion;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public BinaryData getBinaryData() {
        return binaryData;
    }

    public void setBinaryData(BinaryData binaryData) {
        this.binaryData = binaryData;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public void setObjectServiceName(String objectServiceName) {
        this.objectServiceName = objectServiceName;
    }

    public String getObjectServiceVersion() {
        return objectServiceVersion;
    }

    public void setObjectServiceVersion(String objectServiceVersion) {
        this.objectServiceVersion = objectServiceVersion;
    }

    public int getManagedVersion() {
        return managedVersion;
    }

    public void setManagedVersion(int managedVersion) {
        this.managedVersion = managedVersion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Set<WorkflowLinkedServices> getWorkflowLinkedServices() {
        return workflowLinkedServices;
    }

    public void setWorkflowLinkedServices(Set<WorkflowLinkedServices> workflowLinkedServices) {
        this.workflowLinkedServices = workflowLinkedServices;
    }

    /**
     * Creates the BinaryData holder on the first call so content can be set on a new entity.
     */
    public void setAppContent(Blob appContent) {
        if (binaryData == null) {
            setBinaryData(new BinaryData());
        }
        getBinaryData().setBinaryContent(appContent);
    }

    /**
     * Returns null when no holder exists.
     */
    public Blob getAppContent() {
        return binaryData != null ? binaryData.getBinaryContent() : null;
    }

    /**
     * Returns a new one-element array on each call, so callers may change it without affecting
     * others.
     */
    public static WorkflowDataColumnsAlias[] getFilterColumnsAlias() {
        WorkflowDataColumnsAlias[] columns = { WorkflowDataColumnsAlias.WORKFLOW_NAME };
        return columns;
    }
    
    /**
     * Compares name, service name, service version and object name as pairs. Version, status,
     * content and id are ignored. The argument must not be null, because its getters are called
     * directly.
     */
    public boolean isMappingsEqual(WorkflowInfo workflowInfo) {
        return EqualsHelper.checkEquals(true, this.name, workflowInfo.getName(), this.objectServiceName,
                workflowInfo.getObjectServiceName(), this.objectServiceVersion,
                workflowInfo.getObjectServiceVersion(), this.getObjectName(), workflowInfo.getObjectName());
    }
}
