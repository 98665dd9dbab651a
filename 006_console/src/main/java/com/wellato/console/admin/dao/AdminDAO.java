package com.wellato.console.admin.dao;

import java.sql.Clob;
import java.util.List;
import java.util.Map;

import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * AdminDAO interface which contains method declarations for admin DAO
 */
public interface AdminDAO {
	/**
	 * @return HibernateTemplate
	 */
	HibernateTemplate getHibernateTemplate();

	/**
	 * method to execute query
	 * 
	 * @param queryString
	 * @param namedParam
	 * @param value
	 * @return
	 */
	int executeUpdate(String queryString, String namedParam, Object value);

	/**
	 * method to execute queries with named params
	 * 
	 * @param queryString
	 * @param params
	 * @return
	 */
	int executeUpdate(String queryString, Map<String, Object> params);

	/**
	 * method to execute queries directly against DB using native sql
	 * 
	 * @param queryString
	 * @param params
	 * @return
	 */
	List<?> executeNativeSQL(String queryString, Map<String, Object> params);

	/**
	 * method to execute queries directly against DB using native sql and with
	 * pagination support
	 * 
	 * @param queryString
	 * @param pageSize
	 * @param pgNumber
	 * @param params
	 * @return
	 */
	List<?> executeNativeSQLByPage(String queryString, int pageSize, int pgNumber, Map<String, Object> params);

	/**
	 * method create a clob object, which can be inserted into db
	 * 
	 * @param clobString
	 * @return
	 */
	Clob createClob(String clobString);
}
