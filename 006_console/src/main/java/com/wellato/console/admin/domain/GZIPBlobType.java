/*
 * Overrides only the column list and the two null-safe methods of CustomBlobType, so it keeps that
 * class's copy, equality and cache behaviour. Content is compressed on write and decompressed on
 * read, so a BinaryData in memory always holds uncompressed bytes.
 */
package com.wellato.console.admin.domain;

import com.wellato.mobilefabric.util.CompressDecompressUtil;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Maps a BinaryData over one Blob column that holds the content gzip-compressed; the content type
 * read back is always "gzipdata".
 */
public class GZIPBlobType extends CustomBlobType {

	private static final String CONTENT_TYPE = "gzipdata";

	/**
	 * With a single column, the content type set on a BinaryData is never stored.
	 */
	private static final int[] SQL_TYPES = { Types.BLOB };

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		Blob blob = rs.getBlob(names[0]);
		if (blob == null) {
			return null;
		}
		// JDBC blob positions start at 1. The length is cast to int, so the whole content must fit
		// in one byte array.
		byte[] content = CompressDecompressUtil.decompress(blob.getBytes(1, (int) blob.length()));
		// A new Blob from the session's LobCreator holds the decompressed bytes, apart from the
		// result set.
		return new BinaryData(Hibernate.getLobCreator(session).createBlob(content), CONTENT_TYPE);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.BLOB);
		} else {
			Blob content = ((BinaryData) value).getBinaryContent();
			// Reads the whole uncompressed content into memory before compressing it.
			byte[] compressed = CompressDecompressUtil.compress(content.getBytes(1, (int) content.length()));
			st.setBlob(index, Hibernate.getLobCreator(session).createBlob(compressed));
		}
	}
}
