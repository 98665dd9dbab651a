package com.fendenor.logger.audit;

import com.fendenor.logger.DimensionalLoggerFactory;

/**
 * Makes the Audit logger of a product module. It sits in the logger's package because the
 * Audit constructor is protected.
 */
public class AuditLoggerFactory implements DimensionalLoggerFactory {

    public Audit forModule(String product, String module) {
        return new Audit(product, module);
    }
}
