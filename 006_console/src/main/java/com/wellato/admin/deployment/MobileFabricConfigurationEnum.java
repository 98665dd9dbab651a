package com.wellato.admin.deployment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Names of server_configuration properties the console writes itself: the consumer key and secret
 * of the environment and the settings of the application server deployer.
 */
public enum MobileFabricConfigurationEnum {

	consumer_key(false),
	consumer_secret(false),
	/** URL of the application server's manager (text) interface, e.g. http://host:8080/manager/text. */
	deployer_manager_url(true),
	deployer_username(true),
	deployer_password(true),
	/** Host and port of the master node that publish requests are sent on to in a server domain. */
	deployer_redirect_ip(true),
	deployer_redirect_port(true);

	private final boolean deployerConfiguration;

	MobileFabricConfigurationEnum(boolean deployerConfiguration) {
		this.deployerConfiguration = deployerConfiguration;
	}

	/**
	 * The names of the properties the deployment manager is configured with.
	 */
	public static List<String> getDeployerConfigurationNames() {
		return Arrays.stream(values()).filter(value -> value.deployerConfiguration).map(Enum::name)
				.collect(Collectors.toList());
	}
}
