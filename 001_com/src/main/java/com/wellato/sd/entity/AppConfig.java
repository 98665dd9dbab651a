/*
 * Holds the list of configuration parameters, bound to XML as repeated config-param elements, and
 * can produce a copy in which each parameter is copied too.
 */
package com.wellato.sd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class AppConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ConfigParam> configparam = new ArrayList<ConfigParam>();

	@XmlElement(name = "config-param")
	public List<ConfigParam> getConfigparam() {
		// Replaces a null list, such as one left by setConfigparam(null), and stores it so that
		// later adds through this getter are kept.
		if (configparam == null) {
			configparam = new ArrayList<ConfigParam>();
		}
		return configparam;
	}

	public void setConfigparam(List<ConfigParam> configparam) {
		this.configparam = configparam;
	}

	public AppConfig getCopy() {
		AppConfig aConfig = new AppConfig();
		List<ConfigParam> newConfig = aConfig.getConfigparam();
		Iterator<ConfigParam> itr = getConfigparam().iterator();
		while (itr.hasNext()) {
			ConfigParam param = itr.next().getCopy();
			newConfig.add(param);
		}
		return aConfig;
	}

}
