package com.fendenor.logger.logging.facade;

/**
 * A logging backend's mapped diagnostic context: key-value pairs of the current thread that the
 * output layout can print.
 */
public abstract class AbstractMDC {

    public abstract void put(String key, String val);

    public abstract void remove(String key);

    public abstract String get(String key);

    public abstract void clear();
}
