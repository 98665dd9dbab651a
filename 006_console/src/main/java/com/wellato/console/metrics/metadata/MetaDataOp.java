/*
 * Runs the SQL behind the service-mapping and form-mapping endpoints against the reports database,
 * through the JdbcTemplate from MetricsDAO. Reads map result columns onto ServiceMapping or
 * FormMapping beans by property name. Writes are JDBC batches with one argument row per mapping,
 * and the insert statements are chosen per reports database type via DatabaseQueryFactory.
 * FormMappingHandler calls validateFormMappings before save or update, so ids that repeat inside
 * the request or among stored rows of the same aid are rejected first.
 */
package com.wellato.console.metrics.metadata;

import com.wellato.console.admin.service.ServerConsoleProperties;
import com.wellato.console.metrics.dao.MetricsDAO;
import com.wellato.console.metrics.database.DatabaseQueryFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service("MetaDataOp")
public class MetaDataOp {

    @Autowired
    private MetricsDAO metricsdao;

    @Autowired
    private ServerConsoleProperties consoleProperties;

    /**
     * A blank aid (null, empty or whitespace) selects the whole table. Otherwise aid is bound as a
     * parameter, so aid "app1" returns only rows whose aid column equals "app1".
     */
    public List<ServiceMapping> getAllServiceMapping(String aid) throws Exception {
        if (StringUtils.isBlank(aid)) {
            String query = "select * from service_mapping ";
            return metricsdao.getReportsJdbcTemplate().query(query,
                (RowMapper) new BeanPropertyRowMapper(ServiceMapping.class));
        } else {
            String query = "select * from service_mapping where aid=? ";
            return metricsdao.getReportsJdbcTemplate().query(query, new Object[] { aid },
                (RowMapper) new BeanPropertyRowMapper(ServiceMapping.class));
        }
    }

    /**
     * queryForObject expects exactly one row and throws when none or several match. The exception
     * is rethrown unchanged.
     */
    public ServiceMapping getServiceMapping(long id) throws Exception {
        try {
            String query = "select * from service_mapping where id=?";
            ServiceMapping serviceMapping = (ServiceMapping) metricsdao.getReportsJdbcTemplate()
                .queryForObject(query, new Object[] { id }, (RowMapper) new BeanPropertyRowMapper(ServiceMapping.class));
            return serviceMapping;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Values are bound in placeholder order: serviceid, servicename, menuname, eventname, then id
     * for the where clause. The result compares the number of update counts the batch returns, one
     * per argument row, with the array length.
     */
    public boolean updateServiceMappings(ServiceMapping[] serviceMappings) throws Exception {
        try {
            List<Object[]> batchArgs = new ArrayList<Object[]>();
            for (ServiceMapping serviceMap : serviceMappings) {
                batchArgs.add(new Object[] { serviceMap.getServiceid(), serviceMap.getServicename(),
                    serviceMap.getMenuname(), serviceMap.getEventname(), serviceMap.getId() });
            }
            String query = "update service_mapping set serviceid=?, servicename=?, menuname=?, eventname=? where id=?";
            return metricsdao.getReportsJdbcTemplate().batchUpdate(query, batchArgs).length == serviceMappings.length;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The insert SQL depends on the reports database type, so it is looked up on each call from
     * the configured type.
     */
    String getServiceMappingInsertQuery() {
        return DatabaseQueryFactory.getDatabaseQuery(consoleProperties.getReportsDBType())
            .getServiceMappingInsertQuery();
    }

    /**
     * Null or empty input returns false without touching the database. Arguments are bound as aid,
     * serviceid, servicename, menuname, eventname, and this order must match the placeholders of
     * the looked-up insert query.
     */
    public boolean saveServiceMapping(ServiceMapping[] serviceMappings) {
        if (serviceMappings != null && serviceMappings.length > 0) {
            List<Object[]> batchArgs = new ArrayList<Object[]>();
            for (ServiceMapping serviceMap : serviceMappings) {
                batchArgs.add(new Object[] { serviceMap.getAid(), serviceMap.getServiceid(),
                    serviceMap.getServicename(), serviceMap.getMenuname(), serviceMap.getEventname() });
            }
            String query = getServiceMappingInsertQuery();
            return metricsdao.getReportsJdbcTemplate().batchUpdate(query, batchArgs).length == serviceMappings.length;
        }
        return false;
    }

    /**
     * Returns true only when the count is exactly 1, so a count of 0, or 2 for a duplicated id,
     * gives false.
     */
    public boolean isServiceMappingExist(long id) throws Exception {
        try {
            String query = "select count(*)  from service_mapping where id = ?";
            return metricsdao.getReportsJdbcTemplate().queryForObject(query, new Object[] { id }, Integer.class) == 1;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns true when at least one row was deleted. Zero affected rows gives false.
     */
    public boolean deleteServiceMapping(long id) throws Exception {
        try {
            String query = "delete from service_mapping where id=?";
            return metricsdao.getReportsJdbcTemplate().update(query, new Object[] { id }) > 0;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Uses the same blank-aid rule as getAllServiceMapping, applied to form_mapping.
     */
    public List<FormMapping> getAllFormMapping(String aid) throws Exception {

        try {
            if (StringUtils.isBlank(aid)) {
                String query = "select * from form_mapping ";
                return metricsdao.getReportsJdbcTemplate().query(query,
                    (RowMapper) new BeanPropertyRowMapper(FormMapping.class));
            } else {
                String query = "select * from form_mapping where aid=? ";
                return metricsdao.getReportsJdbcTemplate().query(query, new Object[] { aid },
                    (RowMapper) new BeanPropertyRowMapper(FormMapping.class));
            }

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Throws when no row matches, which is why FormMappingHandler calls isFormMappingExist before
     * this.
     */
    public FormMapping getFormMapping(long id) throws Exception {

        try {
            String query = "select * from form_mapping where id=?";
            return (FormMapping) metricsdao.getReportsJdbcTemplate().queryForObject(query, new Object[] { id },
                (RowMapper) new BeanPropertyRowMapper(FormMapping.class));
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Placeholder order is formid, formname, menuname, eventname, then id. An argument row in a
     * different order would write values into the wrong columns.
     */
    public boolean updateFormMappings(FormMapping[] formMappings) throws Exception {

        try {
            String query = "update form_mapping set formid=?, formname=?, menuname=?, eventname=? where id=?";
            List<Object[]> batchArgs = new ArrayList<Object[]>();
            for (FormMapping formMap : formMappings) {
                batchArgs.add(new Object[] { formMap.getFormid(), formMap.getFormname(), formMap.getMenuname(),
                    formMap.getEventname(), formMap.getId() });
            }

            return metricsdao.getReportsJdbcTemplate().batchUpdate(query, batchArgs).length == formMappings.length;
        } catch (Exception e) {
            throw e;
        }
    }

    String getFormMappingInsertQuery() {
        return DatabaseQueryFactory.getDatabaseQuery(consoleProperties.getReportsDBType())
            .getFormMappingInsertQuery();
    }

    /**
     * For an empty array this returns false, which FormMappingHandler reports as a failed save
     * with status 500.
     */
    public boolean saveFormMapping(FormMapping[] formMappings) {
        if (formMappings != null && formMappings.length > 0) {
            List<Object[]> batchArgs = new ArrayList<Object[]>();
            for (FormMapping formMap : formMappings) {
                batchArgs.add(new Object[] { formMap.getAid(), formMap.getFormid(), formMap.getFormname(),
                    formMap.getMenuname(), formMap.getEventname() });
            }
            String query = getFormMappingInsertQuery();
            return metricsdao.getReportsJdbcTemplate().batchUpdate(query, batchArgs).length == formMappings.length;
        }
        return false;
    }

    public boolean isFormMappingExist(long id) throws Exception {

        try {
            String query = "select count(*)  from form_mapping where id = ?";
            return metricsdao.getReportsJdbcTemplate().queryForObject(query, new Object[] { id }, Integer.class) == 1;
        } catch (Exception e) {
            throw e;
        }
    }

    public boolean deleteFormMapping(long id) throws Exception {

        try {
            String query = "delete from form_mapping where id=?";
            return metricsdao.getReportsJdbcTemplate().update(query, new Object[] { id }) > 0;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Walks the mappings in order and keeps the trimmed service ids seen so far; a repeat inside
     * the request fails at once. Each new id is then counted in the table for the same aid. A
     * mapping with an id excludes its own row through id != ?, while one without an id counts
     * every row. Example: keeping serviceid "S1" on row 5 passes when only row 5 holds "S1", but
     * fails when row 7 of the same aid also has it.
     */
    public boolean validateServiceMappings(ServiceMapping[] serviceMappings) {
        List<String> serviceIdList = new ArrayList<>();
        for (ServiceMapping serviceMap : serviceMappings) {
            if (serviceIdList.contains(serviceMap.getServiceid().trim())) {
                return false;
            } else { // same service id already stored for another mapping of this app
                if (serviceMap.getId() != null) {
                    // Arguments are bound as aid, serviceid, id to follow this query's
                    // placeholders. The form variant below orders its placeholders differently.
                    String query = "select count(*)  from service_mapping where aid = ? and serviceid = ? and id != ? ";
                    int count = metricsdao.getReportsJdbcTemplate().queryForObject(query,
                        new Object[] { serviceMap.getAid(), serviceMap.getServiceid().trim(), serviceMap.getId() },
                        Integer.class);
                    if (count > 0) {
                        return false;
                    }
                } else {
                    String query = "select count(*)  from service_mapping where aid = ? and serviceid = ? ";
                    int count = metricsdao.getReportsJdbcTemplate().queryForObject(query,
                        new Object[] { serviceMap.getAid(), serviceMap.getServiceid().trim() }, Integer.class);
                    if (count > 0) {
                        return false;
                    }
                }
            }
            serviceIdList.add(serviceMap.getServiceid().trim());
        }
        return true;
    }

    /**
     * Applies the same rules as validateServiceMappings to form ids. The in-request check compares
     * trimmed ids with equals, so "F1" and " F1 " count as duplicates, while "F1" and "f1" do not.
     */
    public boolean validateFormMappings(FormMapping[] formMappings) {
        List<String> formIdList = new ArrayList<>();
        for (FormMapping formMap : formMappings) {
            if (formIdList.contains(formMap.getFormid().trim())) {
                return false;
            } else {
                if (formMap.getId() != null) {
                    // Arguments are bound as aid, id, formid to follow this query's placeholder
                    // order.
                    String query = "select count(*)  from form_mapping where aid = ? and id != ? and formid = ? ";
                    int count = metricsdao.getReportsJdbcTemplate().queryForObject(query,
                        new Object[] { formMap.getAid(), formMap.getId(), formMap.getFormid().trim() }, Integer.class);
                    if (count > 0) {
                        return false;
                    }
                } else {
                    String query = "select count(*)  from form_mapping where aid = ? and formid = ? ";
                    int count = metricsdao.getReportsJdbcTemplate().queryForObject(query,
                        new Object[] { formMap.getAid(), formMap.getFormid().trim() }, Integer.class);
                    if (count > 0) {
                        return false;
                    }
                }
            }
            formIdList.add(formMap.getFormid().trim());
        }
        return true;
    }

}
