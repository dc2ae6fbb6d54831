/*
 * Replacement of the tax base library's base class of upgrade services (called members only): it
 * gathers the service's log lines and names the data it works on.
 */
package kd.taxc.bdtaxr.common.upgrade;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;

public abstract class AbstractUpgradeFormPlugin implements IUpgradeService {
    protected static final String SUCCESS_INFO = "SUCCESS";
    protected static final String ERROR_INFO = "ERROR";
    protected static final String INFO = "INFO";
    protected String currentData = getClass().getSimpleName();
    protected StringBuilder logs = new StringBuilder();

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();

    protected void addLog(String level, String text) {
        logs.append('[').append(level).append("] ").append(text).append('\n');
        getLogger().info(text);
    }

    protected String getStackTraceMessage(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }
}
