/*
 * Flattens a sync scope definition into a bean of simple values. The SyncScope constructor reads
 * the nested strategy, change-tracking and conflict policies and stores their types as strings
 * through value(). Operations and identity providers are kept as the objects the scope returns.
 * The no-argument constructor leaves every field at its default, for a deserializer or a caller to
 * fill through the setters.
 */
package com.wellato.sd.entity.meta;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.wellato.sync.syncconfig.ChangeTrackingPolicy;
import com.wellato.sync.syncconfig.IdentityProvider;
import com.wellato.sync.syncconfig.InterceptorType;
import com.wellato.sync.syncconfig.Operations;
import com.wellato.sync.syncconfig.SyncScope;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncScopeMeta {

	
	private String strategy;
	private String nameSpace;
	private String dataSource;
	private String changeTrackingPolicyType;
	private boolean softDeleteFlag;
	private boolean lastUpdateTimeStamp;
	private String conflictPolicyType;
	private String syncJar;
	private String className;
	private Operations operations;
	private List<IdentityProvider> identityProviders;
	private String dataSourceType;
	
    public static String UNSUPPORTED_SYNCSCOPE_CHARS = "";
    public static String UNSUPPORTED_SYNCOBJECT_CHARS = "";
    																					
	/**
	 * Expects the scope's strategy, change-tracking policy, supported-columns object, conflict
	 * policy and policy types to be non-null, since each is dereferenced directly and a missing
	 * one throws NullPointerException. dataSource, syncJar and dataSourceType are not read from
	 * the scope and stay null here.
	 */
	public SyncScopeMeta(SyncScope syncScope){
		this.strategy = syncScope.getStrategy().value();
		this.nameSpace = syncScope.getNamespace();
		ChangeTrackingPolicy changeTrackingPolicy = syncScope.getChangeTrackingPolicy();
		this.changeTrackingPolicyType = changeTrackingPolicy.getType().value();
		this.lastUpdateTimeStamp = changeTrackingPolicy.getChangeTrackingColumnsSupported().isLastUpdateTimeStamp();
		this.softDeleteFlag = changeTrackingPolicy.getChangeTrackingColumnsSupported().isSoftDeleteFlag();
		this.conflictPolicyType = syncScope.getConflictPolicy().getType().value();
		InterceptorType conflictInterceptor = syncScope.getConflictPolicy().getConflictInterceptor();
		// A conflict interceptor is optional, and without one className stays null.
		if(conflictInterceptor != null){
			this.className = conflictInterceptor.getClassName();
		}
		this.operations = syncScope.getOperations();
		this.identityProviders = syncScope.getIdentityProvider();
	}

	/**
	 * Needed because declaring the SyncScope constructor removes the implicit default constructor,
	 * and Jackson needs a no-argument constructor to deserialize this type.
	 */
	public SyncScopeMeta(){
		
	}
	
	public String getStrategy() {
		return strategy;
	}
	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
	public String getNameSpace() {
		return nameSpace;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public String getChangeTrackingPolicyType() {
		return changeTrackingPolicyType;
	}
	public void setChangeTrackingPolicyType(String changeTrackingPolicyType) {
		this.changeTrackingPolicyType = changeTrackingPolicyType;
	}
	public boolean isSoftDeleteFlag() {
		return softDeleteFlag;
	}
	public void setSoftDeleteFlag(boolean softdelete) {
		this.softDeleteFlag = softdelete;
	}
	public boolean isLastUpdateTimeStamp() {
		return lastUpdateTimeStamp;
	}
	public void setLastUpdateTimeStamp(boolean lastUpdateTimeStamp) {
		this.lastUpdateTimeStamp = lastUpdateTimeStamp;
	}
	public String getConflictPolicyType() {
		return conflictPolicyType;
	}
	public void setConflictPolicyType(String conflictPolicyType) {
		this.conflictPolicyType = conflictPolicyType;
	}
	public String getSyncJar() {
		return syncJar;
	}
	public void setSyncJar(String syncJar) {
		this.syncJar = syncJar;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public Operations getOperations() {
		return operations;
	}
	public void setOperations(Operations operations) {
		this.operations = operations;
	}
	public List<IdentityProvider> getIdentityProviders() {
		return identityProviders;
	}
	public void setIdentityProviders(List<IdentityProvider> identityProviders) {
		this.identityProviders = identityProviders;
	}
	public String getDataSourceType() {
		return dataSourceType;
	}
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}
	
}
