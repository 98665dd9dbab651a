package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A sync scope: its strategy, namespace, change tracking and conflict policies, operations,
 * identity providers and sync objects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SyncScope {

	@XmlElement(name = "Strategy")
	private ValueType strategy;

	@XmlAttribute(name = "Namespace")
	private String namespace;

	@XmlElement(name = "ChangeTrackingPolicy")
	private ChangeTrackingPolicy changeTrackingPolicy;

	@XmlElement(name = "ConflictPolicy")
	private ConflictPolicy conflictPolicy;

	@XmlElement(name = "Operations")
	private Operations operations;

	@XmlElement(name = "IdentityProvider")
	private List<IdentityProvider> identityProvider = new ArrayList<IdentityProvider>();

	@XmlElement(name = "SyncObject")
	private List<SyncObject> syncObject;

	public ValueType getStrategy() {
		return strategy;
	}

	public String getNamespace() {
		return namespace;
	}

	public ChangeTrackingPolicy getChangeTrackingPolicy() {
		return changeTrackingPolicy;
	}

	public ConflictPolicy getConflictPolicy() {
		return conflictPolicy;
	}

	public Operations getOperations() {
		return operations;
	}

	public void setOperations(Operations operations) {
		this.operations = operations;
	}

	public List<IdentityProvider> getIdentityProvider() {
		return identityProvider;
	}

	/**
	 * The list is made on first call and is live: objects added to it belong to the scope.
	 */
	public List<SyncObject> getSyncObject() {
		if (syncObject == null) {
			syncObject = new ArrayList<SyncObject>();
		}
		return syncObject;
	}

	/**
	 * How conflicting changes are resolved, optionally by an interceptor class.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ConflictPolicy {

		@XmlElement(name = "Type")
		private ValueType type;

		@XmlElement(name = "ConflictInterceptor")
		private InterceptorType conflictInterceptor;

		public ValueType getType() {
			return type;
		}

		public InterceptorType getConflictInterceptor() {
			return conflictInterceptor;
		}
	}
}
