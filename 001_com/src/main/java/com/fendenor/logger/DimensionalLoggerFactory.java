package com.fendenor.logger;

/**
 * Common type of the per-dimension logger factories that Logger keeps, one for each dimension.
 */
public interface DimensionalLoggerFactory {
}
