/*
 * Creates and reuses persisted NodeNotifier records, each holding an action, a tenant id and
 * optional JSON details kept as a string. The create methods always insert a new record.
 * getOrCreateNotificationByAction instead resets the record it finds for an action and tenant
 * pair. The overloads that take a process id wrap it as a JSON object with a single process_id
 * property.
 */
package com.wellato.console.admin.service;

import com.google.gson.JsonObject;
import com.wellato.console.admin.dao.NodeNotifierDAO;
import com.wellato.console.admin.domain.NodeNotifier;
import com.wellato.mobilefabric.fendenor.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("timerNotificationService")
@Transactional
@Qualifier("masterTransactionManager")
public class NodeNotifierService
		extends BaseDAOService<NodeNotifier, NodeNotifierDAO> {

	private static final Logger LOGGER = Logger.getLogger(NodeNotifierService.class);

	@Autowired
	private NodeNotifierDAO timerNotificationDAO;

	@Override
	public NodeNotifierDAO getDao() {
		return timerNotificationDAO;
	}

	public NodeNotifier createNotification(long processId, String action, String tenantId) {
		JsonObject props = new JsonObject();
		props.addProperty("process_id", processId);
		return createNotification(props, action, tenantId);
	}

	/**
	 * A null details object leaves the notification details unset.
	 */
	public NodeNotifier createNotification(JsonObject details, String action, String tenantId) {
		NodeNotifier nodeNotifier = new NodeNotifier();

		if (details != null) {
			nodeNotifier.setNotificationDetails(details.toString());
		}
		nodeNotifier.setAction(action);
        nodeNotifier.setTenantId(tenantId);
		getDao().saveEntity(nodeNotifier);
		return nodeNotifier;
	}

	public NodeNotifier getNotificationById(long id) {
		return getDao().find(id);
	}

    public NodeNotifier getOrCreateNotificationByAction(long processId, String action, String tenantId) {
        JsonObject props = new JsonObject();
        props.addProperty("process_id", processId);
        return getOrCreateNotificationByAction(props, action, tenantId);
    }
	/**
	 * A record found for this action and tenant is reset instead of duplicated: its status and
	 * status details are cleared. Its details are replaced only when new ones are given, so the
	 * old details survive a null argument.
	 */
	public NodeNotifier getOrCreateNotificationByAction(JsonObject details, String action, String tenantId) {
		LOGGER.D().debugLog( Logger.T, "Creating Notification with action {} and tenant id {}", action ,  tenantId);
		NodeNotifier nodeNotifier = getDao().getNotificationByActionAndTenantId(action,tenantId);
		if (nodeNotifier != null) {
			if (details != null) {
				nodeNotifier.setNotificationDetails(details.toString());
			}
			nodeNotifier.setStatus(null);
      nodeNotifier.setStatusDetails(null);
			getDao().saveOrUpdateEntity(nodeNotifier);
		} else {
			nodeNotifier = createNotification(details, action, tenantId);
		}
		return nodeNotifier;
	}
}
