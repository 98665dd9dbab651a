package com.fendenor.logger.diagnostics;

import com.fendenor.logger.DimensionalLoggerFactory;

/**
 * Makes the Diagnostic logger of a product module. It sits in the logger's package because the
 * Diagnostic constructor is protected.
 */
public class DiagnosticsLoggerFactory implements DimensionalLoggerFactory {

    public Diagnostic forModule(String product, String module) {
        return new Diagnostic(product, module);
    }
}
