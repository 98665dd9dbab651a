package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.logging.facade.AbstractMDC;

import org.apache.logging.log4j.ThreadContext;

/**
 * The MDC kept in log4j2's ThreadContext map, where a layout reads it as %X{key}.
 */
public class MDCLog4j2 extends AbstractMDC {

    @Override
    public void put(String key, String val) {
        ThreadContext.put(key, val);
    }

    @Override
    public void remove(String key) {
        ThreadContext.remove(key);
    }

    @Override
    public String get(String key) {
        return ThreadContext.get(key);
    }

    /**
     * Clears the map only; the ThreadContext stack is left as it is.
     */
    @Override
    public void clear() {
        ThreadContext.clearMap();
    }
}
