/*
 * Loads the config class by name through reflection and hands every IAlexConfigBuilder call to
 * that instance unchanged.
 */
package org.zenlatec.analytics.biz;

import java.util.List;

import org.zenlatec.analytics.IAlexConfigBuilder;

/**
 * The configuration in use: an instance of the config class named at start, to which every call
 * is handed on.
 */
public class ConfigBuilderWrapper implements IAlexConfigBuilder {

    /**
     * Set once in the constructor and not null once construction succeeds.
     */
    public final IAlexConfigBuilder builder;

    public ConfigBuilderWrapper(String configClassName) throws Exception {
        // Class.newInstance needs a class found by that name with an accessible no-arg
        // constructor. A missing class, an inaccessible or absent constructor, or a class not
        // implementing IAlexConfigBuilder makes this throw (ClassNotFoundException,
        // IllegalAccessException or InstantiationException, ClassCastException), so no wrapper is
        // built.
        builder = (IAlexConfigBuilder) Class.forName(configClassName).newInstance();
    }

    @Override
    public String getServerUrl() {
        return builder.getServerUrl();
    }

    @Override
    public String getAdvertisementServerUrl() {
        return builder.getAdvertisementServerUrl();
    }

    @Override
    public String getSimplifyServerUrl() {
        return builder.getSimplifyServerUrl();
    }

    @Override
    public List<String> getTags() {
        return builder.getTags();
    }

    @Override
    public String getChannel() {
        return builder.getChannel();
    }

    @Override
    public String getClientID() {
        return builder.getClientID();
    }

    @Override
    public String getOldClientID() {
        return builder.getOldClientID();
    }

    @Override
    public boolean isPad() {
        return builder.isPad();
    }

    @Override
    public String getFakeIp() {
        return builder.getFakeIp();
    }

    @Override
    public String getVersionName() {
        return builder.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return builder.getVersionCode();
    }
}
