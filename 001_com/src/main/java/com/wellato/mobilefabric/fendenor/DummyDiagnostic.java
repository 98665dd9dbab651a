package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.data.Line;
import com.fendenor.logger.diagnostics.Diagnostic;

import java.util.List;

/**
 * Returned by Logger.D() when the class's log4j logger has DEBUG off: the log methods write
 * nothing and debug counts as disabled.
 */
class DummyDiagnostic extends Diagnostic {

    DummyDiagnostic(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    @Override
    public void debugLog(List<Line.Entry> tags, String text) {
    }

    @Override
    public void debugLog(List<Line.Entry> tags, String text, Throwable t) {
    }

    @Override
    public void debugLog(List<Line.Entry> tags, String text, Object... args) {
    }

    @Override
    public void traceLog(List<Line.Entry> tags, String text) {
    }

    @Override
    public void traceLog(List<Line.Entry> tags, String text, Throwable t) {
    }

    @Override
    public void traceLog(List<Line.Entry> tags, String text, Object... params) {
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }
}
