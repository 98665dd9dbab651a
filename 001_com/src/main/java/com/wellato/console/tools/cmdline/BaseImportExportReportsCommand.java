package com.wellato.console.tools.cmdline;

import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.reports.ReportsOperationInfo;

import java.io.IOException;

/**
 * Base for report import/export commands. It owns a ReportsOperationInfo created in the
 * constructor. initReportsInstance fills it from the application's instance info and identity
 * token, then calls its initialize. executeCore wraps IOExceptions from the subclass's
 * executeInternal into MobileFabricException.
 */
public abstract class BaseImportExportReportsCommand extends BaseOnPremiseAndCloudCommand {

	private ReportsOperationInfo reportsOperationInfo;

	public BaseImportExportReportsCommand(String commandName, ManagementApplication application) {
		super(commandName, application);
		setReportsOperationInfo(new ReportsOperationInfo());
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		try {
			executeInternal();
		} catch (IOException e) {
			throw new MobileFabricException(e.getMessage(), e);
		}

	}

	protected abstract void executeInternal() throws MobileFabricException, IOException;

	/**
	 * Reads every value from the application at call time, so the result reflects whatever
	 * instance the application holds by then. Each call refills and reinitializes the same object.
	 * "/apps" is appended to the workspace API URL.
	 */
	protected ReportsOperationInfo initReportsInstance() throws MobileFabricException {
		reportsOperationInfo.setIsCloudInstance(getApplication().getMFInstanceInfo().isCloudInstance());
		reportsOperationInfo.setAccountGuid(getApplication().getMFInstanceInfo().getAccountGuid());
		reportsOperationInfo.setAccountsApiUrl(getApplication().getMFInstanceInfo().getAccountsApiUrl());
		reportsOperationInfo.setAccountID(getApplication().getMFInstanceInfo().getAccountId());
		reportsOperationInfo.setWorkSpaceAppsApiUrl(getApplication().getMFInstanceInfo().getWorkspaceApiUrl() + "/apps");
		reportsOperationInfo.setAuthToken(getApplication().getIdentityToken());
		reportsOperationInfo.initialize();
		return reportsOperationInfo;
	}

	/**
	 * Package-private, so code in this package can replace the object the constructor created.
	 */
	void setReportsOperationInfo(ReportsOperationInfo reportsInit) {
		this.reportsOperationInfo = reportsInit;
	}

}
