package com.wellato.console.tenancy;

import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.tenant.TenantException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * The environment of the console's single tenant, read anew from the admin database on each call:
 * its server_configuration rows and the registered environment.
 */
@Service
public class EnvironmentServiceImpl implements EnvironmentService {

	@Autowired
	@Qualifier("adminDataSource")
	private DataSource adminDataSource;

	@Override
	public Map<String, String> getEnvironmentDetails() throws TenantException {
		try (Connection connection = adminDataSource.getConnection()) {
			return TenantEnvironmentReader.readEnvironmentDetails(connection, null);
		} catch (SQLException e) {
			throw new TenantException("Reading the environment of the single tenant failed", e);
		}
	}
}
