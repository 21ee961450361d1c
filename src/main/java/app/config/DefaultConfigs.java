/*
 * Builds one shared default Config when the class loads; getDefault returns that same instance
 * every time.
 */
package app.config;

import app.model.Config;

public abstract class DefaultConfigs {
    private static final Config DEFAULT = new ConfigImpl(0, 0, null, 7, null);

    public static final Config getDefault() {
        return DEFAULT;
    }
}
