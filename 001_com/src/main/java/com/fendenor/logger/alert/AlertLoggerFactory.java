package com.fendenor.logger.alert;

import com.fendenor.logger.DimensionalLoggerFactory;

/**
 * Makes the Alert logger of a product module. It sits in the logger's package because the
 * Alert constructor is protected.
 */
public class AlertLoggerFactory implements DimensionalLoggerFactory {

    public Alert forModule(String product, String module) {
        return new Alert(product, module);
    }
}
