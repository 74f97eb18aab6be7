package org.zenlatec.analytics.biz.logger;

import org.zenlatec.analytics.SimplifyBiz;

/**
 * Sends plain string values to one module set when the logger is created.
 */
public class SimplifyLogger extends SimplifyLoggerBase {
    public String moduleName;

    /**
     * Creates a new event logger instance which sends events to the specified module. For example,
     * use the simplify biz module name as the given module name.
     * @param moduleName the module to which you want to send event.
     */
    public SimplifyLogger(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Obtain a new log data instance for the specified module.
     * @param alexModuleIdentity The biz identity implements {@link SimplifyBiz}.
     * @return A logger.
     */
    public static SimplifyLogger newSimplifyLogger(SimplifyBiz alexModuleIdentity) {
        // The module name is read once here; later changes in the biz object do not affect this
        // logger.
        return new SimplifyLogger(alexModuleIdentity.getModuleName());
    }

    /**
     * Logs a log event.
     * @param value The data.
     */
    public SimplifyLogger logEvent(String value) {
        // Empty values or an empty module name are dropped by the base class.
        super.logValue(moduleName, value);
        // Returns this so calls can be chained.
        return this;
    }
}
