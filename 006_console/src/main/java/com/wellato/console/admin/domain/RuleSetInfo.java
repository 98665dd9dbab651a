/*
 * Carries a rule set's name and version as a plain serializable pair with no validation, so either
 * value may be null.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;

public class RuleSetInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String ruleSetName;
	private String version;
	
	public String getRuleSetName() {
		return ruleSetName;
	}
	
	public void setRuleSetName(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
}
