package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.data.Line;
import com.fendenor.logger.event.Event;

import java.util.List;

/**
 * Returned by Logger.Ev() when the class's log4j logger has INFO off: the log methods write
 * nothing.
 */
class DummyEvent extends Event {

    DummyEvent(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    @Override
    public void infoLog(final List<Line.Entry> tags, final String text) {
    }

    @Override
    public void infoLog(final List<Line.Entry> tags, final String text, final Object... args) {
    }
}
