/*
 * Starts a zip-based deployment. It first marks the process record as creating_thread, then hands
 * the process, temp directory and zip to BasicDeploymentInvoker.processZipAndPublishAsync. The
 * status update comes first, so the stored record shows the hand-off before the invoker runs.
 */
package com.wellato.console.admin.handler;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.threads.impl.BasicDeploymentInvoker;

import java.util.zip.ZipFile;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("basicDeploymentHandler")
public class BasicDeploymentHandler {

	@Autowired
	private ProcessInfoService processInfoService;

	@Autowired
	private BasicDeploymentInvoker deploymentInvoker;
	
	public void processZipAndPublish(ProcessInfo processInfo, ZipFile zipfile, String tempDir) {

		// UPDATE THE PROCESS STATUS TO 'creating thread'
		processInfoService.updateProcessInfoStatus(processInfo.getProcessGuid(),
				DeployResponseBean.DeployStatus.creating_thread.name());

		deploymentInvoker.processZipAndPublishAsync(processInfo, tempDir, zipfile);
	}

}
