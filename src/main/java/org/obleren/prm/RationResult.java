package org.obleren.prm;

/**
 * 是否允许进行权限申请
 */
public class RationResult {
    /**
     * 运行申请
     */
    public void request() {

    }

    /**
     * 放弃申请 直接回调
     */
    public void abandon() {

    }
}
