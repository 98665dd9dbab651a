/*
 * Hibernate user type that stores BinaryData content compressed. On write it compresses the blob
 * and tags the second column; on read it decompresses the blob and rebuilds BinaryData. The two
 * columns are handled as a pair, blob first and tag second.
 */
package com.wellato.console.admin.domain;

import com.solvavo.middleware.utilities.DBUtils;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class CompressedBlobType extends CustomBlobType {

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor sess, Object owner) throws HibernateException, SQLException {
		Blob blob = rs.getBlob(names[0]);
		String contentType = rs.getString(names[1]);
		byte[] blobInbytes = DBUtils.uncompress(blob,contentType);
		if(blobInbytes !=null){
			Blob decompressedBlob = Hibernate.getLobCreator(sess).createBlob(blobInbytes);
			return new BinaryData(decompressedBlob, contentType);	
		}
		return null;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index,SharedSessionContractImplementor sess) throws HibernateException, SQLException {
		if (value != null) {
			Blob appContent = ((BinaryData) value).getBinaryContent();
			// The original content type is not written; in this branch the second column receives
			// the fixed marker, which a later read hands back as the content type.
			byte[] compressedBytes = DBUtils.compress(appContent);
			Blob compressedBlob = Hibernate.getLobCreator(sess).createBlob(compressedBytes);
			st.setBlob(index, compressedBlob );
			st.setString(index +1 , "gzipdata");
		} else {
			// A null value clears both columns so the pair stays consistent.
			st.setObject(index , null );
			st.setObject(index +1 , null );
		}
	}
	
	
}
