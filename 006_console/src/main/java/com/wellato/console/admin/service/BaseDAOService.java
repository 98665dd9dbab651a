/*
 * Forwards create, read, update and delete calls to the DAO that the subclass supplies. Because of
 * the class-level @Transactional, each public call runs inside a Spring transaction.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.AbstractDAO;

import java.io.InputStream;
import java.sql.Blob;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Base of the console services: the CRUD calls of the DAO the subclass hands in, run in the
 * subclass's transaction.
 */
@Transactional
public abstract class BaseDAOService<T, D extends AbstractDAO<T>> {

	/**
	 * This is called afresh in every method, so it must never return null.
	 */
	protected abstract D getDao();

	public void save(T entity) {
		getDao().saveEntity(entity);
	}

	public void saveOrUpdate(T entity) {
		getDao().saveOrUpdateEntity(entity);
	}

	public void update(T entity) {
		getDao().updateEntity(entity);
	}

	public void delete(T entity) {
		getDao().deleteEntity(entity);
	}

	public int deleteAll() {
		return getDao().deleteAll();
	}

	public List<T> getAll() {
		return getDao().getEntityList();
	}

	/**
	 * getDao() is evaluated once, when the method reference is made. The whole list is saved
	 * inside one transaction, an empty list saves nothing, and a null list throws
	 * NullPointerException.
	 */
	public void saveAll(List<T> entities) {
		entities.forEach(getDao()::saveOrUpdateEntity);
	}

	public Blob getBlobFromStream(InputStream inputStream) {
		return getDao().getBlobFromStream(inputStream);
	}

	public Blob getBlobFromBytes(byte[] bytes) {
		return getDao().getBlobFromBytes(bytes);
	}
}
