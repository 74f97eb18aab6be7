package org.zenlatec.analytics;

/**
 * Modules of the simplify log channel; the module name is the path appended to the simplify server
 * URL.
 */
public enum SimplifyBiz {
    POLARIS("polaris");

    private final String moduleName;

    SimplifyBiz(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
