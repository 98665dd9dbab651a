package com.wellato.middleware.db.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one instance of each DAO class, made with its no-argument constructor on first use.
 */
public final class DAOFactory {

	private static final Map<Class<?>, Object> DAOS = new ConcurrentHashMap<>();

	private DAOFactory() {
	}

	public static <T> T getDAO(final Class<T> daoClass) {
		return daoClass.cast(DAOS.computeIfAbsent(daoClass, DAOFactory::newInstance));
	}

	private static Object newInstance(final Class<?> daoClass) {
		try {
			return daoClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make the DAO " + daoClass.getName(), e);
		}
	}
}
