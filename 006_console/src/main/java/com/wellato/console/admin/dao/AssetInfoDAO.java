/*
 * Reads, replaces and deletes rule assets stored as AssetInfo rows with blob content, each found
 * by exact asset name. It works with AppAssetInfoDAO, which holds the links between apps and
 * assets, so updates move app links to a new asset and deletes remove links before the asset. New
 * content comes from an uploaded file or, failing that, from a base64 string.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppAssetInfo;
import com.wellato.console.admin.domain.AssetInfo;
import com.wellato.console.admin.domain.BinaryData;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.AdminException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.asset.AssetType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.web.multipart.MultipartFile;

@Repository("assetInfoDao")
public class AssetInfoDAO extends TenantBaseDAO<AssetInfo> {

	private static final Logger LOGGER = Logger.getLogger(AssetInfoDAO.class);
	private static final String ASSET_NAME = "assetName";

	@Autowired
	private AppAssetInfoDAO appAssetInfoDao;

	public AssetInfoDAO() {
		super(AssetInfo.class);
	}

	/**
	 * Returns the stored content as UTF-8 text, null when the asset has no content, and throws
	 * RULES_ASSET_NOT_FOUND when no asset has that name.
	 */
	public String getRule(String ruleAssetName) throws IOException, SQLException, AdminException {
		LOGGER.D().debugLog(Logger.T, "Trying to get rule with asset name {}", ruleAssetName);
		AssetInfo assetInfo = getAssetInfo(ruleAssetName);
		if (assetInfo != null) {
			if (assetInfo.getAssetContent() == null) {
				return null;
			}
			try (InputStream contentStream = assetInfo.getAssetContent().getBinaryStream()) {
				return IOUtils.toString(contentStream, StandardCharsets.UTF_8);
			}
		} else {
			throw new AdminException(AdminError.RULES_ASSET_NOT_FOUND);
		}
	}

	/**
	 * If an asset named updatedRuleAssetName exists, its content is replaced in place. Otherwise
	 * the base asset must exist, and a new asset is created and linked to every app that
	 * references the base; if the base has no app links, nothing is saved and no error is raised.
	 */
	public void updateRule(String baseRuleAssetName, String updatedRuleAssetName, MultipartFile ruleFile,
			String base64EncodedRulePayload) throws IOException, AdminException {
		LOGGER.D().debugLog(Logger.T, "Trying to update rule with base asset name {} and updated name {}",
				baseRuleAssetName, updatedRuleAssetName);

		AssetInfo existingUpdatedAssetInfo = getAssetInfo(updatedRuleAssetName);
		if (existingUpdatedAssetInfo != null) {
			// When neither a file nor a payload is supplied, getBlobAssetContent returns null and
			// the content is cleared.
			existingUpdatedAssetInfo.setAssetContent(getBlobAssetContent(ruleFile, base64EncodedRulePayload));
			saveOrUpdateEntity(existingUpdatedAssetInfo);
			LOGGER.D().debugLog(Logger.T, "Updated rule with asset name {}", updatedRuleAssetName);
			return;
		}

		AssetInfo existingBaseAssetInfo = getAssetInfo(baseRuleAssetName);
		if (existingBaseAssetInfo != null) {
			List<AppAssetInfo> appAssetInfo = appAssetInfoDao
					.getAssetWithSpecifiedAssetId(existingBaseAssetInfo.getAssetId());
			if (appAssetInfo != null && !appAssetInfo.isEmpty()) {
				AssetInfo assetInfo = new AssetInfo();
				assetInfo.setAssetName(updatedRuleAssetName);
				assetInfo.setBinaryData(new BinaryData(getBlobAssetContent(ruleFile, base64EncodedRulePayload),
						"gzipdata"));
				assetInfo.setAssetType(WordUtils.capitalizeFully(AssetType.RULES.getType()));
				saveOrUpdateEntity(assetInfo);
				// The id passed on is read after the save, because the new asset is given no id
				// before it.
				appAssetInfoDao.updateAppAssetInfo(assetInfo.getAssetId(), appAssetInfo);
				LOGGER.D().debugLog(Logger.T, "Updated rule with asset name {}", updatedRuleAssetName);
			}
		} else {
			LOGGER.E().errorLog(Logger.T, "Base asset not found for specified runtime asset.");
			throw new AdminException(AdminError.RULES_ASSET_NOT_FOUND);
		}
	}

	public void deleteRule(String runtimeRuleAssetName) throws AdminException {
		LOGGER.D().debugLog(Logger.T, "Trying to delete rule with asset name {}.", runtimeRuleAssetName);
		AssetInfo runtimeRuleAssetInfo = getAssetInfo(runtimeRuleAssetName);
		if (runtimeRuleAssetInfo != null) {
			List<AppAssetInfo> appAssetInfo = appAssetInfoDao
					.getAssetWithSpecifiedAssetId(runtimeRuleAssetInfo.getAssetId());
			// App links are deleted before the asset itself, so no link is left pointing at a
			// deleted asset.
			if (appAssetInfo != null) {
				appAssetInfo.forEach(appAssetInfoDao::deleteEntity);
			}
			deleteEntity(runtimeRuleAssetInfo);
			LOGGER.D().debugLog(Logger.T, "Deleted rule with asset name {}.", runtimeRuleAssetName);
		} else {
			LOGGER.E().errorLog(Logger.T, "Runtime asset not found with name {}", runtimeRuleAssetName);
			throw new AdminException(AdminError.RULES_ASSET_NOT_FOUND);
		}
	}

	/**
	 * Uses the basic Base64 decoder, which rejects characters outside the standard alphabet; that
	 * failure is turned into RULES_ASSET_NOT_BASE64_ENCODED.
	 */
	protected byte[] getBase64DecodedBytesFromEncodedString(String base64EncodedString) throws AdminException {
		try {
			byte[] decodedStringBytes = Base64.getDecoder().decode(base64EncodedString);
			return decodedStringBytes;
		} catch (IllegalArgumentException iae) {
			LOGGER.E().errorLog(Logger.T, "Illegal Argument Exception. Check if the rule payload is base64 encoded.",
					iae);
			throw new AdminException(AdminError.RULES_ASSET_NOT_BASE64_ENCODED,
					AdminError.RULES_ASSET_NOT_BASE64_ENCODED.getMessage());
		}
	}

	private AssetInfo getAssetInfo(String ruleAssetName) {
		PredicateHelper<AssetInfo> predicateHelper = getPredicateHelper();
		// Exact name match; callers treat a null result as "no such asset".
		return firstOrNull(findByCriteria(predicateHelper, predicateHelper.equals(ASSET_NAME, ruleAssetName)));
	}

	private Blob getBlobAssetContent(MultipartFile ruleFile, String base64EncodedRulePayload)
			throws IOException, AdminException {
		Blob assetContentBlob = null;

		// A non-empty uploaded file takes precedence over the base64 payload; a blank payload with
		// no file yields null.
		if (ruleFile != null && !ruleFile.isEmpty()) {
			assetContentBlob = getBlobFromStream(ruleFile.getInputStream());
		} else if (StringUtils.isNotBlank(base64EncodedRulePayload)) {
			assetContentBlob = getBlobFromBytes(getBase64DecodedBytesFromEncodedString(base64EncodedRulePayload));
		}
		return assetContentBlob;
	}
}
