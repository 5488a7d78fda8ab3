/*
 * Keeps one configuration string, set in the constructor, behind a lazily built shared instance
 * whose synchronized getter creates it once.
 */
package app.sdk.core.helper.config;

public class ConfigStore {

    public final String payload;

    public static ConfigStore instance;

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public ConfigStore() {
        payload = "YOUR_CONFIG_KEY";
    }

}
