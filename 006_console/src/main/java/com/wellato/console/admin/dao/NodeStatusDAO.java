/*
 * Queries NodeStatus rows in the master store by status name and by health acknowledgement stamp.
 * For one ackTimeStamp the two health-check methods split the nodes not marked SHUTDOWN into those
 * that acknowledged that stamp and those that did not.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.NodeStatus;
import com.solvavo.middleware.timer.NodeStatusEnum;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("nodeStatusDAO")
public class NodeStatusDAO extends MasterBaseDAO<NodeStatus> {

    public NodeStatusDAO() {
        super(NodeStatus.class);
    }

    public List<NodeStatus> getActiveNodes() {
        PredicateHelper<NodeStatus> pred = getPredicateHelper();
        return findByCriteria(pred, pred.equals("nodeStatus", NodeStatusEnum.ACTIVE.name()));
    }

    public List<NodeStatus> getInActiveNodesAfterHealthCheck(final long ackTimeStamp) {
        PredicateHelper<NodeStatus> pred = getPredicateHelper();
        // The isNull test is needed because ne is not true for a null healthAcknowledge in SQL, so
        // never-acknowledged nodes would otherwise be dropped; the two predicates are ANDed.
        return findByCriteria(pred, pred.or(pred.isNull("healthAcknowledge"), pred.ne("healthAcknowledge", ackTimeStamp)), pred.ne("nodeStatus", NodeStatusEnum.SHUTDOWN.name()));
    }

    public List<NodeStatus> getActiveNodesAfterHealthCheck(final long ackTimeStamp) {
        PredicateHelper<NodeStatus> pred = getPredicateHelper();
        return findByCriteria(pred, pred.equals("healthAcknowledge", ackTimeStamp), pred.ne("nodeStatus", NodeStatusEnum.SHUTDOWN.name()));
    }
}
