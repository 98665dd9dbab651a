package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.data.Line;

import java.util.List;

/**
 * Returned by Logger.W(), E() and F() when the class's log4j logger has the level off: the log
 * methods write nothing.
 */
class DummyAlert extends Alert {

    DummyAlert(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    @Override
    public void errorLog(List<Line.Entry> tags, String text) {
    }

    @Override
    public void errorLog(List<Line.Entry> tags, String format, Object... params) {
    }

    @Override
    public void errorLog(List<Line.Entry> tags, String text, Throwable t) {
    }

    @Override
    public void warnLog(List<Line.Entry> tags, String text) {
    }

    @Override
    public void warnLog(List<Line.Entry> tags, String format, Object... params) {
    }

    @Override
    public void warnLog(List<Line.Entry> tags, String text, Throwable t) {
    }
}
