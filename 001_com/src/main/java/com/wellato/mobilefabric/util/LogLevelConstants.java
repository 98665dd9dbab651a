package com.wellato.mobilefabric.util;

import org.apache.logging.log4j.Level;

public final class LogLevelConstants {

    /**
     * The level in force when no log level override is set. It is as specific as OFF, so any level
     * a criteria matches is more verbose, but it is a level of its own so that it can be told
     * apart from an override to OFF.
     */
    public static final Level KONY_DEFAULT_OFF_LEVEL = Level.forName("KONY_DEFAULT_OFF", Level.OFF.intLevel());

    private LogLevelConstants() {
    }
}
