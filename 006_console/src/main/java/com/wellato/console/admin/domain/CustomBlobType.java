/*
 * Hibernate UserType that writes a BinaryData to two adjacent columns and reads it back from them:
 * the content at names[0] or index, and the content type at names[1] or index + 1. Because
 * isMutable is true and deepCopy builds a new holder, Hibernate keeps a snapshot and compares it
 * with the live value when it checks for changes. disassemble and assemble throw, so putting this
 * value in a second-level cache fails with UnsupportedOperationException.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Maps a BinaryData over two columns: the content as a Blob and its content type as a string.
 */
public class CustomBlobType implements UserType {

	/**
	 * The order of this array fixes the positions: the blob is always first and the content type
	 * second, as nullSafeGet and nullSafeSet expect.
	 */
	private static final int[] SQL_TYPES = { Types.BLOB, Types.VARCHAR };

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Class<?> returnedClass() {
		return BinaryData.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return Objects.hashCode(x);
	}

	/**
	 * Null when the content column is null.
	 */
	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		Blob blob = rs.getBlob(names[0]);
		// A null blob yields null even when the content-type column holds a value; that type is
		// dropped.
		if (blob == null) {
			return null;
		}
		return new BinaryData(blob, rs.getString(names[1]));
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		// Both columns are nulled, so a cleared value leaves no content type behind.
		if (value == null) {
			st.setNull(index, Types.BLOB);
			st.setNull(index + 1, Types.VARCHAR);
		} else {
			BinaryData binaryData = (BinaryData) value;
			st.setBlob(index, binaryData.getBinaryContent());
			st.setString(index + 1, binaryData.getContentType());
		}
	}

	/**
	 * A new BinaryData holding the same Blob, so that a content set in place (AssetInfo.setAssetContent)
	 * differs from the loaded copy and is written.
	 */
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		return value == null ? null
				: new BinaryData(((BinaryData) value).getBinaryContent(), ((BinaryData) value).getContentType());
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		throw new UnsupportedOperationException("BinaryData is not cached");
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		throw new UnsupportedOperationException("BinaryData is not cached");
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		// Returns original itself rather than a copy, so after a merge the target entity shares
		// the same BinaryData instance.
		return original;
	}
}
