/*
 * Minimal supplier contract whose single get() returns a value of type T.
 */
package org.dorralor.api.middleware.provider;

public interface Provider<T> {

    /**
     * 获取某个服务的代理
     */
    T get();
}
