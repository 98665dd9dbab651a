package stubs.cloud;

import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the workspace service. So far it
 * reports its health; the app, service and publish paths are added here as the CLI's jobs need them.
 */
final class WorkspaceService {

	private final CloudStandIn standIn;

	WorkspaceService(CloudStandIn standIn) {
		this.standIn = standIn;
	}

	void register(Router router) {
		String root = "/" + standIn.settings().contextPath("workspace");
		router.open("GET", root + "/api/v1/healthcheck",
				call -> Router.Reply.ok(new JSONObject().put("healthCheck", standIn.settings().health("workspace"))));
	}
}
