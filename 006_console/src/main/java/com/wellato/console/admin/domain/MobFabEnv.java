/*
 * Maps one row of server_environment describing an environment and its account: guids, an account
 * id, a name, a version string, several service, auth and base URLs, and five spare text columns.
 * Equality is case-insensitive over the URL, guid, name and version strings and exact on
 * account_id, while id and the col fields are ignored. hashCode lowercases the same strings
 * through foldCase, so any two instances that equals accepts produce the same hash.
 */
package com.wellato.console.admin.domain;

import com.wellato.mobilefabric.util.EqualsHelper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "server_environment")
public class MobFabEnv extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "seq_server_environment")
	@SequenceGenerator(name = "seq_server_environment", sequenceName = "seq_server_environment")
	private Long id;
	/**
	 * This is the only column declared unique and non-null, so each stored environment needs a
	 * distinct guid. equals still compares it without regard to case.
	 */
	@Column(name = "environment_guid", unique = true, nullable = false)
	private String environment_guid;

	private String mobile_fabric_version;
	private String account_guid;
	/**
	 * This is a primitive int, so an unset account id reads 0 and compares equal to another unset
	 * one.
	 */
	private int account_id;
	private String environment_name;
	private String environment_service_url;
	private String account_auth_url;
	private String environment_auth_url;

	private String account_api_base_url;

	private String account_ui_base_url;

	// Miscellaneous Data
	private String col1;
	private String col2;
	private String col3;
	private String col4;
	private String col5;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMobile_fabric_version() {
		return mobile_fabric_version;
	}

	public void setMobile_fabric_version(String mobile_fabric_version) {
		this.mobile_fabric_version = mobile_fabric_version;
	}

	public String getAccount_guid() {
		return account_guid;
	}

	public void setAccount_guid(String account_guid) {
		this.account_guid = account_guid;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public String getEnvironment_guid() {
		return environment_guid;
	}

	public void setEnvironment_guid(String environment_guid) {
		this.environment_guid = environment_guid;
	}

	public String getEnvironment_name() {
		return environment_name;
	}

	public void setEnvironment_name(String environment_name) {
		this.environment_name = environment_name;
	}

	public String getEnvironment_service_url() {
		return environment_service_url;
	}

	public void setEnvironment_service_url(String environment_service_url) {
		this.environment_service_url = environment_service_url;
	}

	public String getAccount_auth_url() {
		return account_auth_url;
	}

	public void setAccount_auth_url(String account_auth_url) {
		this.account_auth_url = account_auth_url;
	}

	public String getEnvironment_auth_url() {
		return environment_auth_url;
	}

	public void setEnvironment_auth_url(String environment_auth_url) {
		this.environment_auth_url = environment_auth_url;
	}

	public String getAccount_api_base_url() {
		return account_api_base_url;
	}

	public void setAccount_api_base_url(String account_api_base_url) {
		this.account_api_base_url = account_api_base_url;
	}

	public String getAccount_ui_base_url() {
		return account_ui_base_url;
	}

	public void setAccount_ui_base_url(String account_ui_base_url) {
		this.account_ui_base_url = account_ui_base_url;
	}

	public String getCol1() {
		return col1;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public String getCol2() {
		return col2;
	}

	public void setCol2(String col2) {
		this.col2 = col2;
	}

	public String getCol3() {
		return col3;
	}

	public void setCol3(String col3) {
		this.col3 = col3;
	}

	public String getCol4() {
		return col4;
	}

	public void setCol4(String col4) {
		this.col4 = col4;
	}

	public String getCol5() {
		return col5;
	}

	public void setCol5(String col5) {
		this.col5 = col5;
	}

	/**
	 * A non-null pre-check result is returned directly. Otherwise the argument is cast to
	 * MobFabEnv, which throws ClassCastException for any other type. StringUtils.equalsIgnoreCase
	 * treats two nulls as equal and null against text as unequal. For example, an environment_name
	 * of "Prod" matches "PROD", but null matches only null.
	 */
	@Override
	public boolean equals(Object mobfabobj) {
		Boolean preCheckEquals = EqualsHelper.preCheckEquals(this, mobfabobj);
		if (preCheckEquals != null) {
			return preCheckEquals;
		}
		MobFabEnv inputEnv = (MobFabEnv) mobfabobj;
		return StringUtils.equalsIgnoreCase(account_auth_url, inputEnv.getAccount_auth_url())
				&& StringUtils.equalsIgnoreCase(account_guid, inputEnv.getAccount_guid())
				&& ((account_id == inputEnv.getAccount_id()))
				&& StringUtils.equalsIgnoreCase(environment_auth_url, inputEnv.getEnvironment_auth_url())
				&& StringUtils.equalsIgnoreCase(environment_guid, inputEnv.getEnvironment_guid())
				&& StringUtils.equalsIgnoreCase(environment_name, inputEnv.getEnvironment_name())
				&& StringUtils.equalsIgnoreCase(environment_service_url, inputEnv.getEnvironment_service_url())
				&& StringUtils.equalsIgnoreCase(mobile_fabric_version, inputEnv.getMobile_fabric_version())
				&& StringUtils.equalsIgnoreCase(account_api_base_url, inputEnv.getAccount_api_base_url())
				&& StringUtils.equalsIgnoreCase(account_ui_base_url, inputEnv.getAccount_ui_base_url());
	}

	/**
	 * Leaves out account_id and the col fields, which still keeps the contract: objects that
	 * equals accepts agree on every string hashed here. Folding case first makes "Prod" and "PROD"
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		return EqualsHelper.buildHashCode(foldCase(account_auth_url), foldCase(account_guid),
				foldCase(environment_auth_url), foldCase(environment_guid), foldCase(environment_name),
				foldCase(environment_service_url), foldCase(mobile_fabric_version), foldCase(account_api_base_url),
				foldCase(account_ui_base_url));
	}

	/**
	 * Null stays null, matching how equals treats two null fields as equal. Each char is
	 * upper-cased and then lower-cased, mirroring String's case-insensitive comparison, which
	 * counts chars as equal when their upper cases match or when the lower cases of those match.
	 * Two strings that compare equal ignoring case therefore fold to the same text; for example,
	 * "Prod" and "PROD" both become "prod".
	 */
	private static String foldCase(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder folded = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			folded.append(Character.toLowerCase(Character.toUpperCase(value.charAt(i))));
		}
		return folded.toString();
	}

}
