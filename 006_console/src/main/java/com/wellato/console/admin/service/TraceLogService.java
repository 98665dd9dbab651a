/*
 * Transactional pass-through to TraceLogDAO for trace logs: paged search, compressed request and
 * response payloads as streams, export, and clearing of tables. Each method forwards its arguments
 * unchanged.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.TraceLogDAO;
import com.wellato.console.admin.ui.bean.ExportTraceLogData;
import com.wellato.console.admin.ui.bean.TraceLogData;
import com.wellato.console.common.Page;

import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service("TraceLogService")
public class TraceLogService {
    @Autowired
    private TraceLogDAO traceLogDAO;

    protected TraceLogDAO getDao() {
        return traceLogDAO;
    }


    public Page<TraceLogData> getAllTraceLog(int pageSize, int pageNo, boolean showErrorsFlag,
            Map<String, String> srchCriteriaMap) throws ParseException {
        return getDao().getTraceLogs(pageSize, pageNo, showErrorsFlag, srchCriteriaMap);
    }

    /**
     * The stream comes straight from the DAO and is not read or closed here, so the caller owns
     * it.
     */
    public InputStream getCompressedReqPayload(String requestId, String tableId) throws SQLException {
        return getDao().getCompressedReqPayload(requestId, tableId);
    }

    public InputStream getCompressedResPayload(String requestId, String tableId) throws SQLException {
        return getDao().getCompressedResPayload(requestId, tableId);
    }

    /**
     * showErrorsFlag is a boxed Boolean here, so a null reaches the DAO unchanged.
     */
    public List<ExportTraceLogData> exportTraceLogs(int pageSize, int pageNo, Boolean showErrorsFlag,
            Map<String, String> srchCriteriaMap) {
        return getDao().exportTraceLogs(pageSize, pageNo, showErrorsFlag, srchCriteriaMap);
    }


    /**
     * Uses the field directly instead of getDao and returns the count reported by clearTraceLogs.
     */
    public int deleteAll(List<String> selectedTableNames) {
        return traceLogDAO.clearTraceLogs(selectedTableNames);
    }
}
