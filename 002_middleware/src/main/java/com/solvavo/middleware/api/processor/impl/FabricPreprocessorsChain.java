/*
 * Runs a queue of object-service preprocessors one at a time, each given a chain through which
 * processing continues. Each execute call removes the head preprocessor and passes it this chain
 * while more remain, or the postprocessor chain once the queue is empty. The chain itself never
 * advances; a preprocessor moves on by calling execute on the chain it received. The queue is
 * consumed as it runs, and any exception is logged and rethrown as a chain-processing failure.
 */
package com.solvavo.middleware.api.processor.impl;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.common.objectservice.ObjectServicePreProcessor;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;

import java.util.Queue;

public class FabricPreprocessorsChain implements FabricRequestChain {

    private static final Logger LOGGER = Logger.getLogger(FabricPreprocessorsChain.class);

    private final FabricRequestChain postProcessorRequestChain;
    private final FabricRequestManager fabricRequestManager;
    private final FabricResponseManager fabricResponseManager;
    private final Queue<ObjectServicePreProcessor> objectServicePreprocessors;
    /**
     * Most recently polled preprocessor; it stays set after a failure so
     * getFailedPreProcessorClass can name it.
     */
    private ObjectServicePreProcessor preProcessorInstance;

    public FabricPreprocessorsChain(FabricRequestManager fabricRequestManager, FabricResponseManager fabricResponseManager,
                                    FabricRequestChain postProcessorRequestChain,
                                    Queue<ObjectServicePreProcessor> objectServicePreprocessors) {
        this.fabricRequestManager = fabricRequestManager;
        this.fabricResponseManager = fabricResponseManager;
        this.postProcessorRequestChain = postProcessorRequestChain;
        this.objectServicePreprocessors = objectServicePreprocessors;
    }

    @Override
    public void execute() {
        try {
            // On an empty queue poll returns null, so the getClass call below throws
            // NullPointerException, which the catch turns into a chain-processing failure.
            preProcessorInstance = objectServicePreprocessors.poll();
            LOGGER.D().debugLog(Logger.T, "Start execution of preprocessor chain: {}", preProcessorInstance.getClass().getName());
            // Example with preprocessors A and B: the first call runs A with this chain; when A
            // calls execute, B runs with the postprocessor chain because the queue is now empty.
            FabricRequestChain fabricRequestChain = objectServicePreprocessors.isEmpty() ? postProcessorRequestChain : this;
            preProcessorInstance.execute(fabricRequestManager, fabricResponseManager, fabricRequestChain);
        } catch (Exception e) {
            // Failures raised inside nested execute calls pass back through each enclosing catch
            // they propagate to, so one error can be logged and wrapped at several levels.
            LOGGER.E().errorLog(Logger.T, "Exception while processing the request chain", e);
            FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.CHAIN_PROCESSING_FAILED, e);
        }
    }

    /**
     * Null if execute has not run yet or the poll returned null.
     */
    public String getFailedPreProcessorClass() {
        return preProcessorInstance != null ? preProcessorInstance.getClass().getName() : null;
    }
}
