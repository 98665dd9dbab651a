/*
 * Merges a base package zip and a template package zip into a new package in the output directory.
 * With mergeOrchestration set, the template is first copied to a temporary zip, and ZipMergeHelper
 * writes merged orchestration operations into that copy, which then stands in for the template. A
 * ZipBuilder over both inputs is shared by ZipProcessor, ZipResourceStateBuilder and
 * ServiceZipValidator; the resource state is built, validated and written out in that order. On
 * any failure the partial output is deleted and the error is rethrown as MobileFabricException;
 * the streams and the temporary copy are cleaned up in every case.
 */
package com.wellato.console.tools.zipmerge;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.zipimport.util.AppImportZip;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class ZipMerger {

    private ZipMergeHelper zipMergeHelper = new ZipMergeHelper();

    public File merge(String zipBasePath,String zipTemplatePath, String outputDirectoryPath, String outputPackageName, boolean overrideExisting, boolean mergeOrchestration, boolean isApp)
        throws MobileFabricException, IOException {

        String baseAppName = "";
        String templateAppName = "";

        ZipBuilder zipBuilder = null;
        // Defaults to the original template, so without mergeOrchestration the builder reads it
        // directly and the finally block, being guarded by the same flag, never deletes it.
        String modifiedSvcZipPath = zipTemplatePath;

        try {
            FileHelper.verifyFileExists(zipBasePath);
            FileHelper.verifyFileExists(zipTemplatePath);
            FileHelper.verifyDirectoryExists(outputDirectoryPath);

            if(mergeOrchestration){
                //Copy the template zip to a new path to not modify the original zip file
                java.nio.file.Path path = Paths.get(String.valueOf(File.createTempFile("merge", ".zip")));
                modifiedSvcZipPath = path.toString();
                Files.delete(path);
                FileHelper.duplicateZipFile(modifiedSvcZipPath, new ZipFile(zipTemplatePath));

                // Reads operations from the untouched original template but writes the merged
                // results into the copy.
                zipMergeHelper.updateTemplateServiceOrchestrationSvcParamOperations(zipBasePath, zipTemplatePath, modifiedSvcZipPath, isApp);
            }

            zipBuilder = new ZipBuilder(zipBasePath, modifiedSvcZipPath, outputDirectoryPath, outputPackageName, overrideExisting);
            ZipProcessor zipProcessor = new ZipProcessor(zipBuilder);
            ZipResourceStateBuilder zipResourceStateBuilder = new ZipResourceStateBuilder(zipProcessor);
            ServiceZipValidator zipValidator = new ServiceZipValidator(zipProcessor);
            if(isApp) {
                baseAppName = new AppImportZip(zipBuilder.getBaseZipFile()).getAppName();
                templateAppName = new AppImportZip(zipBuilder.getTemplateZipFile()).getAppName();
            }

            ZipResourceState zipResourceState = zipResourceStateBuilder.build(isApp, baseAppName, templateAppName);
            zipValidator.validateServices(zipResourceState);
            zipBuilder.buildOutputZip(zipResourceState);
            return zipBuilder.getOutputZipFile();
        } catch (Exception ex) {
            // zipBuilder is still null if a check or the orchestration step failed, so there is no
            // output to remove in that case.
            if (zipBuilder != null) {
                zipBuilder.closeOutputStream();
                FileUtils.deleteQuietly(zipBuilder.getOutputZipFile());
            }
            // Only the message of the original exception is kept; its type and stack trace are
            // dropped.
            throw new MobileFabricException("Failed to merge template zip with base zip. " + ex.getMessage());
        } finally {
            // Runs on success as well, so the output stream may be closed a second time after the
            // catch block.
            if (zipBuilder != null) {
                zipBuilder.closeOutputStream();
                zipBuilder.closeInputStreams();
            }

            if(mergeOrchestration){
                FileUtils.deleteQuietly(new File(modifiedSvcZipPath));
            }
        }
    }
}
