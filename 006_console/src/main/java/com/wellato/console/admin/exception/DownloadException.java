/*
 * Admin exception that always carries DOWNLOAD_ASSET_ERROR and therefore reports HTTP 500.
 */
package com.wellato.console.admin.exception;

public class DownloadException extends AdminException {

    private static final long serialVersionUID = 1L;

    public DownloadException() {
	super(AdminError.DOWNLOAD_ASSET_ERROR);
    }

}
