/*
 * Maps one row of app_operations_info: a named operation with a sequence-generated key, linked
 * many-to-one to the AppInfo it belongs to through the app_id column.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "app_operations_info")
public class OperationInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_operation_id")
	@SequenceGenerator(name = "SEQ_operation_id", sequenceName = "SEQ_operation_id")
	@Column(name = "operation_id")
	private Long operationId;
	/**
	 * This column is declared non-null, as is app_id below, so an operation needs both a name and
	 * an owning app before it is stored.
	 */
	@Column(name = "operation_name", nullable = false)
	private String operationName;
	/**
	 * Many operations can point at one AppInfo. The foreign key lives here, in this table's app_id
	 * column.
	 */
	@ManyToOne()
	@JoinColumn(name = "app_id", nullable = false)
	private AppInfo appInfo;

	public Long getOperationId() {
		return operationId;
	}

	public void setOperationId(Long operationId) {
		this.operationId = operationId;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

}
