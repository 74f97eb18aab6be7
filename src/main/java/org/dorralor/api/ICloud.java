/*
 * Offers two init forms: one without arguments and one taking an AbstractCloudConfig.
 */
package org.dorralor.api;

import org.dorravio.library.AbstractCloudConfig;

/**
 * Cloud config facade.
 */
public interface ICloud {

    void init();

    void init(AbstractCloudConfig config);
}
