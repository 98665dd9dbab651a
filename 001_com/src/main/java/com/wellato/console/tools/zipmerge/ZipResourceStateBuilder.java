/*
 * Builds a ZipResourceState that describes how a base service zip and a template service zip
 * overlap. It records the app flag and both names, asks the ZipProcessor whether the base has an
 * extended folder, and parses each zip's meta content into JSON. From that JSON it pulls six kinds
 * of service lists per zip: identity, integration, orchestration, object, rules and workflow. For
 * each kind it then derives the services found in both zips and the base services left over. Every
 * step reads values written by an earlier step into the one shared state object, so the order in
 * build is required.
 */
package com.wellato.console.tools.zipmerge;

import com.wellato.console.tools.api.MobileFabricException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each populate step returns this so build can chain them, and each one writes into the single
 * state instance made by the constructor.
 */
public class ZipResourceStateBuilder {
    private ZipProcessor zipProcessor;

    /**
     * Created once per builder, so repeated build calls mutate and return the same object, and a
     * list step whose JSON key is absent leaves the earlier value in place.
     */
    private ZipResourceState zipResourceState;

    public ZipResourceStateBuilder(ZipProcessor zipProcessor) {
        this.zipProcessor = zipProcessor;
        zipResourceState = new ZipResourceState();
    }

    public ZipResourceState build(boolean isApp, String baseAppName, String templateAppName)
            throws MobileFabricException {
        // Must run first because populateBaseZipMeta and populateTemplateZipMeta read isApp and
        // the app names back out of zipResourceState rather than taking parameters.
        setZipTypeSpecification(isApp, baseAppName, templateAppName);
        // Depends only on the ZipProcessor, not on the parsed meta, so its position relative to
        // the populate chain is free.
        setBaseIsExtended();
        // Order is load-bearing: both metas must be parsed before any list is read from them, both
        // base and template lists must exist before conflicts are computed, and conflicts must
        // exist before the non-conflicting base lists subtract them.
        populateBaseZipMeta().populateTemplateZipMeta().populateBaseIdentitySvcsList().populateBaseIntegrationSvcsList()
                .populateBaseOrchestrationSvcsList().populateBaseObjectSvcsList().populateBaseRulesSvcsList()
                .populateBaseWorkflowSvcsList().populateTemplateIdentitySvcsList().populateTemplateIntegrationSvcsList()
                .populateTemplateOrchestrationSvcsList().populateTemplateObjectSvcsList()
                .populateTemplateRulesSvcsList().populateTemplateWorkflowSvcsList()
                .populateConflictingIdentitySvcsList().populateConflictingIntegrationSvcsList()
                .populateConflictingOrchestrationSvcsList().populateConflictingObjectSvcsList()
                .populateConflictingRulesSvcsList().populateConflictingWorkflowSvcsList()
                .populateNonConflictingIdentitySvcsListInBaseZip().populateNonConflictingIntegrationSvcsListInBaseZip()
                .populateNonConflictingOrchestrationSvcsListInBaseZip()
                .populateNonConflictingObjectSvcsListInBaseZip().populateNonConflictingRulesSvcsListInBaseZip()
                .populateNonConflictingWorkflowSvcsListInBaseZip();
        // The same instance held in the field is returned, not a copy.
        return zipResourceState;
    }

    private void setBaseIsExtended() {
        zipResourceState.setHasExtensions(zipProcessor.checkBaseAppHasExtendedFolder());
    }

    private void setZipTypeSpecification(boolean isApp, String baseAppName, String templateAppName) {
        zipResourceState.setApp(isApp);
        zipResourceState.setBaseAppName(baseAppName);
        zipResourceState.setTemplateAppName(templateAppName);
    }

    private ZipResourceStateBuilder populateBaseZipMeta() throws MobileFabricException {
        // Stores the base meta JSON that every populateBase list step reads; a
        // MobileFabricException from the processor aborts build before any list is filled.
        zipResourceState.setBaseServiceZipMeta(new JSONObject(zipProcessor.processBaseZipMetaContent(zipResourceState.isApp(), zipResourceState.getBaseAppName())));
        return this;
    }

    private ZipResourceStateBuilder populateTemplateZipMeta() throws MobileFabricException {
        // Same as the base step but with the template name, giving the JSON the populateTemplate
        // list steps read.
        zipResourceState.setTemplateServiceZipMeta(new JSONObject(zipProcessor.processTemplateZipMetaContent(zipResourceState.isApp(), zipResourceState.getTemplateAppName())));
        return this;
    }

    private ZipResourceStateBuilder populateBaseIdentitySvcsList() {
        // optJSONArray yields null when the key is absent or not an array, and ofNullable turns
        // that into an empty Optional so the setter is skipped instead of failing.
        Optional<JSONArray> identitySvcs = Optional
                .ofNullable(zipResourceState.getBaseServiceZipMeta().optJSONArray("identity"));
        // Identity entries are read as plain strings, unlike the other kinds, which are objects
        // with a name and a version.
        identitySvcs.ifPresent(svcs -> zipResourceState.setIdentitySvcsInBaseServiceZip(computeIdentityServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateBaseIntegrationSvcsList() {
        Optional<JSONArray> integrationSvcs = Optional
                .ofNullable(zipResourceState.getBaseServiceZipMeta().optJSONArray("intSvcs"));
        // The meta key for integration services is "intSvcs"; the other object-style kinds follow
        // the same pattern with their own keys.
        integrationSvcs.ifPresent(svcs -> zipResourceState.setIntegrationSvcsInBaseServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateBaseOrchestrationSvcsList() {
        Optional<JSONArray> orchSvcs = Optional
                .ofNullable(zipResourceState.getBaseServiceZipMeta().optJSONArray("orchSvcs"));
        orchSvcs.ifPresent(svcs -> zipResourceState.setOrchestrationSvcsInBaseServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateBaseObjectSvcsList() {
        Optional<JSONArray> objectSvcs = Optional
                .ofNullable(zipResourceState.getBaseServiceZipMeta().optJSONArray("objectSvcs"));
        objectSvcs.ifPresent(svcs -> zipResourceState.setObjectSvcsInBaseServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateBaseRulesSvcsList() {
        Optional<JSONArray> rulesSvcs = Optional
                .ofNullable(zipResourceState.getBaseServiceZipMeta().optJSONArray("rulesSvcs"));
        rulesSvcs.ifPresent(svcs -> zipResourceState.setRulesSvcsInBaseServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateBaseWorkflowSvcsList() {
        Optional<JSONArray> workflowSvcs = Optional
                .ofNullable(zipResourceState.getBaseServiceZipMeta().optJSONArray("workflowSvcs"));
        workflowSvcs.ifPresent(svcs -> zipResourceState.setWorkflowSvcsInBaseServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateTemplateIdentitySvcsList() {
        // Mirrors populateBaseIdentitySvcsList against the template meta, so the two identity
        // lists compare String to String.
        Optional<JSONArray> identitySvcs = Optional
                .ofNullable(zipResourceState.getTemplateServiceZipMeta().optJSONArray("identity"));
        identitySvcs.ifPresent(svcs -> zipResourceState.setIdentitySvcsInTemplateServiceZip(computeIdentityServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateTemplateIntegrationSvcsList() {
        Optional<JSONArray> integrationSvcs = Optional
                .ofNullable(zipResourceState.getTemplateServiceZipMeta().optJSONArray("intSvcs"));
        integrationSvcs.ifPresent(svcs -> zipResourceState.setIntegrationSvcsInTemplateServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateTemplateOrchestrationSvcsList() {
        Optional<JSONArray> orchSvcs = Optional
                .ofNullable(zipResourceState.getTemplateServiceZipMeta().optJSONArray("orchSvcs"));
        orchSvcs.ifPresent(svcs -> zipResourceState.setOrchestrationSvcsInTemplateServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateTemplateObjectSvcsList() {
        Optional<JSONArray> objectSvcs = Optional
                .ofNullable(zipResourceState.getTemplateServiceZipMeta().optJSONArray("objectSvcs"));
        objectSvcs.ifPresent(svcs -> zipResourceState.setObjectSvcsInTemplateServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateTemplateRulesSvcsList() {
        Optional<JSONArray> rulesSvcs = Optional
                .ofNullable(zipResourceState.getTemplateServiceZipMeta().optJSONArray("rulesSvcs"));
        rulesSvcs.ifPresent(svcs -> zipResourceState.setRulesSvcsInTemplateServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateTemplateWorkflowSvcsList() {
        Optional<JSONArray> workflowSvcs = Optional
                .ofNullable(zipResourceState.getTemplateServiceZipMeta().optJSONArray("workflowSvcs"));
        workflowSvcs.ifPresent(svcs -> zipResourceState.setWorkflowSvcsInTemplateServiceZip(computeServiceDetails(svcs)));
        return this;
    }

    private ZipResourceStateBuilder populateConflictingIdentitySvcsList() {
        // For example, base identity [a, b, c] and template identity [b, d] give the conflict list
        // [b].
        zipResourceState.setConflictingIdentitySvcsList(getConflictingServicesFromBaseAndTemplateSvcsList(
                zipResourceState.getIdentitySvcsInBaseServiceZip(), zipResourceState.getIdentitySvcsInTemplateServiceZip()));
        return this;
    }

    private ZipResourceStateBuilder populateConflictingIntegrationSvcsList() {
        // Compares ServiceDetails values with List.contains, so whether two services conflict is
        // decided by ServiceDetails equality on the name and version pair.
        zipResourceState.setConflictingIntegrationSvcsList(getConflictingServicesFromBaseAndTemplateSvcsList(
                zipResourceState.getIntegrationSvcsInBaseServiceZip(),
                zipResourceState.getIntegrationSvcsInTemplateServiceZip()));
        return this;
    }

    private ZipResourceStateBuilder populateConflictingOrchestrationSvcsList() {
        zipResourceState.setConflictingOrchestrationSvcsList(getConflictingServicesFromBaseAndTemplateSvcsList(
                zipResourceState.getOrchestrationSvcsInBaseServiceZip(),
                zipResourceState.getOrchestrationSvcsInTemplateServiceZip()));
        return this;
    }

    private ZipResourceStateBuilder populateConflictingObjectSvcsList() {
        zipResourceState.setConflictingObjectSvcsList(getConflictingServicesFromBaseAndTemplateSvcsList(
                zipResourceState.getObjectSvcsInBaseServiceZip(), zipResourceState.getObjectSvcsInTemplateServiceZip()));
        return this;
    }

    private ZipResourceStateBuilder populateConflictingRulesSvcsList() {
        zipResourceState.setConflictingRulesSvcsList(getConflictingServicesFromBaseAndTemplateSvcsList(
                zipResourceState.getRulesSvcsInBaseServiceZip(), zipResourceState.getRulesSvcsInTemplateServiceZip()));
        return this;
    }

    private ZipResourceStateBuilder populateConflictingWorkflowSvcsList() {
        zipResourceState.setConflictingWorkflowSvcsList(getConflictingServicesFromBaseAndTemplateSvcsList(
                zipResourceState.getWorkflowSvcsInBaseServiceZip(),
                zipResourceState.getWorkflowSvcsInTemplateServiceZip()));
        return this;
    }

    private ZipResourceStateBuilder populateNonConflictingIdentitySvcsListInBaseZip() {
        // Continuing the example, base [a, b, c] minus conflicts [b] leaves [a, c] as the base
        // identity services with no template counterpart.
        zipResourceState.setNonConflictingIdentitySvcsListInBaseZip(getNonConflictingServicesForBaseSvcsZip(
                zipResourceState.getIdentitySvcsInBaseServiceZip(), zipResourceState.getConflictingIdentitySvcsList()));
        return this;
    }

    private ZipResourceStateBuilder populateNonConflictingIntegrationSvcsListInBaseZip() {
        zipResourceState.setNonConflictingIntegrationSvcsListInBaseZip(
                getNonConflictingServicesForBaseSvcsZip(zipResourceState.getIntegrationSvcsInBaseServiceZip(),
                        zipResourceState.getConflictingIntegrationSvcsList()));
        return this;
    }

    private ZipResourceStateBuilder populateNonConflictingOrchestrationSvcsListInBaseZip() {
        zipResourceState.setNonConflictingOrchestrationSvcsListInBaseZip(
                getNonConflictingServicesForBaseSvcsZip(zipResourceState.getOrchestrationSvcsInBaseServiceZip(),
                        zipResourceState.getConflictingOrchestrationSvcsList()));
        return this;
    }

    private ZipResourceStateBuilder populateNonConflictingObjectSvcsListInBaseZip() {
        zipResourceState.setNonConflictingObjectSvcsListInBaseZip(getNonConflictingServicesForBaseSvcsZip(
                zipResourceState.getObjectSvcsInBaseServiceZip(), zipResourceState.getConflictingObjectSvcsList()));
        return this;
    }

    private ZipResourceStateBuilder populateNonConflictingRulesSvcsListInBaseZip() {
        zipResourceState.setNonConflictingRulesSvcsListInBaseZip(getNonConflictingServicesForBaseSvcsZip(
                zipResourceState.getRulesSvcsInBaseServiceZip(), zipResourceState.getConflictingRulesSvcsList()));
        return this;
    }

    private ZipResourceStateBuilder populateNonConflictingWorkflowSvcsListInBaseZip() {
        zipResourceState.setNonConflictingWorkflowSvcsListInBaseZip(getNonConflictingServicesForBaseSvcsZip(
                zipResourceState.getWorkflowSvcsInBaseServiceZip(), zipResourceState.getConflictingWorkflowSvcsList()));
        return this;
    }

    /**
     * Keeps the elements of firstList that also occur in secondList, in firstList order. A
     * duplicate in firstList stays duplicated in the result. Each element costs one linear scan of
     * secondList.
     */
    private <T> List<T> getConflictingServicesFromBaseAndTemplateSvcsList(List<T> firstList,
            List<T> secondList) {
        // Order of arguments matters: the result is drawn from firstList, the base list, so
        // swapping them would give template entries instead.
        return firstList.stream().filter(secondList::contains).collect(Collectors.toList());
    }

    private <T> List<T> getNonConflictingServicesForBaseSvcsZip(List<T> firstList,
            List<T> conflictingSvcsList) {
        // Negating contains turns the filter into a set difference: base entries not present in
        // the conflict list.
        Predicate<T> contains = conflictingSvcsList::contains;
        // Because conflicts were drawn from the same base list, conflicting and non-conflicting
        // lists together hold every base entry, split without overlap.
        return firstList.stream().filter(contains.negate()).collect(Collectors.toList());
    }

    /**
     * Turns an array of JSON objects into ServiceDetails, keeping array order and any duplicates.
     */
    private List<ServiceDetails> computeServiceDetails(JSONArray servicesArray) {
        List<ServiceDetails> serviceDetails = new ArrayList<>();
        for (int i = 0; i < servicesArray.length(); i++) {
            // getJSONObject throws a JSONException when the element is not an object, so one
            // malformed entry fails the whole build.
            JSONObject tempServiceDetails = servicesArray.getJSONObject(i);
            // getString throws a JSONException if "name" or "version" is missing, rather than
            // producing a partial ServiceDetails.
            ServiceDetails serviceDetail = new ServiceDetails(tempServiceDetails.getString("name"),
                    tempServiceDetails.getString("version"));
            serviceDetails.add(serviceDetail);
        }
        return serviceDetails;
    }

    private List<String> computeIdentityServiceDetails(JSONArray identitySvcs) {
        List<String> identityServiceDetails = new ArrayList<>();
        // Identity arrays hold bare values, so each index is read directly rather than through a
        // nested object.
        for (int i = 0; i < identitySvcs.length(); i++) {
            // getString(i) requires the element to be a string; other types raise a JSONException,
            // which propagates out of build.
            identityServiceDetails.add(identitySvcs.getString(i));
        }
        return identityServiceDetails;
    }
}
