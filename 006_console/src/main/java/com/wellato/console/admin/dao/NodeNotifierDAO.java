/*
 * Looks up a NodeNotifier in the master store by action and tenant id, both compared for equality
 * and joined with AND; when several match, the whole list goes to firstOrNull.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.NodeNotifier;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("timerNotificationDAO")
public class NodeNotifierDAO extends MasterBaseDAO<NodeNotifier> {

    public NodeNotifierDAO() {
        super(NodeNotifier.class);
    }

    public NodeNotifier getNotificationByActionAndTenantId(final String action, final String tenantId) {
        PredicateHelper<NodeNotifier> pred = getPredicateHelper();
        List<NodeNotifier> result = findByCriteria(pred, pred.and(pred.equals("action", action), pred.equals("tenantId", tenantId)));
        return firstOrNull(result);
    }
}
