/*
 * Declares read operations on an uploaded import archive, wrapped as ImportZip or AppImportZip,
 * that return parsed metadata objects, lists of entry names and raw entry bytes or streams. Most
 * lookups work in pairs or chains: a listing method returns names, and those names are passed to a
 * matching content method. Examples are jar names to jar streams, sync scope names to scope
 * objects to object XML, and object service names to objects to operations to verb definitions.
 * Each getExtended method mirrors a base method of the same shape. Many methods declare a bare
 * Exception, so callers must handle checked failures broadly.
 */
package com.wellato.sd.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.wellato.sd.entity.VerbDefinition;
import com.wellato.sd.entity.meta.ClientBinaryMeta;
import com.wellato.sd.entity.meta.IdentityProviderMeta;
import com.wellato.sd.entity.meta.MessagingMeta;
import com.wellato.sd.entity.meta.ObjectServiceMeta;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.entity.meta.ServiceMeta;
import com.wellato.sd.entity.meta.SyncConfigMeta;
import com.wellato.sd.entity.meta.SyncScopeMeta;
import com.wellato.sd.entity.meta.WorkflowServiceMeta;
import com.wellato.sd.request.AssetInfo;
import com.wellato.zipimport.util.AppImportZip;
import com.wellato.zipimport.util.ImportZip;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import org.json.JSONObject;

public interface IZipReaderService {
	public PackageZipMeta getPackageZipMeta(ImportZip data) throws Exception;
	
	public PackageZipMeta getAppMeta(AppImportZip data) throws Exception;
	
	/**
	 * The Optional return makes callers handle an absent value explicitly rather than checking for
	 * null.
	 */
	public Optional<String> getModularAppMeta(AppImportZip data) throws Exception;
	
	/**
	 * The platform argument picks which icon's bytes are returned for the app archive.
	 */
	public byte[] getAppIcon(AppImportZip data, String platform) throws IOException;
	
	public ServiceMeta getServiceMeta(ImportZip data, String type, String file) throws IOException;

	/**
	 * Names returned here are the keys that getJarContent accepts.
	 */
	public List<String> getJarNames(ImportZip data);
	public List<String> getFileNameList(ImportZip data, String path, String postfix);
	/**
	 * The caller owns the returned stream and must close it.
	 */
	public InputStream getJarContent(ImportZip data, String name) throws Exception;

	/**
	 * The artifact names returned here are passed as artifactName to the next method, along with
	 * the same service type, service name and artifact type.
	 */
	public List<String> getSvcArtifactNamesBySvcTypeAndArtifactType(ImportZip data, String svcType, String svcName, String artifactType) throws Exception;
	public byte[] getSvcArtifactContentBySvcTypeAndArtifactType(ImportZip data, String svcType, String svcName, String artifactType, String artifactName) throws Exception;
	
	/**
	 * The path, base file name and postfix together locate one entry in the archive.
	 */
	public byte[] getFileContent(ImportZip data, String path, String fileName, String postfix) throws Exception;
	
	public MessagingMeta getMessagingMeta(AppImportZip data) throws IOException;
	public byte [] getCertificateContent(AppImportZip data, String certificateName) throws Exception;
	
	/**
	 * Each returned name can be used as scopeName in the sync scope lookups that follow.
	 */
	public List<String> getSyncScopeNames(AppImportZip data);
	public SyncConfigMeta getSyncConfigMeta(AppImportZip data) throws Exception;
	public SyncScopeMeta getSyncScopeMeta(AppImportZip data, String scopeName) throws Exception;
	/**
	 * The returned object names feed the objectName argument of getSyncScopeObjectXML for the same
	 * scope.
	 */
	public List<String> getSyncScopeObjectNames(AppImportZip data, String scopeName) throws Exception;
	public byte[] getSyncScopeObjectXML(AppImportZip data, String scopeName, String objectName) throws Exception;
	public byte[] getSyncScopeDataSourceXML(AppImportZip data, String scopeName) throws Exception;
	
	public IdentityProviderMeta getIdentityProviderMeta(ImportZip data, String providerName) throws Exception;

	public List<ClientBinaryMeta> getClientBinaries(AppImportZip data) throws Exception;
	
	public ObjectServiceMeta getObjectServiceMeta(ImportZip data, String svcName) throws Exception;
	
	public WorkflowServiceMeta getWrkflwServiceMeta(ImportZip data, String svcName) throws Exception;
	
	/**
	 * The first step of a chain: service name to object names, then operation names, then a
	 * VerbDefinition.
	 */
	public List<String> getObjectNamesByObjectSvcName(ImportZip data, String svcName) throws Exception;
	/**
	 * The TypeReference fixes the generic result type, for example new
	 * TypeReference<List<String>>(){} yields a List<String>.
	 */
	public <T> T getObjectArtifactsBySvcAndObjectName(ImportZip importZip, String svcName, String objName, String fileName, TypeReference<T> typeReference) throws Exception;
	
	public List<String> getOperationNamesBySvcAndObjectName(ImportZip data, String svcName, String objName) throws Exception;
	public VerbDefinition getOperationContentBySvcObjectAndOperationName(ImportZip data, String svcName, String objName, String verb) throws Exception;

	/**
	 * Unlike the other methods, the archive comes second here, after the orchestration string.
	 */
	public List<String> getFlywayScriptDBList(String orchestration, ImportZip inpZipFile);
	
	/**
	 * Gathers the assets linked to one service, each returned as metadata plus content bytes.
	 */
	public List<AssetInfo> getLinkedAssetsInfo(ImportZip data, String header, String svcType, ServiceMeta serviceMetaInfo) throws Exception;
	
	public List<ResourceZipMeta> getDataAdapters(ImportZip data);

	/**
	 * An id and version pair selects one data adapter's zip, either as a stream here or as JSON
	 * metadata in the next method.
	 */
	public InputStream getDataAdapterZipContent(ImportZip data, String id, String version) throws Exception;

	public JSONObject getDataAdapterZipMeta(ImportZip data, String id, String version) throws Exception;
	
	public List<ResourceZipMeta> getNodeJSPackages(ImportZip data);

	public InputStream getNodeJSZipContent(ImportZip data, String id, String version) throws Exception;
	
	/**
	 * This method and those below repeat the base lookups under the same names with the Extended
	 * prefix.
	 */
	public PackageZipMeta getExtendedPackageZipMeta(ImportZip data) throws Exception;
	
	public List<String> getExtendedJarNames(ImportZip data);
	public InputStream getExtendedJarContent(ImportZip data, String name) throws Exception;
	
	public List<String> getExtendedObjectNamesByObjectSvcName(ImportZip data, String svcName) throws Exception;
	public <T> T getExtendedObjectArtifactsBySvcAndObjectName(ImportZip importZip, String svcName, String objName, String fileName, TypeReference<T> typeReference) throws Exception;
	
	public List<String> getExtendedOperationNamesBySvcAndObjectName(ImportZip data, String svcName, String objName) throws Exception;
	public VerbDefinition getExtendedOperationContentBySvcObjectAndOperationName(ImportZip data, String svcName, String objName, String verb) throws Exception;
	
	public ObjectServiceMeta getExtendedObjectServiceMeta(ImportZip data, String svcName) throws Exception;
}
