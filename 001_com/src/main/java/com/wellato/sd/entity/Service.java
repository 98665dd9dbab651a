/*
 * Describes one service definition as a JAXB root element. Attributes carry identity, caching, SMS
 * and grouping settings, and nested elements hold the config, input and output sections. The
 * config section is a list of named ConfigParam entries that the lookup methods search by name,
 * for example "service" entries or the pre- and postprocessor entries keyed by the two constants.
 * afterUnmarshal links the service to its enclosing Services after XML reading, and getRoot climbs
 * that parent chain. getCopy produces a duplicate with deep-copied config, input and output
 * sections.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class Service implements Serializable, IService {

	private static final long serialVersionUID = 1L;

	private String endpoint;
	
	/**
	 * Config-param names looked up by getPreprocessorConfigParam and getPostprocessorConfigParam.
	 * The first is also the name deletePreprocessorConfigParams removes.
	 */
	public static final String PRE_POCESSOR_NAME_KEY="preprocessorname";
	public static final String POST_POCESSOR_NAME_KEY="postprocessorname";


	public Service() {
		super();
	}

	/**
	 * @return the endpoint
	 */
	@XmlAttribute
	public String getEndpoint() {
		return (endpoint == null) ? "" : endpoint;
	}

	/**
	 * @param endpoint
	 *            the endpoint to set
	 */
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}



	private String id = "";
	private String serviceType = "";
	private boolean smsEnabled = false;
	private String smsCode = "";
	private boolean cachable = false;
	private String cacheduration = "";
	private String passwordencrypted = "";
	/**
	 * Stays in place when XML supplies no security attribute, because JAXB then never calls the
	 * setter.
	 */
	private String security = "authorized_app_user";
	private String desc = "";
	private Services parent;
	private String applicationGroupName = "";
	private String groupType = "";


	/**
	 * The sections start empty, but the setters can still store null, which the getters guard
	 * against.
	 */
	private ServiceConfig serviceConfig = new ServiceConfig();
	private ServiceInput serviceInput = new ServiceInput();
	private ServiceOutput serviceOutput = new ServiceOutput();

	private @JsonProperty("customOperation") boolean customOperation;

	/**
	 * @return the serviceConfig
	 */
	@XmlElement(name = "service-config")
	public ServiceConfig getServiceConfig() {
		// A null section is replaced by a new empty one on every call without being stored, so
		// changes made to that returned object are lost. The input and output getters behave the
		// same way.
		return (serviceConfig == null) ? new ServiceConfig() : serviceConfig;
	}

	/**
	 * @param serviceConfig
	 *            the serviceConfig to set
	 */
	public void setServiceConfig(ServiceConfig serviceConfig) {
		this.serviceConfig = serviceConfig;
	}

	/**
	 * @return the parent
	 */
	@Override
	@XmlTransient
	public Services getParent() {
		return parent;
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(Services parent) {
		this.parent = parent;
	}

    /**
	 * @return the cachable
	 */
	@XmlAttribute
	public boolean isCachable() {
		return this.cachable;
	}

	/**
	 * @param cachable
	 *            the cachable to set
	 */
	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}
	
	/**
	 * @return the cacheduration
	 */
	@XmlAttribute
	public String getCacheduration() {
		return (cacheduration == null) ? "" : cacheduration;
	}

	/**
	 * @param cacheduration
	 *            the cacheduration to set
	 */
	public void setCacheduration(String cacheduration) {
		this.cacheduration = cacheduration;
	}

	/**
	 * @return the id
	 */
	@Override
	@XmlAttribute
	public String getId() {
		return (id == null) ? "" : id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the serviceInput
	 */
	@XmlElement(name = "service-input")
	public ServiceInput getServiceInput() {
		return (serviceInput == null) ? new ServiceInput() : serviceInput;
	}

	/**
	 * @param serviceInput
	 *            the serviceInput to set
	 */
	public void setServiceInput(ServiceInput serviceInput) {
		this.serviceInput = serviceInput;
	}

	/**
	 * @return the serviceOutput
	 */
	@XmlElement(name = "service-output")
	public ServiceOutput getServiceOutput() {
		return (serviceOutput == null) ? new ServiceOutput() : serviceOutput;
	}

	/**
	 * @param serviceOutput
	 *            the serviceOutput to set
	 */
	public void setServiceOutput(ServiceOutput serviceOutput) {
		this.serviceOutput = serviceOutput;
	}

	/**
	 * @return the serviceType
	 */
	@XmlAttribute(name = "type")
	public String getServiceType() {
		// Unlike getId and getEndpoint, this getter and the following attribute getters return the
		// field as-is, so they can yield null once null is set.
		return serviceType;
	}

	/**
	 * @param serviceType
	 *            the serviceType to set
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * @return the smsCode
	 */
	@XmlAttribute(name = "smscode")
	public String getSmsCode() {
		return smsCode;
	}

	/**
	 * @param smsCode
	 *            the smsCode to set
	 */
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	/**
	 * @return the smsEnabled
	 */
	@XmlAttribute(name = "smsenabled")
	public boolean isSmsEnabled() {
		return smsEnabled;
	}

	/**
	 * @param smsEnabled
	 *            the smsEnabled to set
	 */
	public void setSmsEnabled(boolean smsEnabled) {
		this.smsEnabled = smsEnabled;
	}

	/**
	 * @return the passwordencrypted
	 */
	@XmlAttribute
	public String getPasswordencrypted() {
		return passwordencrypted;
	}

	/**
	 * @param passwordencrypted
	 *            the passwordencrypted to set
	 */
	public void setPasswordencrypted(String passwordencrypted) {
		this.passwordencrypted = passwordencrypted;
	}
	
    @XmlAttribute(name="serviceGroup")
    public String getApplicationGroupName() {
        return applicationGroupName;
    }

    public void setApplicationGroupName(String applicationGroupName) {
        this.applicationGroupName = applicationGroupName;
    }

    @XmlAttribute
	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

    @XmlAttribute
	public String getSecurity() {
		return security;
	}

	/**
	 * @param security
	 *            the security to set
	 */
	public void setSecurity(String security) {
		this.security = security;
	}
	
	@XmlAttribute
	public String getDescription() {
		return desc;
	}

	/**
	 * @param desc
	 *            the description to set
	 */
	public void setDescription(String desc) {
		this.desc = desc;
	}

    @XmlAttribute(name="customOperation")
    public boolean isCustomOperation() {
        return customOperation;
    }

    public void setCustomOperation(boolean isCustomOperation) {
        this.customOperation = isCustomOperation;
    }


	public boolean isEquals(Service svc) {
		// Compares only ids. A null this.id or a null svc throws NullPointerException, while a
		// null svc.id simply gives false.
		if (this.id.equals(svc.id)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unused")
    public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// Keeps the parent only when it is a Services; any other enclosing object leaves parent
		// unchanged.
		if (parent instanceof Services) {
			this.parent = (Services) parent;
		}
	}

	/**
	 * Copies id, caching, type, SMS and password-encryption settings. It deep-copies the three
	 * sections through their own getCopy, reading them via the getters so that a null section
	 * becomes an empty copy. endpoint, security, description, the group fields, customOperation
	 * and parent are not copied; they keep their defaults, such as security "authorized_app_user"
	 * and parent null.
	 */
	public Service getCopy() {
		Service service = new Service();
		service.setId(this.getId());
		service.setCachable(this.cachable);
		service.setCacheduration(this.getCacheduration());
		service.setServiceConfig(this.getServiceConfig().getCopy());
		service.setServiceInput(this.getServiceInput().getCopy());
		service.setServiceOutput(this.getServiceOutput().getCopy());
		service.setServiceType(this.getServiceType());
		service.setSmsCode(this.getSmsCode());
		service.setSmsEnabled(this.smsEnabled);
		service.setPasswordencrypted(this.passwordencrypted);
		return service;
	}

	public List<ConfigParam> getServiceList() {
		List<ConfigParam> svcList = new ArrayList<ConfigParam>();

		// Collects, in list order, every config param named exactly "service". The literal sits
		// first in equals, so an entry with a null name is skipped rather than throwing.
		for (Iterator<ConfigParam> itr = this.getServiceConfig().getServiceConfig().iterator(); itr.hasNext();) {
			ConfigParam cparam = itr.next();
			if ("service".equals(cparam.getName())) {
				svcList.add(cparam);
			}
		}

		return svcList;
	}
	
    public ConfigParam getPostprocessorConfigParam() {
        return getConfigParam(Service.POST_POCESSOR_NAME_KEY);
    }
    
    public ConfigParam getPreprocessorConfigParam() {
        return getConfigParam(Service.PRE_POCESSOR_NAME_KEY);
    }

    
    public ConfigParam getConfigParam(String name ) {

        List<ConfigParam> configParams = this.getServiceConfig().getServiceConfig();
        ConfigParam param = null;
        // Scans the whole list without stopping, so when several entries share a name the last one
        // wins; for [x, preprocessorname A, preprocessorname B] it returns B. Null means no entry
        // matched. Every entry checked must have a non-null name, since equals is called on it.
        for (ConfigParam configParam : configParams) {
            if(configParam.getName().equals(name)){
                param = configParam;
            }
        }
        return param;
    }
    
    public void deletePreprocessorConfigParams() {

        List<ConfigParam> configParams = this.getServiceConfig().getServiceConfig();

        // Removes through the iterator so the list can shrink while it is walked without a
        // ConcurrentModificationException, and every matching entry goes, not just the first. A
        // null stored list yields a fresh empty list from the getter, so nothing changes.
        for (Iterator<ConfigParam> iterator = configParams.iterator(); iterator.hasNext();) {
            ConfigParam configParam = iterator.next();
            if(configParam.getName().equals(Service.PRE_POCESSOR_NAME_KEY)){
                iterator.remove();
            }
        }
    }

	
    @Override
    public String toString() {
		if(this.id!=null){
			return this.id;
		}
		return ""; 
	}

	@Override
	public void setParent(Object parent) {
		this.setParent((Services)parent);
		
	}

	@Override
	public IServiceRoot<? extends IService> getRoot() {
			// Makes three getParent calls starting from the Services parent and expects a
			// CompositeCategory there; that object's own parent is returned as the root. A null
			// link throws NullPointerException, and a different type at that level throws
			// ClassCastException.
			CompositeCategory compositeCategory = (CompositeCategory)this.getParent().getParent().getParent();
			return (IServiceRoot<? extends IService>)compositeCategory.getParent();
				
			
	}
}
