/*
 * Common base for the upgrade steps. Each subclass does its work in handle and announces itself in
 * upgradeStatusMessage. Each reads and updates the one UpgradeVersionContext passed to the
 * constructor and writes files into the output zip through editFileInZip.
 */
package com.wellato.console.tools.upgradeAppVersion;

import com.wellato.console.tools.util.FileHelper;
import com.wellato.console.tools.util.UpgradeVersionHelper;

import java.io.IOException;

public abstract class BaseServiceHandler {
    private final UpgradeVersionContext upgradeVersionContext;
    /**
     * Defaults to a new helper; subclasses can swap it through the setter.
     */
    private UpgradeVersionHelper upgradeVersionHelper;

    protected BaseServiceHandler(UpgradeVersionContext upgradeVersionContext) {
        this.upgradeVersionHelper = new UpgradeVersionHelper();
        this.upgradeVersionContext = upgradeVersionContext;
    }

    public abstract void handle();

    protected abstract void upgradeStatusMessage();

    public UpgradeVersionHelper getUpgradeVersionHelper() {
        return upgradeVersionHelper;
    }

    public UpgradeVersionContext getUpgradeVersionContext() {
        return upgradeVersionContext;
    }

    protected void setUpgradeVersionHelper(UpgradeVersionHelper upgradeVersionHelper) {
        this.upgradeVersionHelper = upgradeVersionHelper;
    }

    /**
     * Delegates to FileHelper.createOrEditAFileInZip; an IOException passes to the caller.
     */
    protected void editFileInZip(String zipPath, String pathOfFileToReplace, String fileContent) throws IOException {
        FileHelper.createOrEditAFileInZip(zipPath, pathOfFileToReplace, fileContent);
    }

}
