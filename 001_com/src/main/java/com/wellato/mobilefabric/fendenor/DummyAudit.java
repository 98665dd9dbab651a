package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.audit.Audit;
import com.fendenor.logger.data.Line;

import java.util.List;

/**
 * Returned by Logger.I() when the class's log4j logger has INFO off: the log methods write
 * nothing.
 */
class DummyAudit extends Audit {

    DummyAudit(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    @Override
    public void infoLog(List<Line.Entry> tags, String text) {
    }

    @Override
    public void infoLog(List<Line.Entry> tags, String text, Object... args) {
    }
}
