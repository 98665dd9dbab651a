package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A sync scope: its strategy, namespace, change tracking and conflict policies, operations and
 * identity providers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SyncScope {

	@XmlElement
	private ValueType strategy;

	@XmlAttribute
	private String namespace;

	@XmlElement
	private ChangeTrackingPolicy changeTrackingPolicy;

	@XmlElement
	private ConflictPolicy conflictPolicy;

	@XmlElement
	private Operations operations;

	@XmlElement
	private List<IdentityProvider> identityProvider = new ArrayList<IdentityProvider>();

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

	public List<IdentityProvider> getIdentityProvider() {
		return identityProvider;
	}

	/**
	 * How conflicting changes are resolved, optionally by an interceptor class.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ConflictPolicy {

		@XmlElement
		private ValueType type;

		@XmlElement
		private InterceptorType conflictInterceptor;

		public ValueType getType() {
			return type;
		}

		public InterceptorType getConflictInterceptor() {
			return conflictInterceptor;
		}
	}
}
