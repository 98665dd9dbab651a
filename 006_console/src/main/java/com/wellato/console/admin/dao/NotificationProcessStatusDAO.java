/*
 * Lists NotificationProcessStatus rows from the master store whose notificationId equals the given
 * notifier id, using one equality predicate through PredicateHelper and findByCriteria.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.NotificationProcessStatus;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("notificationStatusDAO")
public class NotificationProcessStatusDAO extends MasterBaseDAO<NotificationProcessStatus> {

    public NotificationProcessStatusDAO() {
        super(NotificationProcessStatus.class);
    }

    public List<NotificationProcessStatus> getNotificationStatusByNotificationId(final long nodeNotifierId) {
        PredicateHelper<NotificationProcessStatus> pred = getPredicateHelper();
        return findByCriteria(pred, pred.equals("notificationId", nodeNotifierId));
    }
}
