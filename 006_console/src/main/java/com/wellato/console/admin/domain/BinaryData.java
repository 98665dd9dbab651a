/*
 * Pairs a binary Blob with the content-type text that describes it, as one value object that a
 * Hibernate user type can spread across two columns, as ClientAssetInfo does.
 */
package com.wellato.console.admin.domain;

import com.wellato.mobilefabric.util.EqualsHelper;

import java.sql.Blob;

public class BinaryData {

	private Blob binaryContent;
	
	private String contentType;
	
	public BinaryData(){}
	
	public BinaryData(Blob appContent, String contentType) {
		this.binaryContent = appContent;
		this.contentType = contentType;
	}

	public Blob getBinaryContent() {
		return binaryContent;
	}

	public void setBinaryContent(Blob binaryContent) {
		this.binaryContent = binaryContent;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Hashes the same two fields that equals compares, keeping the hash consistent with equality.
	 */
	@Override
    public int hashCode() {
        return EqualsHelper.buildHashCode(new Object[]{contentType,binaryContent});
    }

    @Override
    public boolean equals(Object obj) {
        // A non-null result from the precheck is returned as is; only a null result reaches the
        // cast and the field-by-field comparison.
        Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
        if (preCheck != null) {
            return preCheck;
        }

        BinaryData other = (BinaryData) obj;
        return EqualsHelper.checkEquals(true, new Object[]{
                           contentType,other.contentType,
                           binaryContent,other.binaryContent});
    }
}
