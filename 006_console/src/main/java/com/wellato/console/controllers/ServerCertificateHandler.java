/*
 * Saves and deletes server certificates and, after each successful change, creates a node
 * notification with a snapshot of certificate data taken before the change. Saving parses the JSON
 * metadata and, in multi-tenant mode, prefixes the alias with the tenant identifier. It then
 * attaches the uploaded file text and fills expiry, subject domains, issuer CN and organisation
 * from CertificateUtil. Both public methods catch every exception and return a FAIL JsonResponse
 * instead. toJson reduces a certificate to alias, domains and discriminator for the notification
 * payload.
 */
package com.wellato.console.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.console.admin.domain.ServerCertificate;
import com.wellato.console.admin.service.NodeNotifierService;
import com.wellato.console.admin.service.ServerCertificateService;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.timer.TimerActions;
import com.solvavo.middleware.utilities.CertificateUtil;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.security.cert.CertificateException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ServerCertificateHandler {
	private static final Logger LOGGER = Logger.getLogger(ServerCertificateHandler.class);
	@Autowired
	private ServerCertificateService serverCertsService;
	@Autowired
	private NodeNotifierService timerNotifiService;

	public JsonResponse saveServerCertificate(HttpServletRequest request, String serverCerts,
			MultipartFile publicCertificate, MultipartFile privateKey) {

		JsonResponse jsonResponse = new JsonResponse();
		ObjectMapper mapper = new ObjectMapper();
		try {
			// The snapshot is taken before saveOrUpdate, so the notification lists the
			// certificates as they stood before this upload.
			JsonArray notificationDetails = getExistingSslCertsFromDb();
			// Malformed metadata JSON makes Jackson throw a JsonProcessingException, which extends
			// IOException, so it lands in the IOException branch with "Failed to read the
			// certificate details".
			ServerCertificate serverCertificate = mapper.readValue(serverCerts, ServerCertificate.class);
			String tenantIdentifier = getTenantIdentifierFromRequest(request);
			if (TenantUtilities.isMultiTenant()) {
				// For example, tenant "acme" with alias "web" is stored as "acme::web". In
				// single-tenant mode the alias is kept as sent.
				serverCertificate.setCertAlias(tenantIdentifier + "::" + serverCertificate.getCertAlias());
			}
			// Bytes are decoded with the platform default charset, and this text is what the
			// CertificateUtil calls below parse.
			String certificateContent = new String(publicCertificate.getBytes());
			serverCertificate.setCertificateContent(certificateContent);
			serverCertificate.setCertificateFileName(publicCertificate.getOriginalFilename());
			// When no key is uploaded, the key content and file name keep whatever the metadata
			// JSON supplied.
			if (privateKey != null) {
				serverCertificate.setPrivatekeyContent(new String(privateKey.getBytes()));
				serverCertificate.setPrivatekeyFileName(privateKey.getOriginalFilename());
			}
			// All parsing happens before saveOrUpdate, so content that fails to parse is never
			// stored.
			serverCertificate.setExpiresOn(CertificateUtil.getExpiresOn(certificateContent));
			serverCertificate.setSubjectDomains(CertificateUtil.getSubjectDomains(certificateContent));
			serverCertificate.setIssuerCN(CertificateUtil.getIsuerCN(certificateContent));
			serverCertificate.setSubjectOrganization(CertificateUtil.getSubjectOrganization(certificateContent));
			serverCertsService.saveOrUpdate(serverCertificate);
			jsonResponse.setStatus("SUCCESS");
			jsonResponse.setMessage("Certificates uploaded successfully");
			// The notification comes after the save. If it throws, the catch-all reports FAIL even
			// though the certificate is already stored.
			createTimerNotification(tenantIdentifier, TimerActions.SSL_CERTS_CREATE.name(), notificationDetails);
		} catch (CertificateException e) {
			LOGGER.E().errorLog(Logger.T, "Failed to parse the certificate", e);
			jsonResponse.setStatus("FAIL");
			jsonResponse.setMessage("Failed to parse the certificate");
		} catch (IOException e) {
			LOGGER.E().errorLog(Logger.T, "Failed to read cert content", e);
			jsonResponse.setStatus("FAIL");
			jsonResponse.setMessage("Failed to read the certificate details");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to save cert details", e);
			jsonResponse.setStatus("FAIL");
			jsonResponse.setMessage("Failed to save the certificate details");
		}
		return jsonResponse;
	}

	public JsonResponse deleteServerCert(HttpServletRequest request, long id) {

		JsonResponse jsonResponse = new JsonResponse();
		try {
			// The certificate is read before deleteById so its fields are still available after
			// the row is gone. If the lookup gives null, toJson throws a NullPointerException and
			// the delete never runs.
			JsonArray notificationDetails = getExistingSslCertsFromDb(id);
			serverCertsService.deleteById(id);
			jsonResponse.setStatus("SUCCESS");
			jsonResponse.setMessage("Certificates deleted successfully");
			// Here the tenant identifier is resolved only after deleteById, for use in the
			// notification.
			createTimerNotification(getTenantIdentifierFromRequest(request), TimerActions.SSL_CERTS_DELETE.name(), notificationDetails);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to save cert details", e);
			jsonResponse.setStatus("FAIL");
			jsonResponse.setMessage("Failed to delete cert details");
		}
		return jsonResponse;
	}

	/**
	 * Needs a tenant bean on the request. The identifier is used both as the alias prefix and as
	 * the notification's tenant.
	 */
	private String getTenantIdentifierFromRequest(HttpServletRequest request) {
		return TenantUtilities.getTenantBeanFromRequest(request).getTenantIdentifier();
	}

	/**
	 * Wraps the snapshot under "existing_ssl_certs" and passes it, with the action name
	 * (SSL_CERTS_CREATE or SSL_CERTS_DELETE) and the tenant, to NodeNotifierService.
	 */
	private void createTimerNotification(String tenantId, String timerAction, JsonArray notificationDetails) {
		JsonObject details = new JsonObject();
		details.add("existing_ssl_certs", notificationDetails);
		timerNotifiService.createNotification(details, timerAction, tenantId);
	}

	/**
	 * Snapshot of every stored certificate, used on upload; an empty store gives an empty array.
	 */
	private JsonArray getExistingSslCertsFromDb() {
		JsonArray notificationDetails = new JsonArray();
		serverCertsService.getAllServerCerts().stream().map(this::toJson).forEach(notificationDetails::add);
		return notificationDetails;
	}

	/**
	 * Overload used on delete: builds a one-element array for just the targeted id.
	 */
	private JsonArray getExistingSslCertsFromDb(long id) {
		JsonArray notificationDetails = new JsonArray();

		notificationDetails.add(toJson(serverCertsService.getServerCertficate(id)));
		return notificationDetails;
	}

	/**
	 * Only alias, domains and discriminator are copied, so certificate and key contents never
	 * enter the notification payload.
	 */
	private JsonObject toJson(final ServerCertificate cert) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("alias", cert.getCertAlias());
		jsonObject.addProperty("domains", cert.getTargetDomains());
		jsonObject.addProperty("discriminator", cert.getDiscriminator());
		return jsonObject;
	}

}
