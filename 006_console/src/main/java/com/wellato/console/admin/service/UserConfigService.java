package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.UserConfigDAO;
import com.wellato.console.admin.domain.UserConfiguration;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction of the tenantTransactionManager, so each call reads
 * and writes tenant data.
 */
@Service("userConfigService")
@Transactional("tenantTransactionManager")
public class UserConfigService extends BaseDAOService<UserConfiguration, UserConfigDAO> {

    @Autowired private UserConfigDAO userConfigDao;

    @Override
    protected UserConfigDAO getDao() {
        return userConfigDao;
    }

    /**
     * Gets all server config params ordered by prop name
     * 
     * @param isPropNameByAscOrder - if prop names are to be retrieved in asc
     *            order
     * @return server config params
     */
    public List<UserConfiguration> getAllServerConfigParams(Boolean isPropNameByAscOrder) {
        // Only rows in the SC group are returned; the flag sets the prop name order.
        return getDao().getConfigParamsOfGroupByPropNameOrder(UserConfigGroup.SC.getGroupId(),
            isPropNameByAscOrder);
    }

    /**
     * Gets all client config params ordered by prop name
     * 
     * @param isPropNameByAscOrder - if prop names are to be retrieved in asc
     *            order
     * @return client config params
     */
    public List<UserConfiguration> getAllClientConfigParams(Boolean isPropNameByAscOrder) {
        // Same lookup as for server params, but limited to the CC group.
        return getDao()
            .getConfigParamsOfGroupByPropNameOrder(UserConfigGroup.CC.getGroupId(), isPropNameByAscOrder);
    }

    /**
     * Gets the config params of a group with given set of prop names
     * 
     * @param groupId - group of the config params
     * @param propName - prop names to look up
     * @return matching config params
     */
    public List<UserConfiguration> getConfigParamsByPropNamesInGroup(String groupId, Set<String> propName) {
        // Only props that exist in the group come back, so a name in the set with no row is simply
        // absent from the result.
        return getDao().getExistingConfigProps(groupId, propName);
    }

    public int deleteConfigParam(long configParamId) {
        return getDao().deleteConfigParam(configParamId);
    }

    /**
     * The int returned is passed on unchanged from the DAO for the whole list.
     */
    public int deleteConfigParams(List<Long> configParamId) {
        return getDao().deleteConfigParams(configParamId);
    }

}
