package org.zenlatec.analytics.biz.core.domain;

import java.io.Serializable;

/**
 * One value of the simplify log channel and the module it belongs to.
 */
public class LogData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String type;
    private final String data;

    public LogData(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
