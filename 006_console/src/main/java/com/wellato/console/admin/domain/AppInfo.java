/*
 * JPA entity for a deployed app in app_info, keyed by a sequence id and also identified by a text
 * application id and version. Binary content sits in a BinaryData holder mapped over two columns;
 * jars and assets hang off join tables, the configuration off AppConfig's foreign key, and
 * operations off OperationInfo rows owned by this app. Two fields are transient and only carry
 * values that constructors or setters give them. The constructors each fill a different subset of
 * fields and leave the rest at defaults.
 */
package com.wellato.console.admin.domain;

import java.sql.Blob;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "app_info")
public class AppInfo extends BaseEntity
{
	private static final long			serialVersionUID	= 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_app_info")
	@SequenceGenerator(name = "SEQ_app_info", sequenceName = "SEQ_app_info")
	@Column(name = "app_id")
	private long						id;

	/**
	 * Text identifier, separate from the numeric key id; AppConfig and AppWarInfo join on the
	 * numeric key through their own app_id columns.
	 */
	@Column(name = "application_id", nullable = false)
	private String						appId;

	@Column(name = "app_version", nullable = false)
	private String						appVersion;

	@Column(name = "app_name")
	private String						appName;

	/**
	 * CustomBlobType maps this holder across app_content and col1; both columns are nullable, so
	 * an app may have no content.
	 */
	@Type(type = "com.wellato.console.admin.domain.CustomBlobType")
	@Columns(columns = {
			@Column(name = "app_content", nullable = true),
			@Column(name = "col1", nullable = true)
	})
	private BinaryData					binaryData;

	/**
	 * Save, persist, merge, refresh and detach carry through to the linked jars, and to the linked assets
	 * below. Deleting an app removes only its join rows, not the shared jars or assets.
	 */
	@ManyToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
	@JoinTable(name = "app_jar_info", joinColumns = { @JoinColumn(name = "app_id") }, inverseJoinColumns = { @JoinColumn(name = "jar_id") })
	private Set<JarInfo>				jars				= new HashSet<JarInfo>();

	/**
	 * Being a Set, assets that AssetInfo.equals treats as equal (same name and type) collapse into
	 * one entry even when their ids differ.
	 */
	@ManyToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
	@JoinTable(name = "app_asset_info", joinColumns = { @JoinColumn(name = "app_id") }, inverseJoinColumns = { @JoinColumn(name = "asset_id") })
	private Set<AssetInfo>				assets				= new HashSet<AssetInfo>();
	
	/**
	 * Inverse side: AppConfig.appInfo owns the app_id foreign key, so setting this field alone
	 * writes nothing.
	 */
	@OneToOne(fetch = FetchType.LAZY, mappedBy = "appInfo")
	private AppConfig appConfig;

	@Column(name = "application_description", nullable = true)
	private String						description;

	/**
	 * Many-to-one fetches eagerly by default and has no cascade here, so the ProcessInfo must
	 * already be persisted or saved separately.
	 */
	@ManyToOne
	@JoinColumn(name = "process_id", nullable = true)
	private ProcessInfo					processInfo;

	@Column(name = "app_status")
	private String						appStatus;

	@Column(name = "service_category")
	private String						serviceCategory;

	@Column(name = "service_type")
	private String						serviceType;

	@Column(name = "servicedef_config_params")
	private String						serviceDefConfigParams;
	
	@Column(name = "jar_module")
	private String						jarModule;

	/**
	 * Loaded with every AppInfo; all operations cascade to the rows, and an operation dropped from
	 * this list is deleted. As mappedBy, each OperationInfo's own appInfo field must point back
	 * here for its foreign key to be written.
	 */
	@OneToMany(fetch = FetchType.EAGER, mappedBy = "appInfo", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<OperationInfo> operationsInfo;

	/**
	 * Never read from or written to the database; filled only through setOperationNames.
	 */
	@Transient
	private List<String> operationNames;

	/**
	 * Not persisted and not tied to appConfig in this class; set by two constructors or the
	 * setter.
	 */
	@Transient
	private String						runtimeConfiguration;

	public AppInfo()
	{

	}

	/**
	 * Fills only the service definition parameters and the transient runtime configuration; the
	 * configuration argument does not go into an AppConfig.
	 */
	public AppInfo(String serviceDefConfigParams, String configuration)
	{
		setServiceDefConfigParams(serviceDefConfigParams);
		setRuntimeConfiguration(configuration);
	}

	public AppInfo(String appId, String appVersion, String serviceType)
	{
		setAppId(appId);
		setAppVersion(appVersion);
		setServiceType(serviceType);
	}

	/**
	 * appInfoId is unboxed when passed to setId, so it must not be null.
	 */
	public AppInfo(Long appInfoId, String appId, String appName, String serviceType, String appVersion, String appStatus)
	{
		setId(appInfoId);
		setAppId(appId);
		setAppName(appName);
		setServiceType(serviceType);
		setAppVersion(appVersion);
		setAppStatus(appStatus);
	}

	/**
	 * Same fields as the six-argument form plus the service definition parameters and runtime
	 * configuration; appInfoId must again be non-null.
	 */
	public AppInfo(Long appInfoId, String appId, String appName, String serviceType, String appVersion, String appStatus,
			String serviceDefConfigParams, String runtimeConfiguration)
	{
		setId(appInfoId);
		setAppId(appId);
		setAppName(appName);
		setServiceType(serviceType);
		setAppVersion(appVersion);
		setAppStatus(appStatus);
		setServiceDefConfigParams(serviceDefConfigParams);
		setRuntimeConfiguration(runtimeConfiguration);
	}

	public String getServiceCategory()
	{
		return serviceCategory;
	}

	public void setServiceCategory(String serviceCategory)
	{
		this.serviceCategory = serviceCategory;
	}

	public String getServiceType()
	{
		return serviceType;
	}

	public void setServiceType(String serviceType)
	{
		this.serviceType = serviceType;
	}

	public String getServiceDefConfigParams()
	{
		return serviceDefConfigParams;
	}

	public void setServiceDefConfigParams(String serviceDefconfigParams)
	{
		this.serviceDefConfigParams = serviceDefconfigParams;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public Blob getAppContent()
	{
		// Returns null when no BinaryData is attached instead of failing on the missing holder.
		return (this.binaryData != null) ? this.binaryData.getBinaryContent() : null;
	}

	public void setAppContent(Blob appContent)
	{
		// Creates the holder on first use so content can be set on a fresh entity; an existing
		// holder is reused and only its blob replaced.
		if (this.binaryData == null)
		{
			setBinaryData( new BinaryData() );
		}
		getBinaryData().setBinaryContent(appContent);
	}

	public Set<JarInfo> getJars()
	{
		// Returns the field's own set, so additions and removals made through it are what
		// Hibernate writes to app_jar_info.
		return jars;
	}

	/**
	 * Replaces the set outright; passing null makes getJars return null where it otherwise starts
	 * empty.
	 */
	public void setJars(Set<JarInfo> jars)
	{
		this.jars = jars;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}

	public BinaryData getBinaryData()
	{
		return binaryData;
	}

	public void setBinaryData(BinaryData binaryData)
	{
		this.binaryData = binaryData;
	}

	public Set<AssetInfo> getAssets()
	{
		return assets;
	}

	public void setAssets(Set<AssetInfo> assets)
	{
		this.assets = assets;
	}

	public ProcessInfo getProcessInfo()
	{
		return processInfo;
	}

	public void setProcessInfo(ProcessInfo processInfo)
	{
		this.processInfo = processInfo;
	}

	public String getAppStatus()
	{
		return appStatus;
	}

	public void setAppStatus(String appStatus)
	{
		this.appStatus = appStatus;
	}

	public String getRuntimeConfiguration()
	{
		return runtimeConfiguration;
	}

	public void setRuntimeConfiguration(String runtimeConfiguration)
	{
		this.runtimeConfiguration = runtimeConfiguration;
	}

	public AppConfig getAppConfig()
	{
		return appConfig;
	}

	public void setAppConfig(AppConfig appConfig)
	{
		this.appConfig = appConfig;
	}

	public String getJarModule()
	{
		return jarModule;
	}

	public void setJarModule(String jarModule)
	{
		this.jarModule = jarModule;
	}

	public List<OperationInfo> getOperationsInfo()
	{
		return operationsInfo;
	}

	public void setOperationsInfo(List<OperationInfo> operationsInfo)
	{
		// Replaces the list the orphan-removal mapping tracks; rows for operations not in the new
		// list become orphans.
		this.operationsInfo = operationsInfo;
	}

	public List<String> getOperationNames()
	{
		return operationNames;
	}

	public void setOperationNames(List<String> operationNames)
	{
		this.operationNames = operationNames;
	}
}
