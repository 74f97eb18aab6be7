/*
 * Contract of three hooks named after app lifecycle steps, each taking a class and returning a
 * value typed T.
 */
package org.dorralor.api.middleware.internal;

import org.dorralor.api.middleware.AppInfo;

public interface SdkBoot {

    <T> T onApplicationCreate(Class<? extends T> clazz);

    <T> T attachBaseContext(Class<? extends T> clazz, AppInfo appInfo);

    <T> T onMainActivityStart(Class<? extends T> clazz);
}
