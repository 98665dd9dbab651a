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
	consumer_secret(false);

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
