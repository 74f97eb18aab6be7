/*
 * Produces an UpdateChecker from a provider chosen when it is built: Builder holds the Provider2,
 * build wraps it, and create asks that provider on each call. DefaultProvider returns the
 * UpdateManager singleton, so repeated create calls share one checker.
 */
package nox.update2;

/**
 * 更新检测工厂类
 */
public class UpdateFactory {

    public static final class DefaultProvider implements UpdateChecker.Provider2 {
        @Override
        public UpdateChecker get() {
            return createManager();
        }

        public UpdateManager createManager() {
            return UpdateManager.getInstance();
        }

    }

    public static class Builder {

        /**
         * 自定义更新检测
         */
        public UpdateChecker.Provider2 provider;

        public static UpdateChecker.Provider2 getProvider(Builder builder) {
            return builder.provider;
        }

        public Builder(UpdateChecker.Provider2 provider) {
            this.provider = provider;
        }

        public UpdateFactory build() {
            return new UpdateFactory(this);
        }
    }

    public Builder builder;

    /**
     * Only a null builder is rejected here; a null provider fails later, when create calls get on
     * it.
     */
    private UpdateFactory(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("builder is null");
        }
        this.builder = builder;
    }

    public UpdateChecker create() {
        UpdateChecker.Provider2 provider = Builder.getProvider(builder);
        return provider.get();
    }

}
