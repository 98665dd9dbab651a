package com.wellato.console.tools.zipmerge;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.sd.constants.EncodingConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZipBuilder {

	private ZipFile baseZipFile;
	private ZipFile templateZipFile;
	private List<? extends ZipEntry> baseZipFileEntries;
	private List<? extends ZipEntry> templateZipFileEntries;
	private ZipOutputStream outputZipStream;
    private File outputZipFile;
	private JSONObject resourceMeta;

	/**
	 * Opens both input zips and initializes the output zip
	 * @param baseServiceZipPath
	 * @param templateServiceZipPath
	 * @param outputDirectory
	 * @param outputFileName
	 * @param override
	 * @throws IOException
	 * @throws MobileFabricException
	 */
	public ZipBuilder(String baseServiceZipPath, String templateServiceZipPath, String outputDirectory, String outputFileName, boolean override) throws IOException, MobileFabricException {
		baseZipFile = new ZipFile(baseServiceZipPath);
		templateZipFile = new ZipFile(templateServiceZipPath);
		// Entries are listed once here. The helpers below filter these lists into new lists and
		// never change them.
		baseZipFileEntries = Collections.list(baseZipFile.entries());
		templateZipFileEntries = Collections.list(templateZipFile.entries());
		resourceMeta = new JSONObject();
		try {
			initOutputZip(outputDirectory, outputFileName, override);
		} catch (Exception e) {
			IOUtils.closeQuietly(baseZipFile, null);
			IOUtils.closeQuietly(templateZipFile, null);
			throw e;
		}
	}

	/**
	 * Initialize the output zip file to write to
	 * @param outputDirectory
	 * @throws IOException
	 * @throws MobileFabricException
	 */
	public void initOutputZip(String outputDirectory, String outputFileName, boolean override) throws IOException, MobileFabricException {
		// File.createTempFile creates the file on disk, so the exists check below applies only
		// when a name is given. A null name gives a unique "pkg-merge*.zip" in outputDirectory.
		this.outputZipFile = outputFileName == null ? File.createTempFile("pkg-merge", ".zip", new File(outputDirectory)) : new File(outputDirectory + "/" + outputFileName);

		if (outputFileName != null && this.outputZipFile.exists() && !override) {
			throw new MobileFabricException("Output file with given filename already exists. Please specify --override-existing or use a different name.");
		}
		// FileOutputStream truncates an existing file, so with override set, the old output is
		// replaced.
		this.outputZipStream = new ZipOutputStream(new FileOutputStream(this.outputZipFile));
	}

	/**
	 * Close the output zip stream
	 */
	public void closeOutputStream() {
		// The zip is complete only after this close, which writes the central directory. Any
		// IOException from closing is dropped.
		IOUtils.closeQuietly(this.outputZipStream, null);
	}

	public void closeInputStreams() throws IOException {
		this.baseZipFile.close();
		this.templateZipFile.close();
	}

	public ZipFile getBaseZipFile() {
		return baseZipFile;
	}

	public ZipFile getTemplateZipFile() {
		return templateZipFile;
	}

	public List<? extends ZipEntry> getBaseZipFileEntries() {
		return baseZipFileEntries;
	}

	public List<? extends ZipEntry> getTemplateZipFileEntries() {
		return templateZipFileEntries;
	}

	public File getOutputZipFile() {
		return outputZipFile;
	}

	/**
	 * Copies the data in a template zip entry to the corresponding entry in the output zip
	 * 
	 * @param entry
	 * @throws IOException
	 */
	public void copyZipEntryDataFromTemplateZip(ZipEntry entry) throws IOException {
		ConsoleLogger.log("Copying file from template zip: " + entry.getName());
		copyZipEntryFromFile(entry, templateZipFile);
	}

	/**
	 * Copies the data in a base zip entry to the corresponding entry in the output zip
	 * 
	 * @param entry
	 * @throws IOException
	 */
	public void copyZipEntryDataFromBaseZip(ZipEntry entry) throws IOException {
		ConsoleLogger.log("Copying file from base zip: " + entry.getName());
		copyZipEntryFromFile(entry, baseZipFile);
	}

	/**
     * The base zip refers to the older zip in the merge. This refers to the older app resources also.
     * The template zip refers to the newer zip in the merge.
     * Writes the merged output zip and closes the output stream.
     * 
	 * @param resourceState
     * @throws IOException
     */
	public void buildOutputZip(ZipResourceState resourceState) throws IOException {
		// The order matters. Each entry name can be written only once, and Meta.json is written
		// near the end because earlier steps fill resourceMeta. Every step returns this, and the
		// output stream is closed last.
		this.updateArtifactVersion(resourceState)
				.handleAppDependencies(resourceState)
				.ignoreLegacyServices(resourceState)
				.copyIdentityServices(resourceState)
				.copyIntegrationServices(resourceState)
				.copyOrchestrationServices(resourceState)
				.copyObjectServices(resourceState)
				.copyExtendedFolder(resourceState)
				.updateRulesServicesMeta(resourceState)
				.copyWorkflowServices(resourceState)
				.copyJars(resourceState.isApp())
				.copyDataAdapters(resourceState.isApp())
				.copyMetaJSONForOutputZip(resourceState)
				.copyVersionJSONForOutputZip(resourceState);
		this.outputZipStream.close();
	}

	/**
	 * Update the artifact version in output zip with the version of the base zip.
	 * @param resourceState
	 * @return this
	 */
	public ZipBuilder updateArtifactVersion(ZipResourceState resourceState) {
		// getString throws a JSONException if the base meta has no "version" key.
		resourceMeta.put("version", resourceState.getBaseServiceZipMeta().getString("version"));
		return this;
	}

	/**
	 * For apps, copies subType and description into the meta and merges the client bins and messaging folders
	 * @param resourceState 
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder handleAppDependencies(ZipResourceState resourceState) throws IOException {
		if (!resourceState.isApp()) {
			return this;
		}
		resourceMeta.put("subType", resourceState.getBaseServiceZipMeta().getString("subType"));
		// When the base meta has no description, the base app name is used instead.
		resourceMeta.put("description", resourceState.getBaseServiceZipMeta().has("description") ? resourceState.getBaseServiceZipMeta().getString("description"): resourceState.getBaseAppName());
		mergeAndCopyResourceByFolderPath(String.format("Apps/%s/_Clientbins", resourceState.getBaseAppName()));
		mergeAndCopyResourceByFolderPath(String.format("Apps/%s/_Messaging", resourceState.getBaseAppName()));
		return this;
	}

	/**
	 * Ignores both the IDE services and, for apps, the Sync and Logic services if present in the base zip.
     *
	 * @param resourceState 
	 * @return this
	 * @throws IOException
	 */
	public ZipBuilder ignoreLegacyServices(ZipResourceState resourceState) throws IOException {
        ignoreLegacyIDEServices(resourceState);
		if(resourceState.isApp()) {
            ignoreSyncAndLogicServices(resourceState);
		}
		return this;
	}

	/**
	 * Copies Sync, sync data source and logic package resources from the base zip without merging
	 * @param resourceState
	 * @return this
	 * @throws IOException
	 */
	public ZipBuilder ignoreSyncAndLogicServices(ZipResourceState resourceState) throws IOException {
		// Matching is by name prefix, so an entry under a folder such as "_SyncX" also counts.
		if (getSvcsEntries(baseZipFileEntries, String.format("Apps/%s/_Sync", resourceState.getBaseAppName())).size() != 0) {
			ConsoleLogger.log("Warning: Skipping sync services");
			copyResourceByFolderPathFromBaseZip(String.format("Apps/%s/_Sync", resourceState.getBaseAppName()));
		}
		
		if (getSvcsEntries(baseZipFileEntries, String.format("Apps/%s/_DataSource", resourceState.getBaseAppName())).size() != 0) {
			ConsoleLogger.log("Warning: Skipping data source related to sync");
			copyResourceByFolderPathFromBaseZip(String.format("Apps/%s/_DataSource", resourceState.getBaseAppName()));
		}

		if (getSvcsEntries(baseZipFileEntries, "Apps/_LogicPackages").size() != 0) {
			ConsoleLogger.log("Warning: Skipping logic packages");
			// getJSONArray throws if the base meta has no "logic" array while the base zip does
			// have logic package entries.
			resourceMeta.put("logic", resourceState.getBaseServiceZipMeta().getJSONArray("logic"));
			copyResourceByFolderPathFromBaseZip("Apps/_LogicPackages");
		}
		
		return this;
	}

	public void ignoreLegacyIDEServices(ZipResourceState resourceState) throws IOException {
        String resourceFolderPath = resourceState.isApp() ? "Apps/_IDEServices" : "Services/_IDEServices";

		if (getSvcsEntries(baseZipFileEntries, resourceFolderPath).size() != 0) {
			ConsoleLogger.log("Warning: Skipping legacy IDEServices");
			// Like "logic", "ideSvcList" must be present in the base meta whenever IDE service
			// entries exist.
			resourceMeta.put("ideSvcList", resourceState.getBaseServiceZipMeta().getJSONArray("ideSvcList"));
			copyResourceByFolderPathFromBaseZip(resourceFolderPath);
		}
	}

	/**
	 * Copies Identity services and updates their meta
	 * 
	 * @param resourceState 
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder copyIdentityServices(ZipResourceState resourceState) throws IOException {
        copyResourceBySubFolderType(resourceState.isApp() ? "Apps/_Identity" : "Services/_Identity");
        // JSONArray::new builds the array straight from the list elements, with no ServiceDetails
        // conversion.
        this.updateServiceMetaForResultZip("identity", resourceState.getIdentitySvcsInTemplateServiceZip(), resourceState.getNonConflictingIdentitySvcsListInBaseZip(), JSONArray::new);

		return this;
	}

	/**
	 * 1. Conflicting Integration services (between both zips) are picked from the template zip, except their Meta.json
     * 2. non conflicting Integration services in the template zip are picked from the template zip
     * 3. non conflicting Integration services in the base zip are picked from the base zip
	 * 
	 * @param resourceState 
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder copyIntegrationServices(ZipResourceState resourceState) throws IOException {
		copyIntegrationSvcResources(resourceState);
		this.updateServiceMetaForResultZip("intSvcs", resourceState.getIntegrationSvcsInTemplateServiceZip(), resourceState.getNonConflictingIntegrationSvcsListInBaseZip(), this::convertServiceDetailsListToJSONArray);

		return this;
	}

	/**
	 * 1. All Orchestration services in the template zip are picked from the template zip.
     * 2. non conflicting services in the base zip are picked from the base zip.
	 * 
	 * @param resourceState 
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder copyOrchestrationServices(ZipResourceState resourceState) throws IOException {
		copyResourceBySubFolderType(resourceState.isApp() ? "Apps/_Orchestration" : "Services/_Orchestration");
		this.updateServiceMetaForResultZip("orchSvcs", resourceState.getOrchestrationSvcsInTemplateServiceZip(), resourceState.getNonConflictingOrchestrationSvcsListInBaseZip(), this::convertServiceDetailsListToJSONArray);

		return this;
	}

	/**
     * Copies Object services from both zips. Storage object services are filtered out of the template zip
	 * and taken from the base zip instead.
     * 
	 * @param resourceState 
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder copyObjectServices(ZipResourceState resourceState) throws IOException {
		copyResourceBySubFolderTypeWithoutFieldsAndRelationships(resourceState, resourceState.isApp() ? "Apps/_ObjectServices" : "Services/_ObjectServices");
		// The match here is an exact service name, unlike the path-segment match used on entry paths.
		// A template service named in the storage-only set is dropped from the meta.
		List<ServiceDetails> templatePkgEntries = resourceState.getObjectSvcsInTemplateServiceZip().stream()
				.filter(entry -> verifyWhetherEntryIsEqualToSetElement(resourceState.getStorageObjSvcsInTemplateOnlySet(), entry))
				.collect(Collectors.toList());

		this.updateServiceMetaForResultZip("objectSvcs", templatePkgEntries, resourceState.getNonConflictingObjectSvcsListInBaseZip(), this::convertServiceDetailsListToJSONArray);

		return this;
	}

	/**
	 * Updates the meta with the Rules services of the template zip and the non conflicting ones of the base zip
	 * 
	 * @param resourceState 
	 * @return this
	 */
	public ZipBuilder updateRulesServicesMeta(ZipResourceState resourceState) {
		this.updateServiceMetaForResultZip("rulesSvcs", resourceState.getRulesSvcsInTemplateServiceZip(), resourceState.getNonConflictingRulesSvcsListInBaseZip(), this::convertServiceDetailsListToJSONArray);

		return this;
	}

	/**
	 * Copies Workflow services from the template zip. However, we need to filter out the conflicts with the base zip
	 * @param resourceState 
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder copyWorkflowServices(ZipResourceState resourceState) throws IOException {
		copyResourceBySubFolderTypeForWorkflowSvcs(resourceState, resourceState.isApp() ? "Apps/_WorkflowServices" : "Services/_WorkflowServices");
		// Only workflow services linked to storage objects present in the template alone are left
		// out of the meta.
		List<ServiceDetails> templatePkgEntries = resourceState.getWorkflowSvcsInTemplateServiceZip().stream()
				.filter(entry -> verifyWhetherEntryIsEqualToSetElement(resourceState.getWorkflowSvcsLinkedWithStorageSvcObjectPresentInTemplateOnlySet(), entry))
				.collect(Collectors.toList());

		this.updateServiceMetaForResultZip("workflowSvcs", templatePkgEntries, resourceState.getNonConflictingWorkflowSvcsListInBaseZip(), this::convertServiceDetailsListToJSONArray);

		return this;
	}

    /**
     * Create meta json at the location specified
     *
	 * @param resourceState
     * @return this
     * @throws IOException
     */
	public ZipBuilder copyMetaJSONForOutputZip(ZipResourceState resourceState) throws IOException {
        String metaLocation = resourceState.isApp() ? String.format("Apps/%s/Meta.json", resourceState.getBaseAppName()) : "Services/Meta.json";
		ConsoleLogger.log("Creating file Meta.json for output zip: " + metaLocation);
		createZipEntryFromWithStringData(metaLocation, resourceMeta.toString(4));

		return this;
	}

    /**
     * Copy the version json from the base zip file to the output zip
     *
	 * @param resourceState
     * @return this
     * @throws IOException
     */
	public ZipBuilder copyVersionJSONForOutputZip(ZipResourceState resourceState) throws IOException {
        // The format string has no placeholder, so for apps the entry is always
        // "Apps/Version.json" and the app name has no effect. The base zip must contain this
        // entry.
        copyZipEntryDataFromBaseZip(new ZipEntry(resourceState.isApp() ? String.format("Apps/Version.json", resourceState.getBaseAppName()) : "Services/Version.json"));

		return this;
	}

	/**
	 * Copy Jars from both zips
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder copyJars(boolean isApp) throws IOException {
        copyResourceBySubFolderType(isApp ? "Apps/_JARs" : "Services/_JARs");

		return this;
	}

	/**
	 * Copy Data Adapters from both zips
	 * @return this
	 * @throws IOException 
	 */
	public ZipBuilder copyDataAdapters(boolean isApp) throws IOException {
        copyResourceBySubFolderType(isApp ? "Apps/_DataAdapters" : "Services/_DataAdapters");

		return this;
	}

	/**
	 * Copy extended features from the base zip
	 * @param resourceState
	 * @return  this
	 * @throws IOException 
	 */
	private ZipBuilder copyExtendedFolder(ZipResourceState resourceState) throws IOException {
		// This runs for every app, and for services only when they have extensions. The folder is
		// always "Apps/_Extended".
		if (!resourceState.isApp() && !resourceState.hasExtensions()) {
			return this;
		}
		// put stores the text as a JSON string value, not as a nested object.
		resourceMeta.put("meta", "{\"locked\":true}");
		copyResourceBySubFolderType("Apps/_Extended");

		return this;
	}

    /**
     * Get Conflicting entries from a list of source and target entry lists
     *
     * @param sourceEntries
     * @param targetEntries
     * @return Conflicting elements
     */
    public List<? extends ZipEntry> getConflictingEntriesBetweenSourceAndTargetEntryList(List<? extends ZipEntry> sourceEntries, List<? extends ZipEntry> targetEntries) {
        // Returns entries taken from sourceEntries whose name also appears in targetEntries. Each
        // check scans targetEntries, so the cost is sources times targets.
        return sourceEntries.stream().filter(zipEntry -> listHasZipEntry(targetEntries, zipEntry.getName())).collect(Collectors.toList());
    }

    /**
     * Get non Conflicting entries from a list of source and target entry lists
     *
     * @param sourceEntries
     * @param targetEntries
     * @return Non Conflicting elements in source for the given target
     */
    public List<? extends ZipEntry> getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(List<? extends ZipEntry> sourceEntries, List<? extends ZipEntry> targetEntries) {
        // With the conflicting list as the target, this leaves the source entries whose names are
        // absent there.
        return sourceEntries.stream().filter(zipEntry -> !listHasZipEntry(targetEntries, zipEntry.getName())).collect(Collectors.toList());
    }

    /*
     * ==============================
     * Helper methods only used within this class
     * ==============================
     */

    /**
     * This is used to filter the workflow services that are linked with storage objects
     * The rest of the services are copied over to the output zip
     *
     * @param zipResourceState
     * @param resourceSubFolderType
     * @throws IOException
     */
    private void copyResourceBySubFolderTypeForWorkflowSvcs(ZipResourceState zipResourceState, String resourceSubFolderType) throws IOException {
        List<? extends ZipEntry> templatePkgEntries  = getSvcsEntries(templateZipFileEntries, resourceSubFolderType);
        List<? extends ZipEntry> basePkgEntries = getSvcsEntries(baseZipFileEntries, resourceSubFolderType);

        // This only logs a warning. The filtering below runs whether or not the set is empty.
        if (zipResourceState.getWorkflowSvcsLinkedWithStorageSvcObjectInTemplateSet().size() != 0) {
            ConsoleLogger.log("Warning: Skipping workflow services");
        }
        // Remove in template
        templatePkgEntries.removeIf(entry -> verifyWhetherEntryContainsSetElement(zipResourceState.getWorkflowSvcsLinkedWithStorageSvcObjectInTemplateSet(), entry));
        List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesBetweenSourceAndTargetEntryList(basePkgEntries, templatePkgEntries);
        // Base entries that share a name with a kept template entry are skipped. ZipOutputStream
        // throws a ZipException on a duplicate entry name.
        List<? extends ZipEntry> nonConflictingSubZipFileEntriesInBaseZip = getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(basePkgEntries, conflictingSubZipFileEntries);

        for (ZipEntry entry : templatePkgEntries) {
            copyZipEntryDataFromTemplateZip(entry);
        }

        for (ZipEntry entry : nonConflictingSubZipFileEntriesInBaseZip) {
            copyZipEntryDataFromBaseZip(entry);
        }
    }

	/**
	 * Given a resource sub-folder type, check for conflicts and copy the resource from the appropriate zip
	 * @param resourceSubFolderType
	 * @throws IOException
	 */
	private void copyResourceBySubFolderType(String resourceSubFolderType) throws IOException {
		// For "_Extended", template entries are never read, so the conflict list is empty and
		// every base entry is copied.
		List<? extends ZipEntry> templatePkgEntries  = !resourceSubFolderType.contains("_Extended") ? getSvcsEntries(templateZipFileEntries, resourceSubFolderType) : new ArrayList<>();
		List<? extends ZipEntry> basePkgEntries = getSvcsEntries(baseZipFileEntries, resourceSubFolderType);
		List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesBetweenSourceAndTargetEntryList(basePkgEntries, templatePkgEntries);

		List<? extends ZipEntry> nonConflictingSubZipFileEntriesInBaseZip = getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(basePkgEntries, conflictingSubZipFileEntries);

		for (ZipEntry entry : templatePkgEntries) {
			copyZipEntryDataFromTemplateZip(entry);
		}

		for (ZipEntry entry : nonConflictingSubZipFileEntriesInBaseZip) {
			copyZipEntryDataFromBaseZip(entry);
		}		
	}

	/**
	 * Copies all template zip entries under the folder and the base zip entries that do not conflict with them
	 * @param resourceFolderPath
	 * @throws IOException
	 */
	private void mergeAndCopyResourceByFolderPath(String resourceFolderPath) throws IOException {
		List<? extends ZipEntry> basePkgEntries = getSvcsEntries(baseZipFileEntries, resourceFolderPath);
		List<? extends ZipEntry> templatePkgEntries  = getSvcsEntries(templateZipFileEntries, resourceFolderPath);
		List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesBetweenSourceAndTargetEntryList(basePkgEntries, templatePkgEntries);
		List<? extends ZipEntry> nonConflictingSubZipFileEntriesInBaseZip = getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(basePkgEntries, conflictingSubZipFileEntries);

		for (ZipEntry entry : templatePkgEntries) {
			copyZipEntryDataFromTemplateZip(entry);
		}

		for (ZipEntry entry : nonConflictingSubZipFileEntriesInBaseZip) {
			copyZipEntryDataFromBaseZip(entry);
		}
	}

	/**
	 * Copying Integration services, check for conflicts and copy the resource from the appropriate zip
	 * @param zipResourceState
	 * @throws IOException
	 */
	private void copyIntegrationSvcResources(ZipResourceState zipResourceState) throws IOException {
		List<? extends ZipEntry> templatePkgEntries  = getSvcsEntries(templateZipFileEntries, zipResourceState.isApp() ? "Apps/_Integration" : "Services/_Integration");
		List<? extends ZipEntry> basePkgEntries = getSvcsEntries(baseZipFileEntries, zipResourceState.isApp() ? "Apps/_Integration" : "Services/_Integration");
		List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesBetweenSourceAndTargetEntryList(basePkgEntries, templatePkgEntries);

		List<? extends ZipEntry> nonConflictingSubZipFileEntriesInBaseZip = getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(basePkgEntries, conflictingSubZipFileEntries);
		List<? extends ZipEntry> nonConflictingSubZipFileEntriesInTemplateZip = getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(templatePkgEntries, conflictingSubZipFileEntries);
		// The conflicting entries are base-zip entries, but they are read from the template zip by
		// name. Their Meta.json files are left out and written from the merged map below.
		List<? extends ZipEntry> filteredTemplatePkgEntries = conflictingSubZipFileEntries.stream().filter(zipEntry -> !zipEntry.getName().endsWith("Meta.json")).collect(Collectors.toList());

		for (ZipEntry entry : filteredTemplatePkgEntries) {
			copyZipEntryDataFromTemplateZip(entry);
		}

		for (ZipEntry entry : nonConflictingSubZipFileEntriesInTemplateZip) {
			copyZipEntryDataFromTemplateZip(entry);
		}

		for (ZipEntry entry : nonConflictingSubZipFileEntriesInBaseZip) {
			copyZipEntryDataFromBaseZip(entry);
		}

		// Write the merged meta of the integration services
		Map<String, JSONObject> metaEntries = zipResourceState.getIntegrationSvcMetaDataMap();
		// Each key is written as a new entry name. It must not match an entry copied above, such
		// as a non-conflicting Meta.json, or putNextEntry throws a duplicate-entry ZipException.
		for (Map.Entry<String, JSONObject> entry : metaEntries.entrySet()) {
			createZipEntryFromWithStringData(entry.getKey(), entry.getValue().toString(4));
		}
	}

	/**
	 * When fields and relationships need not be copied.
	 *  Check for conflicts and copy the resource from the appropriate zip
	 * @param zipResourceState
	 * @param resourceSubFolderType
	 * @throws IOException
	 */
	private void copyResourceBySubFolderTypeWithoutFieldsAndRelationships(ZipResourceState zipResourceState, String resourceSubFolderType) throws IOException {
		List<? extends ZipEntry> initialTemplatePkgEntries  = getSvcsEntries(templateZipFileEntries, resourceSubFolderType);
		List<? extends ZipEntry> initialBasePkgEntries = getSvcsEntries(baseZipFileEntries, resourceSubFolderType);

		List<ZipEntry> templatePkgEntries = new ArrayList<>();
		List<ZipEntry> basePkgEntries = new ArrayList<>();
		List<ZipEntry> dataStorageSvcsInBasePkgEntries = new ArrayList<>();
		Set<String> dataStorageSvcsToFilterFromBasePkgEntries = new HashSet<>();

		if (zipResourceState.getStorageObjSvcsSet().size() != 0) {
			ConsoleLogger.log("Warning: Skipping object services of type Storage");
		}
		// Remove in template
		initialTemplatePkgEntries.stream().filter(zipEntry -> verifyWhetherEntryDoesNotContainsSetElement(zipResourceState.getStorageObjSvcsInTemplateSet(), zipEntry)).forEach(zipEntry -> templatePkgEntries.add(zipEntry));
		templatePkgEntries.forEach(zipEntry -> {
			if (verifyWhetherEntryContainsSetElement(zipResourceState.getStorageObjSvcsInBaseSet(), zipEntry)) {
				// Index 2 is the service folder, e.g. "Apps/_ObjectServices/Orders/Meta.json"
				// gives "Orders". The entry name needs at least three segments.
				dataStorageSvcsToFilterFromBasePkgEntries.add(zipEntry.getName().split("/")[2]);
			}
		});
		// Base storage services are kept unless a remaining template entry uses the same folder
		// name. In that case the template copy is written instead.
		initialBasePkgEntries.stream().filter(zipEntry -> verifyWhetherEntryContainsSetElement(zipResourceState.getStorageObjSvcsInBaseSet(), zipEntry)).filter(zipEntry -> verifyWhetherEntryDoesNotContainsSetElement(dataStorageSvcsToFilterFromBasePkgEntries, zipEntry)).forEach(zipEntry -> dataStorageSvcsInBasePkgEntries.add(zipEntry) );
		initialBasePkgEntries.stream().filter(zipEntry -> verifyWhetherEntryDoesNotContainsSetElement(zipResourceState.getStorageObjSvcsInBaseSet(), zipEntry)).forEach(zipEntry -> basePkgEntries.add(zipEntry) );

		List<? extends ZipEntry> conflictingSubZipFileEntries = getConflictingEntriesBetweenSourceAndTargetEntryList(basePkgEntries, templatePkgEntries);

		List<? extends ZipEntry> nonConflictingSubZipFileEntriesInBaseZip = getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(basePkgEntries, conflictingSubZipFileEntries);
		List<? extends ZipEntry> nonConflictingSubZipFileEntriesInTemplateZip = getNonConflictingEntriesInSourceBetweenSourceAndTargetEntryList(templatePkgEntries, conflictingSubZipFileEntries);
		// Fields, relationships and meta of conflicting services are not copied. They are
		// regenerated from the state maps at the end of this method.
		List<? extends ZipEntry> filteredTemplatePkgEntries = conflictingSubZipFileEntries.stream()
				.filter(zipEntry -> !zipEntry.getName().endsWith("Fields.json"))
				.filter(zipEntry -> !zipEntry.getName().endsWith("Relationships.json"))
				.filter(zipEntry -> !zipEntry.getName().endsWith("Meta.json"))
				.collect(Collectors.toList());

		for (ZipEntry entry : filteredTemplatePkgEntries) {
			copyZipEntryDataFromTemplateZip(entry);
		}

		for (ZipEntry entry : nonConflictingSubZipFileEntriesInBaseZip) {
			copyZipEntryDataFromBaseZip(entry);
		}

		for (ZipEntry entry : nonConflictingSubZipFileEntriesInTemplateZip) {
			copyZipEntryDataFromTemplateZip(entry);
		}

		// These entries never took part in the conflict check, so their names must not match a
		// template entry already written.
		for (ZipEntry entry : dataStorageSvcsInBasePkgEntries) {
			copyZipEntryDataFromBaseZip(entry);
		}

		Map<String, List<JSONObject>> fieldEntryToFieldsMap = zipResourceState.getObjectSvcsResourcesNameToDataMap();
		for (String svc : zipResourceState.getStorageObjSvcsSet()) {
			// This removes entries from the map held by the state object, so later readers of that
			// map see the reduced map. The match is on a whole path segment equal to the service
			// name.
			fieldEntryToFieldsMap.entrySet().removeIf(entry -> entry.getKey().contains("/" + svc + "/"));
		}
		for (Map.Entry<String, List<JSONObject>> entry : fieldEntryToFieldsMap.entrySet()) {
			createZipEntryFromWithStringData(entry.getKey(), jsonObjectListToJsonArray(entry.getValue()).toString(4));
		}

		Map<String, JSONObject> metaEntries = zipResourceState.getObjectSvcMetaDataMap();
		for (String svc : zipResourceState.getStorageObjSvcsSet()) {
			metaEntries.entrySet().removeIf(entry -> entry.getKey().contains("/" + svc + "/"));
		}
		for (Map.Entry<String, JSONObject> entry : metaEntries.entrySet()) {
			createZipEntryFromWithStringData(entry.getKey(), entry.getValue().toString(4));
		}
	}

	/**
	 * Matches an element as a whole path segment of the entry name. An empty set gives false.
	 */
	private boolean verifyWhetherEntryContainsSetElement(Set<String> controlSet, ZipEntry entry) {
		for (String element : controlSet) {
			if (entry.getName().contains("/" + element + "/")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This is the negation of verifyWhetherEntryContainsSetElement. An empty set gives true, so
	 * nothing is filtered out.
	 */
	private boolean verifyWhetherEntryDoesNotContainsSetElement(Set<String> controlSet, ZipEntry entry) {
		for (String element : controlSet) {
			if (entry.getName().contains("/" + element + "/")) {
				return false;
			}
		}
		return true;
	}

	// Returns true when the service name matches none of the set elements
	private boolean verifyWhetherEntryIsEqualToSetElement(Set<String> controlSet, ServiceDetails serviceDetails) {
		for (String element : controlSet) {
			if (serviceDetails.getServiceName().equals(element)) {
				return false;
			}
		}
		return true;
	}

	private JSONArray jsonObjectListToJsonArray (List<JSONObject> objectList) {
		JSONArray array = new JSONArray();
		for (JSONObject object : objectList) {
			array.put(object);
		}
		return array;
	}

	// Writes the given string as a new UTF-8 entry in the output zip
	private void createZipEntryFromWithStringData(String entryName, String data) throws IOException {
		// The string is encoded as UTF-8 before being written as the entry's data.
		try (InputStream entryData = IOUtils.toInputStream(data, EncodingConstants.UTF_8)) {
			outputZipStream.putNextEntry(new ZipEntry(entryName));
			IOUtils.copy(entryData, outputZipStream);
			outputZipStream.closeEntry();
		}
	}

	private JSONArray convertServiceDetailsListToJSONArray(List<ServiceDetails> serviceDetails) {
		JSONArray result = new JSONArray();
		for (ServiceDetails serviceDetail : serviceDetails) {
			result.put(serviceDetail.toJSONObject());
		}
		return result;
	}

    /**
     * Update the meta of the output fat zip with the various service resources (e.g. Identity, Integration, etc.) that
     * need to be included in it.
     */
	private <T> void updateServiceMetaForResultZip(String resourceType, List<T> svcsInTemplateZip, List<T> nonConfosvcsInBase, Function<List<T>, JSONArray> svcsDetailsToJSONArrayFunction) {
		// svcsAfterMerge is the same list object as svcsInTemplateZip. The base services are
		// appended to the caller's list, which must therefore be mutable.
		List<T> svcsAfterMerge = svcsInTemplateZip;
		svcsAfterMerge.addAll(nonConfosvcsInBase);

		// Template services come first in the array, followed by the non-conflicting base
		// services.
		resourceMeta.put(resourceType, svcsDetailsToJSONArrayFunction.apply(svcsAfterMerge));
	}

	private boolean listHasZipEntry(List<? extends ZipEntry> entryList, String entryName) {
		// Names are compared exactly, so entries differing only in case count as different.
		return entryList.stream().map(ZipEntry::getName).anyMatch(zipEntryName -> zipEntryName.equals(entryName));
	}

	private List<? extends ZipEntry> getSvcsEntries(List<? extends ZipEntry> entries, String entryType) {
		// This is a plain prefix test with no trailing slash. "Apps/_JARs" also matches
		// "Apps/_JARsOld/x.jar".
		return entries.stream().filter(entry -> entry.getName().startsWith(entryType)).collect(Collectors.toList());
	}

	private void copyZipEntryFromFile(ZipEntry entry, ZipFile file) throws IOException {
		try (InputStream entryData = file.getInputStream(entry)) {
			// A fresh ZipEntry carries only the name. Reusing the source entry would carry its
			// stored compressed size, which can cause a ZipException once the data is
			// re-compressed.
			outputZipStream.putNextEntry(new ZipEntry(entry.getName()));
			IOUtils.copy(entryData, outputZipStream);
			outputZipStream.closeEntry();
		}
	}

	private void copyResourceByFolderPathFromBaseZip(String resourceFolderPath) throws IOException {
		// Everything under the prefix is taken from the base zip only. The template zip is not
		// read for this path.
		List<? extends ZipEntry> pkgEntries = getSvcsEntries(baseZipFileEntries, resourceFolderPath);
		for (ZipEntry entry : pkgEntries) {
			copyZipEntryDataFromBaseZip(entry);
		}	
	}
}
