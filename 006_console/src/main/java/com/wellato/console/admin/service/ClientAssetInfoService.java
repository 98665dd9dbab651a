/*
 * A transactional service over ClientAssetInfoDao that saves client asset records, finds them by
 * module, type, application and version, and bulk-deletes them by application ids.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.ClientAssetInfoDao;
import com.wellato.console.admin.domain.ClientAssetInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("clientAssetInfoService")
@Transactional
public class ClientAssetInfoService extends BaseDAOService<ClientAssetInfo, ClientAssetInfoDao> {

    @Autowired
    private ClientAssetInfoDao clientAssetInfoDao;

    @Override
    protected ClientAssetInfoDao getDao() {

        return clientAssetInfoDao;
    }

    public void saveOrUpdateEntity(ClientAssetInfo clientAssetInfo) {

        getDao().saveOrUpdateEntity(clientAssetInfo);
    }

    /**
     * Application and version ids arrive as strings. They are passed in the order module,
     * assetType, appInfoId, versionId, which must match the DAO's signature.
     */
    public List<ClientAssetInfo> getClientAssetInfoByAssetTypeAppIdAndVersion(String module, String assetType, String appInfoId, String versionId) {

        return getDao().getClientAssetInfoByAssetTypeAppIdAndVersion(module, assetType, appInfoId, versionId);
    }

    /**
     * Deletes the rows for all the given application ids in one DAO call instead of one call per
     * id.
     */
    public void deleteClientAssetInfoByAppInfoList(List<Long> appInfoIdList) {

        getDao().deleteClientAssetInfoByAppInfoList(appInfoIdList);
    }

    /**
     * Adds the asset name to the module, type, app and version filter and keeps only the first
     * match through firstOrNull, so the result is null when nothing matches.
     */
    public ClientAssetInfo getClientAssetInfoByAssetModuleAssetTypeAndAppInfo(String module, String assetType, String assetName, String appInfoId,
            String versionId) {

        return getDao().firstOrNull(getDao().getClientAssetInfoByAssetModuleAssetTypeAndAppInfo(module, assetType, assetName, appInfoId, versionId));
    }
}
