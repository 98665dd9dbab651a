/*
 * Tests the order in which a request chain runs: preprocessors in queue order, then the service,
 * then the postprocessors. Each step appends its name to the calls list, which every test compares
 * with the expected sequence. A preprocessor that does not call next ends the chain, and a
 * throwing postprocessor surfaces as a MobileFabricRuntimeException with the chain-failure
 * message.
 */
package com.solvavo.middleware.api.processor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.common.objectservice.ObjectServicePostProcessor;
import com.solvavo.middleware.common.objectservice.ObjectServicePreProcessor;
import com.solvavo.middleware.exceptions.Opstatus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class RequestChainTest {

    /**
     * JUnit creates a new instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    private FabricRequestChain chain(ObjectServicePreProcessor... preProcessors) {
        Queue<ObjectServicePostProcessor> postProcessors = new ArrayDeque<>(List.of(
                (request, response) -> calls.add("post1"), (request, response) -> calls.add("post2")));
        // The last link runs the service and then takes the postprocessors from the queue in
        // order.
        FabricRequestChain last = new FabricRequestChainImpl(new MockHttpServletRequest(), new MockHttpServletResponse(),
                (request, response) -> calls.add("service"), null, null, postProcessors);
        // The preprocessor chain wraps the last link and takes preprocessors from its queue in the
        // order given.
        return new FabricPreprocessorsChain(null, null, last, new ArrayDeque<>(List.of(preProcessors)));
    }

    private ObjectServicePreProcessor passing(String name) {
        return (request, response, next) -> {
            calls.add(name);
            // Calling next continues the chain; a preprocessor that omits it stops the chain
            // there.
            next.execute();
        };
    }

    @Test
    void runsPreprocessorsInOrderThenServiceThenPostProcessors() {
        chain(passing("pre1"), passing("pre2")).execute();

        assertEquals(List.of("pre1", "pre2", "service", "post1", "post2"), calls);
    }

    @Test
    void preprocessorThatDoesNotContinueEndsTheChain() {
        // pre2 records itself but never calls next, so pre3, the service and both postprocessors
        // never run.
        chain(passing("pre1"), (request, response, next) -> calls.add("pre2"), passing("pre3")).execute();

        assertEquals(List.of("pre1", "pre2"), calls);
    }

    @Test
    void failingPostProcessorStopsTheRestAsChainFailure() {
        Queue<ObjectServicePostProcessor> postProcessors = new ArrayDeque<>(List.of(
                (request, response) -> { throw new IllegalStateException("broken"); },
                (request, response) -> calls.add("post2")));
        FabricRequestChain last = new FabricRequestChainImpl(new MockHttpServletRequest(), new MockHttpServletResponse(),
                (request, response) -> calls.add("service"), null, null, postProcessors);

        // Runs the last link directly, so no preprocessors are involved.
        MobileFabricRuntimeException e = assertThrows(MobileFabricRuntimeException.class, last::execute);

        assertEquals(Opstatus.CHAIN_PROCESSING_FAILED.getMessage(), e.getMessage());
        // Only the service ran: the first postprocessor threw before recording anything, and post2
        // was skipped.
        assertEquals(List.of("service"), calls);
    }
}
