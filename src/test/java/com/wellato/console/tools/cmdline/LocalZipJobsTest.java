/*
 * Runs the zip-processing jobs in-process (merge-service-zip, merge-app-zip,
 * replace-identity-service-references, fetchPackageTemplate and patchPackage) on small zips built
 * with TestZips.write. TestZips.read then checks single entries of the output. The JSON inputs use
 * single quotes, which the tool accepts, and the assertions compare the double-quoted text the
 * tool writes back. The tests cover which side wins in a merge, the order of merged lists, a
 * refused merge, and placeholder filling limited to one service.
 */
package com.wellato.console.tools.cmdline;

import static com.wellato.console.tools.cmdline.TestZips.read;
import static com.wellato.console.tools.cmdline.TestZips.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.tools.api.ManagementApplication;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line jobs that work on export zips on disk, with no server, run as Invoker runs them. */
class LocalZipJobsTest {

	@TempDir
	Path dir;

	/**
	 * Returns the job's exit code: 0 on success, 1 on failure.
	 */
	private static int run(String... args) {
		return new CommandParser(new ManagementApplication()).parse(args).execute();
	}

	/**
	 * Builds an orchestration XML whose one config-param names a service, so the merged run.xml
	 * can be checked for both service names.
	 */
	private static String orchestration(String service) {
		return "<service id='run'><service-config><config-param name='service' value='" + service + "'/>"
				+ "</service-config></service>";
	}

	@Test
	void mergeServiceZipTakesSharedServicesFromTheTemplateAndKeepsBaseOnlyOnes() throws Exception {
		// The base has Orders (shared with the template) and Old (base only), and an orchestration
		// that refers to Orders.
		Path base = write(dir.resolve("base.zip"),
				"Services/Meta.json", "{'version':'1.0','intSvcs':[{'name':'Orders','version':'1.0'},"
						+ "{'name':'Old','version':'1.0'}],'orchSvcs':[{'name':'Orch','version':'1.0'}]}",
				"Services/Version.json", "base",
				"Services/_Integration/Orders/1.0/Meta.json", "{'jars':[{'name':'a.jar'}]}",
				"Services/_Integration/Orders/1.0/op.xml", "<base/>",
				"Services/_Integration/Old/1.0/op.xml", "<old/>",
				"Services/_Orchestration/Orch/1.0/run.xml", orchestration("Orders"));
		// The template has version 2.0, the shared Orders with different files and jar, New
		// (template only), and an orchestration that refers to New.
		Path template = write(dir.resolve("template.zip"),
				"Services/Meta.json", "{'version':'2.0','intSvcs':[{'name':'Orders','version':'1.0'},"
						+ "{'name':'New','version':'1.0'}],'orchSvcs':[{'name':'Orch','version':'1.0'}]}",
				"Services/_Integration/Orders/1.0/Meta.json", "{'jars':[{'name':'b.jar'}]}",
				"Services/_Integration/Orders/1.0/op.xml", "<template/>",
				"Services/_Integration/New/1.0/op.xml", "<new/>",
				"Services/_Orchestration/Orch/1.0/run.xml", orchestration("New"));
		Path out = Files.createDirectory(dir.resolve("out"));

		assertEquals(0, run("merge-service-zip", "--base-service-package-path", base.toString(),
				"--template-service-package-path", template.toString(), "--output-directory", out.toString(),
				"--output-package-name", "merged.zip", "--merge-orchestration"));

		Path merged = out.resolve("merged.zip");
		JSONObject meta = new JSONObject(read(merged, "Services/Meta.json"));
		// The top-level version stays the base's 1.0, not the template's 2.0.
		assertEquals("1.0", meta.getString("version"));
		// The merged list keeps the template's order first (Orders, New) and then appends the
		// base-only Old, with the shared Orders appearing once.
		assertEquals("[{\"name\":\"Orders\",\"version\":\"1.0\"},{\"name\":\"New\",\"version\":\"1.0\"},"
				+ "{\"name\":\"Old\",\"version\":\"1.0\"}]", meta.getJSONArray("intSvcs").toString());
		// For a service in both zips, the template's files replace the base's.
		assertEquals("<template/>", read(merged, "Services/_Integration/Orders/1.0/op.xml"));
		assertEquals("<old/>", read(merged, "Services/_Integration/Old/1.0/op.xml"));
		assertEquals("<new/>", read(merged, "Services/_Integration/New/1.0/op.xml"));
		// The jar lists are joined, with the template's b.jar before the base's a.jar.
		assertEquals("[{\"name\":\"b.jar\"},{\"name\":\"a.jar\"}]", new JSONObject(
				read(merged, "Services/_Integration/Orders/1.0/Meta.json")).getJSONArray("jars").toString());
		String run = read(merged, "Services/_Orchestration/Orch/1.0/run.xml");
		// --merge-orchestration combines both run.xml files. The double quotes show that the XML
		// was parsed and written again.
		assertTrue(run.contains("value=\"Orders\"") && run.contains("value=\"New\""), run);
		// Version.json exists only in the base and is copied unchanged.
		assertEquals("base", read(merged, "Services/Version.json"));
	}

	@Test
	void mergeServiceZipRefusesAnObjectServiceInTwoVersions() throws Exception {
		Path base = write(dir.resolve("base.zip"), "Services/Meta.json",
				"{'version':'1.0','objectSvcs':[{'name':'Shop','version':'1.0'}]}", "Services/Version.json", "base");
		Path template = write(dir.resolve("template.zip"), "Services/Meta.json",
				"{'version':'1.0','objectSvcs':[{'name':'Shop','version':'2.0'}]}");
		Path out = Files.createDirectory(dir.resolve("out"));

		// The object service Shop is 1.0 in the base and 2.0 in the template, so the job returns 1
		// and writes no output file.
		assertEquals(1, run("merge-service-zip", "--base-service-package-path", base.toString(),
				"--template-service-package-path", template.toString(), "--output-directory", out.toString(),
				"--output-package-name", "merged.zip"));
		assertFalse(Files.exists(out.resolve("merged.zip")));
	}

	@Test
	void mergeAppZipWritesTheMergedAppUnderTheBaseAppName() throws Exception {
		// The base app is BaseApp and the template app is TplApp; the merged result must use
		// BaseApp.
		Path base = write(dir.resolve("base.zip"),
				"Apps/BaseApp/Meta.json", "{'version':'1.0','subType':'mbaasapp','identity':['IdpA']}",
				"Apps/BaseApp/_Clientbins/web/1.0/Meta.json", "{'filename':'b.zip'}",
				"Apps/Version.json", "base",
				"Apps/_Identity/IdpA/Meta.json", "base");
		Path template = write(dir.resolve("template.zip"),
				"Apps/TplApp/Meta.json", "{'version':'3.0','subType':'other','identity':['IdpA','IdpB']}",
				"Apps/_Identity/IdpA/Meta.json", "template",
				"Apps/_Identity/IdpB/Meta.json", "templateB");
		Path out = Files.createDirectory(dir.resolve("out"));

		assertEquals(0, run("merge-app-zip", "--base-app-package-path", base.toString(),
				"--template-app-package-path", template.toString(), "--output-directory", out.toString(),
				"--output-package-name", "merged.zip"));

		Path merged = out.resolve("merged.zip");
		JSONObject meta = new JSONObject(read(merged, "Apps/BaseApp/Meta.json"));
		// version and subType come from the base (1.0 and mbaasapp), while the identity list is
		// the union in order, [IdpA, IdpB].
		assertEquals("1.0", meta.getString("version"));
		assertEquals("mbaasapp", meta.getString("subType"));
		assertEquals("[\"IdpA\",\"IdpB\"]", meta.getJSONArray("identity").toString());
		// The identity file of IdpA, present on both sides, takes the template's content.
		assertEquals("template", read(merged, "Apps/_Identity/IdpA/Meta.json"));
		assertEquals("templateB", read(merged, "Apps/_Identity/IdpB/Meta.json"));
		// The client binary entry exists only in the base and is kept.
		assertEquals("{\"filename\":\"b.zip\"}", read(merged, "Apps/BaseApp/_Clientbins/web/1.0/Meta.json"));
		assertEquals("base", read(merged, "Apps/Version.json"));
	}

	@Test
	void replaceIdentityServiceReferencesRewritesTheOldNameInOperationsEndpointsAndVerbs() throws Exception {
		// IdpB's Meta.json declares type oauth2; the job also writes that type wherever it renames
		// IdpA to IdpB.
		Path app = write(dir.resolve("app.zip"),
				"Apps/Shop/Meta.json", "{'identity':['IdpA','IdpB'],'intSvcs':[{'name':'Orders','version':'1.0',"
						+ "'etag':'e1'}],'objectSvcs':[{'name':'Obj','version':'1.0','etag':'e2'}]}",
				"Apps/_Identity/IdpB/Meta.json", "{'type':'oauth2'}",
				"Apps/_Integration/Orders/1.0/Operations/get.xml", "<service id='get'><service-config>"
						+ "<config-param name='identityProvider' value='IdpA'/><config-param name='identityProviderType' "
						+ "value='basic'/></service-config><service-input><header name='h'><param name='a' "
						+ "sourcevalue='IdpA.token'/></header><param name='p' sourcevalue='x.IdpA.y'/></service-input></service>",
				"Apps/_Integration/Orders/1.0/Endpoints/default.xml", "<endpoint name='default'><config><entry>"
						+ "<key>identityProvider</key><value>IdpA</value></entry><entry><key>identityProviderType</key>"
						+ "<value>basic</value></entry></config></endpoint>",
				"Apps/_ObjectServices/Obj/1.0/_Endpoints/default.json",
				"{'config':{'identityProvider':'IdpA','identityProviderType':'basic'}}",
				"Apps/_ObjectServices/Obj/1.0/Person/Operations/get.json",
				"{'operationConfig':{'inputs':[{'name':'u','testValue':'IdpA.profile'},{'name':'v','testValue':'IdpA.email'}]}}");
		Path out = Files.createDirectory(dir.resolve("out"));

		assertEquals(0, run("replace-identity-service-references", "--input-package-path", app.toString(),
				"--output-directory", out.toString(), "--output-package-name", "renamed.zip",
				"--existing-identity-service-name", "IdpA", "--new-identity-service-name", "IdpB"));

		Path renamed = out.resolve("renamed.zip");
		String operation = read(renamed, "Apps/_Integration/Orders/1.0/Operations/get.xml");
		assertFalse(operation.contains("IdpA"), operation);
		// Whole values change (IdpA becomes IdpB, basic becomes oauth2), and so does a name inside
		// a dotted path, for example IdpA.token becomes IdpB.token and x.IdpA.y becomes x.IdpB.y.
		assertTrue(operation.contains("value=\"IdpB\"") && operation.contains("value=\"oauth2\"")
				&& operation.contains("sourcevalue=\"IdpB.token\"") && operation.contains("sourcevalue=\"x.IdpB.y\""),
				operation);
		String endpoint = read(renamed, "Apps/_Integration/Orders/1.0/Endpoints/default.xml");
		assertTrue(endpoint.contains("<value>IdpB</value>") && endpoint.contains("<value>oauth2</value>"), endpoint);
		JSONObject config = new JSONObject(read(renamed, "Apps/_ObjectServices/Obj/1.0/_Endpoints/default.json"))
				.getJSONObject("config");
		assertTrue(config.similar(new JSONObject().put("identityProvider", "IdpB").put("identityProviderType", "oauth2")),
				config.toString());
		JSONArray inputs = new JSONObject(read(renamed, "Apps/_ObjectServices/Obj/1.0/Person/Operations/get.json"))
				.getJSONObject("operationConfig").getJSONArray("inputs");
		assertEquals("IdpB.profile", inputs.getJSONObject(0).getString("testValue"));
		assertEquals("IdpB.email", inputs.getJSONObject(1).getString("testValue"));
		JSONObject meta = new JSONObject(read(renamed, "Apps/Shop/Meta.json"));
		// The etags of both services that had files changed must differ from their old values e1
		// and e2.
		assertNotEquals("e1", meta.getJSONArray("intSvcs").getJSONObject(0).getString("etag"));
		assertNotEquals("e2", meta.getJSONArray("objectSvcs").getJSONObject(0).getString("etag"));
	}

	/**
	 * Two parameters of the integration service Svc: host has the default example.org, and port
	 * has no default.
	 */
	private static final String PARAMETERS = "[{'name':'host','serviceName':'Svc','serviceType':'integration',"
			+ "'type':'String','defaultValue':'example.org'},{'name':'port','serviceName':'Svc',"
			+ "'serviceType':'integration','type':'Integer'}]";

	@Test
	void fetchPackageTemplateCopiesParametersJsonOutOfThePackage() throws Exception {
		Path pkg = write(dir.resolve("pkg.zip"), "export/Services/Meta.json", "{}",
				"export/Services/Parameters.json", PARAMETERS);
		// The out folder is never created here, so the job must create the parent folder of the
		// file it writes.
		Path parameters = dir.resolve("out/Parameters.json");

		assertEquals(0, run("fetchPackageTemplate", "-f", pkg.toString(), "-pf", parameters.toString()));
		// The written file matches the parameters entry exactly, once the single quotes are turned
		// into double quotes.
		assertEquals(PARAMETERS.replace('\'', '"'), Files.readString(parameters));
	}

	@Test
	void patchPackageFillsTheParametersIntoTheFilesOfTheirServiceOnly() throws Exception {
		Path pkg = write(dir.resolve("pkg.zip"), "export/Services/Meta.json", "{}",
				"export/Services/Parameters.json", PARAMETERS,
				"export/Services/_Integration/Svc/Operations/op.xml", "<op url='http://${host}:${port}/a'/>",
				"export/Services/_Integration/Other/op.xml", "<op url='http://${host}/b'/>");
		JSONArray values = new JSONArray(PARAMETERS.replace('\'', '"'));
		// Only port receives a value (8080). host has none, so its default applies:
		// ${host}:${port} becomes example.org:8080.
		values.getJSONObject(1).put("value", 8080);
		Path parameters = Files.writeString(dir.resolve("values.json"), values.toString());
		Path patched = dir.resolve("patched.zip");

		assertEquals(0, run("patchPackage", "-f", pkg.toString(), "-pf", parameters.toString(), "-pp", patched.toString()));
		assertEquals("<op url=\"http://example.org:8080/a\"/>", read(patched, "export/Services/_Integration/Svc/Operations/op.xml"));
		// The file of service Other keeps its placeholder because both parameters name Svc, though
		// its quotes are still rewritten.
		assertEquals("<op url=\"http://${host}/b\"/>", read(patched, "export/Services/_Integration/Other/op.xml"));
		assertEquals("{}", read(patched, "export/Services/Meta.json"));
	}
}
