/*
 * Final link of the processing chain. execute passes the request and response to the servlet
 * filter chain, then runs the queued object-service postprocessors through CustomCodeUtils. The
 * postprocessors therefore run only after the downstream filters and target have finished. Any
 * exception from either step is logged and rethrown as a chain-processing failure with the
 * original cause.
 */
package com.solvavo.middleware.api.processor.impl;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.common.objectservice.ObjectServicePostProcessor;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.CustomCodeUtils;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;

import java.util.Queue;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FabricRequestChainImpl implements FabricRequestChain {

    private static final Logger LOGGER = Logger.getLogger(FabricRequestChainImpl.class);

    private final HttpServletRequest httpServletRequest;
    private final HttpServletResponse httpServletResponse;
    private final FilterChain filterChain;
    private final FabricRequestManager fabricRequestManager;
    private final FabricResponseManager fabricResponseManager;
    /**
     * Postprocessors to run after the filter chain; the queue is handed to CustomCodeUtils as
     * given.
     */
    private final Queue<ObjectServicePostProcessor> requestPostprocessors;

    public FabricRequestChainImpl(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain,
                                  FabricRequestManager fabricRequestManager, FabricResponseManager fabricResponseManager,
                                  Queue<ObjectServicePostProcessor> requestPostprocessors) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
        this.filterChain = filterChain;
        this.fabricRequestManager = fabricRequestManager;
        this.fabricResponseManager = fabricResponseManager;
        this.requestPostprocessors = requestPostprocessors;
    }

    @Override
    public void execute() {
        try {
            // The filter chain must finish first so the postprocessors act on the result it
            // produced; if doFilter throws, no postprocessor runs.
            this.filterChain.doFilter(this.httpServletRequest, this.httpServletResponse);
            CustomCodeUtils.executePostProcessor(this.httpServletRequest, this.fabricRequestManager, this.fabricResponseManager, this.requestPostprocessors);
        } catch (Exception e) {
            // Both servlet and postprocessor errors end up here and are wrapped with
            // CHAIN_PROCESSING_FAILED.
            LOGGER.E().errorLog(Logger.T, "Exception while processing the request chain", e);
            FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.CHAIN_PROCESSING_FAILED, e);
        }
    }
}
