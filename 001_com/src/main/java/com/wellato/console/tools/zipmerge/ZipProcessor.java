/*
 * Reads content from the base and template zips held by a ZipBuilder. Each public base/template
 * method pair differs only in which entry list or ZipFile it passes to a shared private filter or
 * reader. The filters build a path prefix from "Apps" or "Services", the service-type folder, the
 * service name and its version, and return the matching entries as a list, which is empty when
 * nothing matches. The getResource methods read one entry as UTF-8 text and hand it to a
 * caller-supplied function that turns it into a typed result.
 */
package com.wellato.console.tools.zipmerge;

import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class ZipProcessor {
    /**
     * Owns no streams itself; the zip files and entry lists come from the builder, which is
     * responsible for closing them.
     */
    private ZipBuilder zipBuilder;

    public ZipProcessor(ZipBuilder builder) {
        zipBuilder = builder;
    }

    public ZipBuilder getZipBuilder() {
        return zipBuilder;
    }

    /**
     * Any failure, including a missing top-level Meta.json, is reported with the same fixed
     * message, and the underlying cause is not kept.
     */
    public String processBaseZipMetaContent(boolean isApp, String appName) throws MobileFabricException {

        try {
            return processZipMetaContent(zipBuilder.getBaseZipFileEntries(), zipBuilder.getBaseZipFile(), isApp, appName);
        } catch(Exception ex) {
            String exceptionString = isApp ? "The input base package is not a valid Volt MX Foundry app package." : "The input base package is not a valid Volt MX Foundry service package.";
            throw new MobileFabricException(exceptionString);
        }
    }

    public String processTemplateZipMetaContent(boolean isApp, String appName) throws MobileFabricException {
        try {
            return processZipMetaContent(zipBuilder.getTemplateZipFileEntries(), zipBuilder.getTemplateZipFile(), isApp, appName);
        } catch(Exception ex) {
            String exceptionString = isApp ? "The input template package is not a valid Volt MX Foundry app package." : "The input template package is not a valid Volt MX Foundry service package.";
            throw new MobileFabricException(exceptionString);
        }
    }

    public List<? extends ZipEntry> getObjectsFieldsForObjectServiceByNameAndVersionFromBaseZip(ServiceDetails serviceDetails, boolean isApp) {
        return getObjectFieldEntriesForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getBaseZipFileEntries());
    }

    public List<? extends ZipEntry> getObjectsFieldsForObjectServiceByNameAndVersionFromTemplateZip(ServiceDetails serviceDetails, boolean isApp) {
        return getObjectFieldEntriesForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getTemplateZipFileEntries());
    }

    public List<? extends ZipEntry> getObjectsRelationshipsForObjectServiceByNameAndVersionFromBaseZip(ServiceDetails serviceDetails, boolean isApp) {
        return getObjectRelationshipEntriesForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getBaseZipFileEntries());
    }

    public List<? extends ZipEntry> getObjectsRelationshipsForObjectServiceByNameAndVersionFromTemplateZip(ServiceDetails serviceDetails, boolean isApp) {
        return getObjectRelationshipEntriesForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getTemplateZipFileEntries());
    }

    public List<? extends ZipEntry> getObjectsMetaForObjectServiceByNameAndVersionFromBaseZip(ServiceDetails serviceDetails, boolean isApp) {
        return getObjectMetaEntriesForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getBaseZipFileEntries());
    }

    public List<? extends ZipEntry> getObjectsMetaForObjectServiceByNameAndVersionFromTemplateZip(ServiceDetails serviceDetails, boolean isApp) {
        return getObjectMetaEntriesForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getTemplateZipFileEntries());
    }

    public List<? extends ZipEntry> getMetaForIntegrationServiceByNameAndVersionFromBaseZip(ServiceDetails serviceDetails, boolean isApp) {
        return getMetaForIntegrationServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getBaseZipFileEntries());
    }

    public List<? extends ZipEntry> getMetaForIntegrationServiceByNameAndVersionFromTemplateZip(ServiceDetails serviceDetails, boolean isApp) {
        return getMetaForIntegrationServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getTemplateZipFileEntries());
    }

    private List<? extends ZipEntry> getMetaForIntegrationServiceByNameAndVersionFromZip(
        ServiceDetails serviceDetails,
        boolean isApp,
        List<? extends ZipEntry> zipEntries) {

        // Exact name match. For example, name "Orders" and version "1.0" with isApp false give
        // "Services/_Integration/Orders/1.0/Meta.json".
        String metaLocation = String.format(isApp ? "Apps/_Integration/%s/%s/Meta.json" : "Services/_Integration/%s/%s/Meta.json", serviceDetails.getServiceName(), serviceDetails.getServiceVersion());
        return zipEntries.stream().filter(entry -> metaLocation.equals(entry.getName())).collect(Collectors.toList());
    }

    public List<? extends ZipEntry> getMetaForObjectServiceByNameAndVersionFromBaseZip(ServiceDetails serviceDetails, boolean isApp) {
        return getMetaForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getBaseZipFileEntries());
    }

    public List<? extends ZipEntry> getMetaForObjectServiceByNameAndVersionFromTemplateZip(ServiceDetails serviceDetails, boolean isApp) {
        return getMetaForObjectServiceByNameAndVersionFromZip(serviceDetails, isApp, zipBuilder.getTemplateZipFileEntries());
    }

    private List<? extends ZipEntry> getMetaForObjectServiceByNameAndVersionFromZip(
        ServiceDetails serviceDetails,
        boolean isApp,
        List<? extends ZipEntry> zipEntries) {

        String metaLocation = String.format(isApp ? "Apps/_ObjectServices/%s/%s/Meta.json" : "Services/_ObjectServices/%s/%s/Meta.json", serviceDetails.getServiceName(), serviceDetails.getServiceVersion());
        return zipEntries.stream().filter(entry -> metaLocation.equals(entry.getName())).collect(Collectors.toList());
    }

    /**
     * The whole entry is read into a string before the function runs, and the stream is closed
     * after the function returns or throws.
     */
    public <R> R getResourceFromBaseZipByEntry(ZipEntry entry, Function<String, R> supplierFunction) throws IOException {

        try(InputStream inputStream = zipBuilder.getBaseZipFile().getInputStream(entry)) {
            return supplierFunction.apply(IOUtils.toString(inputStream, StandardCharsets.UTF_8));
        }
    }

    public <R> R getResourceFromTemplateZipByEntry(ZipEntry entry, Function<String, R> supplierFunction) throws IOException {

        try(InputStream inputStream = zipBuilder.getTemplateZipFile().getInputStream(entry)) {
            return supplierFunction.apply(IOUtils.toString(inputStream, StandardCharsets.UTF_8));
        }
    }

    private List<? extends ZipEntry> getObjectFieldEntriesForObjectServiceByNameAndVersionFromZip(
        ServiceDetails serviceDetails,
        boolean isApp,
        List<? extends ZipEntry> zipEntries) {

        // Matches at any depth below the service folder, and any file name ending in "Fields.json"
        // counts, not only one named exactly "Fields.json".
        String fieldsLocation = String.format(isApp ? "Apps/_ObjectServices/%s/%s/" : "Services/_ObjectServices/%s/%s/", serviceDetails.getServiceName(), serviceDetails.getServiceVersion());
        return zipEntries.stream().filter(entry -> entry.getName().startsWith(fieldsLocation) && entry.getName().endsWith("Fields.json")).collect(Collectors.toList());
    }

    private List<? extends ZipEntry> getObjectRelationshipEntriesForObjectServiceByNameAndVersionFromZip(
        ServiceDetails serviceDetails,
        boolean isApp,
        List<? extends ZipEntry> zipEntries) {

        String relationshipsLocation = String.format(isApp ? "Apps/_ObjectServices/%s/%s/" : "Services/_ObjectServices/%s/%s/", serviceDetails.getServiceName(), serviceDetails.getServiceVersion());
        // Same prefix rule as the fields filter; the suffix "Relationships.json" also matches
        // longer names that end with it.
        return zipEntries.stream().filter(entry -> entry.getName().startsWith(relationshipsLocation) && entry.getName().endsWith("Relationships.json")).collect(Collectors.toList());
    }

    private List<? extends ZipEntry> getObjectMetaEntriesForObjectServiceByNameAndVersionFromZip(
        ServiceDetails serviceDetails,
        boolean isApp,
        List<? extends ZipEntry> zipEntries) {

        // Unlike the exact match in getMetaForObjectServiceByNameAndVersionFromZip, this also
        // returns Meta.json files in subfolders, together with the service's own Meta.json at the
        // prefix root.
        String metaLocation = String.format(isApp ? "Apps/_ObjectServices/%s/%s/" : "Services/_ObjectServices/%s/%s/", serviceDetails.getServiceName(), serviceDetails.getServiceVersion());
        return zipEntries.stream().filter(
            entry -> entry.getName().startsWith(metaLocation)
                && entry.getName().endsWith("Meta.json")).collect(Collectors.toList());
    }

    private String processZipMetaContent(List<? extends ZipEntry> entries, ZipFile file, boolean isApp, String appName) throws IOException {
        // An app's metadata lives at "Apps/<appName>/Meta.json" and a service package's at
        // "Services/Meta.json". When the entry is absent, get() throws NoSuchElementException,
        // which the public callers turn into a MobileFabricException.
        ZipEntry metaEntryInBaseZip = entries.stream().filter(entry -> (isApp ? String.format("Apps/%s/Meta.json", appName) : "Services/Meta.json").equals(entry.getName())).findFirst().get();
        try(InputStream inputStream = file.getInputStream(metaEntryInBaseZip)) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        }
    }

    /**
     * Scans only the base zip and matches "_Extended" anywhere in an entry name, so a file or
     * folder at any depth counts. It returns at the first hit, and returns false when the base zip
     * has no entries.
     */
    public boolean checkBaseAppHasExtendedFolder(){
        List<? extends ZipEntry> ls = getZipBuilder().getBaseZipFileEntries();
        for(ZipEntry zipEntry : ls){
            if(zipEntry.getName().contains("_Extended"))
                return true;
        }
        return false;
    }
}
