/*
 * Reports database storage from information_schema through the master session factory. Sizes are
 * data plus index bytes, converted to GiB by dividing by 1024 three times and rounded to two
 * decimals. The value is returned either per schema for all schemas or as one total for a tenant.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.TenantSchemaSize;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.DoubleType;
import org.hibernate.type.StringType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class TenantSchemaSizeDao {

    @Autowired
    @Qualifier(value = "masterSessionFactory")
    private SessionFactory sessionFactory;

    /**
     * For example, a schema holding 3221225472 bytes of data and indexes is reported as 3.00. The
     * schemaName and schemaSize aliases must match TenantSchemaSize properties for aliasToBean.
     */
    private static final String QUERY_GET_ALL_SCHEMA_SIZES = "SELECT   table_schema AS schemaName,\r\n" +
            "        ROUND(SUM(data_length+index_length)/1024/1024/1024, 2) AS schemaSize\r\n" +
            "FROM  information_schema.tables\r\n" +
            "GROUP BY schemaName";

    private static final String QUERY_GET_SCHEMA_SIZES_FOR_TENANT = "SELECT ROUND(SUM(data_length+index_length)/1024/1024/1024, 2) AS schemaSize\r\n"
            + "FROM  information_schema.tables\r\n"
            + "WHERE table_schema LIKE :adminDbSchema OR table_schema LIKE :storageSchema";

    public List<TenantSchemaSize> getAllSchemaSizes() {
        Query<TenantSchemaSize> query = sessionFactory.getCurrentSession()
                .createSQLQuery(QUERY_GET_ALL_SCHEMA_SIZES)
                .addScalar("schemaName", StringType.INSTANCE)
                .addScalar("schemaSize", DoubleType.INSTANCE);

        return query.setResultTransformer(Transformers.aliasToBean(TenantSchemaSize.class)).list();
    }

    public double getStorageSizeForTenant(String adminSchemaName, String envGuid) {
        Query query = sessionFactory.getCurrentSession()
                .createSQLQuery(QUERY_GET_SCHEMA_SIZES_FOR_TENANT)
                .addScalar("schemaSize", DoubleType.INSTANCE);

        query.setParameter("adminDbSchema", adminSchemaName);
        // The leading % matches any schema whose name ends with envGuid, such as a name with a
        // prefix before the GUID. The admin schema name is used as the whole pattern.
        query.setParameter("storageSchema", "%" + envGuid);
        List result = query.list();
        // SUM with no GROUP BY yields one row even when no schema matches, and its value is then
        // NULL. That case and an empty list both fall through to 0. Otherwise the Double from
        // DoubleType is unboxed.
        Object size = result == null || result.isEmpty() ? null : result.get(0);
        return size == null ? 0 : (double) size;
    }
}
