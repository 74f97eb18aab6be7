/*
 * Declares configuration queries: whether the device is a pad, and a fake IP string.
 */
package org.obvabex.common.impl;

/**
 * 配置构建接口
 */

public interface IConfigBuild {
	/**
	 * 是否是Pad
	 */
	boolean isPad();

	String getFakeIp();
}
