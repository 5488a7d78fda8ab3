/*
 * Checks that ConfigStore.getInstance returns one shared object on every call and that its payload
 * field holds the configured key string.
 */
package app.sdk.core.helper.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ConfigStoreTest {

    @Test
    public void getInstanceGivesOneInstanceHoldingTheConfiguredKey() {
        ConfigStore store = ConfigStore.getInstance();
        assertSame(store, ConfigStore.getInstance());
        assertEquals("YOUR_CONFIG_KEY", store.payload);
    }
}
