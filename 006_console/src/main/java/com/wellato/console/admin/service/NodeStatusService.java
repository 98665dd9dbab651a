/*
 * Reads node status records through NodeStatusDAO: all active nodes, or the nodes found active or
 * inactive after the health check of a given process id. Each method passes its call straight to
 * the DAO, so filtering and ordering are decided there.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.NodeStatusDAO;
import com.wellato.console.admin.domain.NodeStatus;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("nodeStatusService")
@Transactional
@Qualifier("masterTransactionManager")
public class NodeStatusService
		extends BaseDAOService<NodeStatus, NodeStatusDAO> {

	@Autowired
	private NodeStatusDAO nodeStatusDAO;

	@Override
	protected NodeStatusDAO getDao() {
		return nodeStatusDAO;
	}

	public List<NodeStatus> getAllActiveNodes() {
		return getDao().getActiveNodes();
	}
	
	public List<NodeStatus> getInActiveNodesAfterHealthCheck(long processId){
		return getDao().getInActiveNodesAfterHealthCheck(processId);
	}
	
	public List<NodeStatus> getActiveNodesAfterHealthCheck(long processId){
		return getDao().getActiveNodesAfterHealthCheck(processId);
	}
}
