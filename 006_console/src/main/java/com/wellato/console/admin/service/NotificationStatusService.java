/*
 * Finds the notification process status records that belong to one notification id by passing the
 * id straight to NotificationProcessStatusDAO. getDao hands that DAO to BaseDAOService.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.NotificationProcessStatusDAO;
import com.wellato.console.admin.domain.NotificationProcessStatus;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("notificationStatusService")
@Transactional
@Qualifier("masterTransactionManager")
public class NotificationStatusService extends
		BaseDAOService<NotificationProcessStatus, NotificationProcessStatusDAO> {

	@Autowired
	private NotificationProcessStatusDAO notificationStatusDAO;

	@Override
	protected NotificationProcessStatusDAO getDao() {
		return notificationStatusDAO;
	}
	
	public List<NotificationProcessStatus> getNotificationStatusByNotificationId(long id){
		return getDao().getNotificationStatusByNotificationId(id);
	}

}
