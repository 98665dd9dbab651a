/*
 * Serves rule assets of a rule-set version. Each rule call first checks the environment id against
 * the tenant taken from the request. It then builds an asset file name from rule set, version and
 * rule, calls the asset DAO and wraps the result in a RuleJsonResponse. Update and delete also
 * create a node notification and return its id, which getRuleUpdateStatus later takes to report
 * that notification's status. Caught exceptions become FAIL responses that carry an HTTP status
 * and an error code. Rule-set and rule-name listings read app metadata of category "Rules" instead
 * of the DAO.
 */
package com.wellato.console.admin.service;

import com.google.gson.JsonObject;
import com.wellato.console.admin.dao.AssetInfoDAO;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.AssetInfo;
import com.wellato.console.admin.domain.NodeNotifier;
import com.wellato.console.admin.domain.RuleSetInfo;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.AdminException;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.controllers.DisplayServicesHandler;
import com.wellato.console.utilities.RuleJsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.asset.AssetType;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.timer.TimerActions;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service("rulesService")
@Transactional
public class RulesService extends BaseDAOService<AssetInfo, AssetInfoDAO> {

    private static final Logger LOGGER = Logger.getLogger(RulesService.class);

    /**
     * Joins rule set, version and rule inside asset file names.
     */
    private static final String NAME_SEPARATOR = "_";

    @Autowired
    private PublishValidationService publishValidationService;
    @Autowired
    private NodeNotifierService nodeNotifierService;
    @Autowired
    private NotificationStatusService notificationStatusService;
    @Autowired
    private AssetInfoDAO assetInfoDao;
    @Autowired
    private AppInfoService appInfoService;
    @Autowired
    private DisplayServicesHandler displayServiceHandler;

    /**
     * Returns the stored payload of one rule asset, where isBase picks the base name over the
     * runtime name. An AdminException keeps its own status and code, and any other exception
     * becomes 500 with the rules internal error code.
     */
    public ResponseEntity<RuleJsonResponse> getRule(HttpServletRequest request, HttpServletResponse response, String envid, String ruleSet, String version,
            String rule, boolean isBase) {
        RuleJsonResponse jsonResponse = new RuleJsonResponse();
        try {
            LOGGER.D().debugLog(Logger.T, "Get rule for environment with id {} with params rule set {}, version {} and rule {}.", envid, ruleSet, version, rule);

            // The returned tenant is not needed here; the call is made only so that validation
            // throws when the environment does not pass.
            validateEnvironment(request, envid);

            String ruleAssetName = getRuleAssetFileName(ruleSet, version, rule, isBase);
            LOGGER.D().debugLog(Logger.T, "Rule asset name is {}.", ruleAssetName);

            String rulePayload = assetInfoDao.getRule(ruleAssetName);
            LOGGER.D().debugLog(Logger.T, "Retrieved rule payload: {}", rulePayload);

            jsonResponse.setResult(rulePayload);
            return ResponseEntity.status(HttpStatus.OK).body(jsonResponse);
        } catch (AdminException e) {
            LOGGER.E().errorLog(Logger.T, "AdminException occurred while trying to get the rule.", e);
            return getResponseEntity(e.getHttpStatusCode(), e.getMessage(), e.getErrorCode().getCode(), false);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error occurred while trying to get the rule.", e);
            return getResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage(), AdminError.RULES_INTERNAL_SERVER_ERROR.getCode(), false);
        }
    }

    /**
     * Takes the new rule either as a multipart file or as the raw request body read as UTF-8 text,
     * and hands both to the DAO together with the base and runtime asset names.
     */
    public ResponseEntity<RuleJsonResponse> updateRule(HttpServletRequest request, HttpServletResponse response, String envid, String ruleSet, String version,
            String rule, MultipartFile ruleFile) {
        RuleJsonResponse jsonResponse = new RuleJsonResponse();
        try {
            LOGGER.D().debugLog(Logger.T, "Update rule for environment with id {} with params rule set {}, version {} and rule {}.", envid, ruleSet, version,
                    rule);

            TenantBean<AppCache> tenantBean = validateEnvironment(request, envid);

            // The whole body is read before the emptiness check, so a read failure surfaces as the
            // IOException handled below.
            String base64EncodedRulePayload = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
            // The request is rejected only when both sources are missing or blank; either one
            // alone is enough.
            if ((ruleFile == null || ruleFile.isEmpty()) && StringUtils.isBlank(base64EncodedRulePayload)) {
                LOGGER.E().errorLog(Logger.T, "Empty rule is not allowed.");
                return getResponseEntity(AdminError.RULES_ASSET_EMPTY.getHttpStatusCode(), AdminError.RULES_ASSET_EMPTY.getMessage(),
                        AdminError.RULES_ASSET_EMPTY.getCode(), false);
            }

            String baseRuleAssetName = getRuleAssetFileName(ruleSet, version, rule, true);
            String updatedRuleAssetName = getRuleAssetFileName(ruleSet, version, rule, false);
            LOGGER.D().debugLog(Logger.T, "Base rule asset name is {} and updated is {}.", baseRuleAssetName, updatedRuleAssetName);
            assetInfoDao.updateRule(baseRuleAssetName, updatedRuleAssetName, ruleFile, base64EncodedRulePayload);

            // The notification id goes back as text with 202, so the caller can poll
            // getRuleUpdateStatus with that id.
            jsonResponse.setResult(Long.toString(createTimerNotification(tenantBean, TimerActions.ASSET_UPDATE.name(), ruleSet, version, updatedRuleAssetName)));
            return ResponseEntity.status(HttpStatus.ACCEPTED).body(jsonResponse);
        } catch (AdminException e) {
            LOGGER.E().errorLog(Logger.T, "AdminException occurred while trying to update rule", e);
            return getResponseEntity(e.getHttpStatusCode(), e.getMessage(), e.getErrorCode().getCode(), false);
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Error occurred while trying to update the rule.", e);
            return getResponseEntity(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage(), AdminError.RULES_INTERNAL_SERVER_ERROR.getCode(), false);
        }
    }

    /**
     * Deletes by the runtime asset name only; the base name is never built here.
     */
    public ResponseEntity<RuleJsonResponse> deleteRule(HttpServletRequest request, HttpServletResponse response, String envid, String ruleSet, String version,
            String rule) {
        RuleJsonResponse jsonResponse = new RuleJsonResponse();
        try {
            LOGGER.D().debugLog(Logger.T, "Delete rule for environment with id {} with params rule set {}, version {} and rule {}.", envid, ruleSet, version,
                    rule);

            TenantBean<AppCache> tenantBean = validateEnvironment(request, envid);

            String runtimeRuleAssetName = getRuleAssetFileName(ruleSet, version, rule, false);
            assetInfoDao.deleteRule(runtimeRuleAssetName);

            jsonResponse.setResult(Long.toString(createTimerNotification(tenantBean, TimerActions.ASSET_DELETE.name(), ruleSet, version, runtimeRuleAssetName)));
            return ResponseEntity.status(HttpStatus.ACCEPTED).body(jsonResponse);
        } catch (AdminException e) {
            LOGGER.E().errorLog(Logger.T, "AdminException occurred while trying to delete rule", e);
            return getResponseEntity(e.getHttpStatusCode(), e.getMessage(), e.getErrorCode().getCode(), false);
        }
    }

    /**
     * Looks up the notification created by an update or delete, using the id those calls returned.
     * Only PublishValidationException is mapped to a FAIL response.
     */
    public ResponseEntity<RuleJsonResponse> getRuleUpdateStatus(HttpServletRequest request, HttpServletResponse response, String envid, long id) {
        RuleJsonResponse jsonResponse = new RuleJsonResponse();
        try {
            LOGGER.D().debugLog(Logger.T, "Getting status of rules update with notification id {} from environment {}.", id, envid);

            validateEnvironment(request, envid);
            jsonResponse.setResult(notificationStatusService.getNotificationStatusByNotificationId(id));
            return ResponseEntity.status(HttpStatus.OK).body(jsonResponse);
        } catch (PublishValidationException e) {
            LOGGER.E().errorLog(Logger.T, "PublishValidationException occurred while trying to validate the environment.", e);
            return getResponseEntity(e.getHttpStatusCode(), e.getMessage(), e.getErrorCode().getCode(), false);
        }
    }

    /**
     * Turns each app entry of category "Rules" into a rule-set name and version pair; an empty
     * lookup gives an empty list with 200.
     */
    public ResponseEntity<RuleJsonResponse> getAllRuleSetNames(String envid) {
        RuleJsonResponse jsonResponse = new RuleJsonResponse();
        List<RuleSetInfo> ruleSetInfo = new ArrayList<>();

        List<AppInfo> appInfos = appInfoService.getAppInfoByAppCategory("Rules", "appId", true);
        for (AppInfo appInfo : appInfos) {
            RuleSetInfo info = new RuleSetInfo();
            info.setRuleSetName(appInfo.getAppName());
            info.setVersion(appInfo.getAppVersion());
            ruleSetInfo.add(info);
        }

        jsonResponse.setResult(ruleSetInfo);
        return ResponseEntity.status(HttpStatus.OK).body(jsonResponse);
    }

    /**
     * Gathers operation names from every app entry whose name and version match
     * case-insensitively. Matches from several entries are appended with duplicates kept, and no
     * match yields an empty list. A null ruleSet or version throws, because equalsIgnoreCase is
     * called on them.
     */
    public ResponseEntity<RuleJsonResponse> getRuleNames(String envid, String ruleSet, String version) {
        RuleJsonResponse jsonResponse = new RuleJsonResponse();
        List<String> ruleNames = new ArrayList<>();

        List<AppInfo> appInfos = displayServiceHandler.getServicesMetaData("Rules", "appId", true);
        for (AppInfo appInfo : appInfos) {
            if (ruleSet.equalsIgnoreCase(appInfo.getAppName()) && version.equalsIgnoreCase(appInfo.getAppVersion())) {
                ruleNames.addAll(appInfo.getOperationNames());
            }
        }

        jsonResponse.setResult(ruleNames);
        return ResponseEntity.status(HttpStatus.OK).body(jsonResponse);
    }

    @Override
    protected AssetInfoDAO getDao() {
        return assetInfoDao;
    }

    /**
     * Returns the validated tenant bean so that update and delete can address their notification
     * to that tenant.
     */
    private TenantBean<AppCache> validateEnvironment(HttpServletRequest request, String envid) throws PublishValidationException {
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        publishValidationService.validateEnvironment(envid, tenantBean);
        return tenantBean;
    }

    private String getRuleAssetFileName(String ruleSet, String version, String rule, boolean isBase) {
        // Dots in the version become underscores: rule set "Loans", version "1.2" and rule "Score"
        // give "Loans_1_2_Score".
        String baseName = ruleSet + NAME_SEPARATOR + StringUtils.replace(version, ".", "_") + NAME_SEPARATOR + rule;
        // The base name adds ".rules", while the runtime name adds the fixed runtime suffix, which
        // also ends in ".rules".
        return isBase ? baseName + ".rules" : baseName + "_runtime_e802a19d.rules";
    }

    /**
     * Packs the asset name, the rule set as appId, the version and the rules asset type into JSON.
     * It creates a notification for the tenant under the given timer action name and returns the
     * new notification's id.
     */
    private long createTimerNotification(TenantBean<AppCache> tenantBean, String timerAction, String ruleSet, String version, String updatedRuleAssetName) {
        LOGGER.D().debugLog(Logger.T, "Creating notification for update of rule asset with name {}.", updatedRuleAssetName);

        JsonObject notificationDetails = new JsonObject();
        notificationDetails.addProperty("assetName", updatedRuleAssetName);
        notificationDetails.addProperty("appId", ruleSet);
        notificationDetails.addProperty("version", version);
        notificationDetails.addProperty("assetType", AssetType.RULES.getType());

        NodeNotifier nodeNotifier = nodeNotifierService.createNotification(notificationDetails, timerAction, tenantBean.getTenantIdentifier());

        LOGGER.D().debugLog(Logger.T, "Created notification for update of rule asset with name {} with id {}.", updatedRuleAssetName, nodeNotifier.getId());
        return nodeNotifier.getId();
    }

    /**
     * Every caller in this class passes false, so each response built here has status "FAIL".
     */
    private ResponseEntity<RuleJsonResponse> getResponseEntity(int httpStatusCode, String message, int errorCode, boolean isSuccess) {
        RuleJsonResponse jsonResponse = new RuleJsonResponse();
        jsonResponse.setMessage(message);
        jsonResponse.setStatus(isSuccess ? "SUCCESS" : "FAIL");
        jsonResponse.setErrorCode(errorCode);
        return ResponseEntity.status(httpStatusCode).body(jsonResponse);
    }
}
