/*
 * Holds the parameters of one wrap command, checks them per platform and turns them into the
 * multipart request that starts a wrap job. validate covers the full wrap input and must pass
 * before buildWrapPayload, which dereferences the platform and zips the listed files.
 * validateWrapFetchInfo checks only the fields a fetch needs. The app key, secret and service URL
 * start as user input and may be replaced by server values before the payload is built.
 */
package com.wellato.console.tools.api;

import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.console.tools.util.ValidateParam;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class WrapInfo {
  private String   appName;
  private String   environmentName;
  private String   appKey;
  private String   appSecret;
  /**
   * Secondary key pair; this class has no setters for it, and ManagementApplication passes it to
   * publishApp.
   */
  private String   secAppKey;
  private String   secAppSecret;
  /**
   * Filled from the server's app info during initiateWrap and sent as serviceURL in the payload.
   */
  private String   serviceUrl;
  private String   clientBinary;
  /**
   * Decides which file types, extra files and certificate fields are required; most methods here
   * dereference it, so the non-null check must run first.
   */
  private ClientPlatformType platform;
  private String            binaryVersion;
  private String            description;
  private String            sdkVersion;
  private String   keystoreFile;
  private String   keystorePassPhrase;
  private String   certificatePassPhrase;
  private String   certificateAlias;
  private String   provisioningFile;

  public String getAppName() {
    return appName;
  }
  public void setAppName(String appName) {
    this.appName = appName;
  }
  public String getEnvironmentName() {
    return environmentName;
  }
  public void setEnvironmentName(String environmentName) {
    this.environmentName = environmentName;
  }
  public String getAppKey() {
    return appKey;
  }
  
  public String getSecAppKey() {
    return secAppKey;
  }

  public String getSecAppSecret() {
    return secAppSecret;
  }
  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }
  public String getAppSecret() {
    return appSecret;
  }
  public void setAppSecret(String appSecret) {
    this.appSecret = appSecret;
  }
  public String getServiceUrl() {
    return serviceUrl;
  }
  public void setServiceUrl(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }
  public String getClientBinary() {
    return clientBinary;
  }
  public void setClientBinary(String clientBinary) {
    this.clientBinary = clientBinary;
  }
  public ClientPlatformType getPlatform() {
    return platform;
  }
  public void setPlatform(ClientPlatformType clientPlatformType) {
    this.platform = clientPlatformType;
  }
  public String getBinaryVersion() {
    return binaryVersion;
  }
  public void setBinaryVersion(String binaryVersion) {
    this.binaryVersion = binaryVersion;
  }
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public String getSdkVersion() {
    return sdkVersion;
  }
  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }
  public String getKeystoreFile() {
    return keystoreFile;
  }
  public void setKeystoreFile(String keyStoreFile) {
    this.keystoreFile = keyStoreFile;
  }
  public String getKeystorePassPhrase() {
    return keystorePassPhrase;
  }
  public void setKeystorePassPhrase(String keyStorePassPhrase) {
    this.keystorePassPhrase = keyStorePassPhrase;
  }
  public String getCertificatePassPhrase() {
    return certificatePassPhrase;
  }
  public void setCertificatePassPhrase(String certificatePassPhrase) {
    this.certificatePassPhrase = certificatePassPhrase;
  }
  public String getCertificateAlias() {
    return certificateAlias;
  }
  public void setCertificateAlias(String certificateAlias) {
    this.certificateAlias = certificateAlias;
  }
  public String getProvisioningFile() {
    return provisioningFile;
  }
  public void setProvisioningFile(String provisioningFile) {
    this.provisioningFile = provisioningFile;
  }
  
  /**
   * Checks the fields the full wrap needs in order. Blank checks come before the existence checks,
   * so an empty name is reported as such rather than as a missing file. Any
   * IllegalArgumentException from the checks is rethrown as MobileFabricException with the same
   * message, which also logs it.
   */
  public void validate() throws MobileFabricException {
    try {
      ValidateParam.notBlank(this.getEnvironmentName(), "environmentName");
      ValidateParam.notBlank(this.getAppName(), "appName");
      ValidateParam.notNull(this.getPlatform(), "platform");
      ValidateParam.notBlank(this.getBinaryVersion(), "version");
      ValidateParam.notBlank(this.getDescription(), "description");
      ValidateParam.notBlank(this.getKeystorePassPhrase(), "keyStorePassPhrase");
      ValidateParam.notBlank(this.getClientBinary(), "binaryFileName");
      FileHelper.verifyFileExists(this.getClientBinary());
      ValidateParam.notBlank(this.getKeystoreFile(), "keystoreFileName");
      FileHelper.verifyFileExists(this.getKeystoreFile());
      // Platform rules run last because they rely on platform being non-null and on the binary and
      // keystore having been checked to exist.
      validatePlatformFiles();
    } catch (IllegalArgumentException ex) {
      throw new MobileFabricException(ex.getMessage(), ex);
    }
  }
  
  /**
   * Zips the wrap files first, so a zipping error surfaces before any part is added.
   * certificateAlias and certificatePassPhrase are added only for the Android family, which
   * matches validatePlatformFiles: it requires them there and passes them through
   * ValidateParam.blank for iOS.
   */
  public HttpEntity buildWrapPayload(String appId) throws MobileFabricException {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    builder.addPart("files", new FileBody(new File(zipWrapAssets())));

    builder.addTextBody("appId", appId);
    builder.addTextBody("appVersion", this.getBinaryVersion());
    builder.addTextBody("mfSDKVersion", this.getSdkVersion());
    builder.addTextBody("appKey", this.getAppKey());
    builder.addTextBody("appSecret", this.getAppSecret());
    builder.addTextBody("serviceURL", this.getServiceUrl());
    builder.addTextBody("platformType", this.getPlatform().name());
    builder.addTextBody("keyStorePassPhrase", this.getKeystorePassPhrase());
    if (this.getPlatform().isAndroidFamily()) {
      builder.addTextBody("certificateAlias", this.getCertificateAlias());
      builder.addTextBody("certificatePassPhrase", this.getCertificatePassPhrase());
    } 
    
    return builder.build();
  }
  
  /**
   * Returns the path of the zip that AppZip builds; an IOException becomes a MobileFabricException
   * whose message keeps the cause's text.
   */
  private String zipWrapAssets() throws MobileFabricException {
    try {
      return AppZip.zipFiles(this.getFileListForWrapping());
    } catch (IOException ex) {
      throw new MobileFabricException("Failed to create app zip file. " + ex.getMessage(), ex);
    }
  }
  
  /**
   * Order is binary, then keystore, then for iOS the provisioning profile, giving three entries
   * for iOS and two for Android.
   */
  private String[] getFileListForWrapping() {
    String inputFilesList[] = null;
    if(this.getPlatform().isIOSFamily()) {
      inputFilesList = new String[3];
        inputFilesList[0]  = this.getClientBinary();
        inputFilesList[1] = this.getKeystoreFile();
        inputFilesList[2] = this.getProvisioningFile();
    } else if (this.getPlatform().isAndroidFamily()) {
      inputFilesList = new String[2];
        inputFilesList[0]  = this.getClientBinary();
        inputFilesList[1] = this.getKeystoreFile();
    }
    return inputFilesList;
  }
  
  /**
   * iOS expects an .ipa binary, a .mobileprovision profile and a .p12 keystore, and passes the
   * certificate alias and pass phrase through ValidateParam.blank. Android expects an .apk and a
   * .keystore file, requires both certificate fields and passes the provisioning file through
   * ValidateParam.blank.
   */
  private void validatePlatformFiles() throws MobileFabricException {
    if (this.getPlatform().isIOSFamily()) {
      FileHelper.verifyFileType(this.getClientBinary(), "ipa", "client binary");
      ValidateParam.notBlank(this.getProvisioningFile(), "provisioningFile");
      FileHelper.verifyFileExists(this.getProvisioningFile());
      FileHelper.verifyFileType(this.getProvisioningFile(), "mobileprovision", "provisioning file");
      FileHelper.verifyFileType(this.getKeystoreFile(), "p12", "keystore file");
      ValidateParam.blank(this.getCertificateAlias(), "certificateAlias");
      ValidateParam.blank(this.getCertificatePassPhrase(), "certificatePassPhrase");
    } else if (this.getPlatform().isAndroidFamily()) {
      FileHelper.verifyFileType(this.getClientBinary(), "apk", "client binary");
      FileHelper.verifyFileType(this.getKeystoreFile(), "keystore", "keystore file");
      ValidateParam.notBlank(this.getCertificateAlias(), "certificateAlias");
      ValidateParam.notBlank(this.getCertificatePassPhrase(), "certificatePassPhrase");
      ValidateParam.blank(this.getProvisioningFile(), "provisioningFile");
    }     
  }
  
  /**
   * Checks only the fields that wrapFetch and wrapFetchFlow read, and no files. There is no catch
   * here, so any exception from ValidateParam passes through as thrown rather than being wrapped
   * as in validate.
   */
  public void validateWrapFetchInfo() throws MobileFabricException {
    ValidateParam.notBlank(this.getAppName(), "appName");
    ValidateParam.notBlank(this.getEnvironmentName(), "environmentName");
    ValidateParam.notNull(this.getPlatform(), "platform");
    ValidateParam.notBlank(this.getBinaryVersion(), "version");
    ValidateParam.notBlank(this.getDescription(), "description");
  }
}
