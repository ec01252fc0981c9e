package com.lanrerex.integration.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Config round trip through the one store that ConfigStore and ConfigHost share.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @After
    public void dropInstances() {
        ConfigHost.reset();
        ConfigStore.reset2();
    }

    @Test
    public void valuesSetThroughOneApiAreReadThroughTheOtherAndSurviveARestart() {
        ConfigStore store = ConfigStore.getInstance();
        store.setString(14080, 0, "http://127.0.0.1:9/rest");
        store.setInt(13825, 300);
        ConfigHost host = ConfigHost.getInstance();
        assertEquals("http://127.0.0.1:9/rest", host.readValue(14080, 0, null));
        assertEquals(300, host.readInt(13825, 0, 0));

        host.writeString(4896, 0, "http://127.0.0.1:9/mms");
        assertEquals("http://127.0.0.1:9/mms", store.getString(4896, 0, null));

        dropInstances();
        store = ConfigStore.getInstance();
        assertEquals("http://127.0.0.1:9/rest", store.getString(14080, 0, null));
        assertEquals(300, store.getInt(13825, 0, 0));

        store.removeInt(13825);
        store.removeString(14080);
        assertEquals(43200, store.getInt(13825, 0, 43200));
        assertEquals("none", store.getString(14080, 0, "none"));
    }

    @Test
    public void configurationXmlIsReadFirstElseTheRawResource() throws Exception {
        // No /sdcard/configuration.xml: the raw "configuration" resource's own value stands.
        assertEquals(0, ConfigStore.getInstance().getInt(1028, 0, 5));
        dropInstances();

        File dir = new File("/sdcard");
        boolean madeDir = dir.mkdirs();
        File file = new File(dir, "configuration.xml");
        try {
            FileWriter out = new FileWriter(file);
            out.write("<configuration><INTERNAL_CONFIG_STR_MMS_LOCATOR_URL>http://127.0.0.1:9/locator"
                    + "</INTERNAL_CONFIG_STR_MMS_LOCATOR_URL><SIM_CONFIG_VALUE_FAKE_SMS_IP format=\"u.u.u.u\">"
                    + "127.0.0.1</SIM_CONFIG_VALUE_FAKE_SMS_IP></configuration>");
            out.close();
            ConfigStore.getInstance();
        } finally {
            file.delete();
            if (madeDir) {
                dir.delete();
            }
        }
        ConfigStore store = ConfigStore.getInstance();
        assertEquals("http://127.0.0.1:9/locator", store.getString(4864, 0, ""));
        assertEquals("127.0.0.1", ConfigStore.ipToString(store.getInt(1029, 0, 0)));
        assertEquals(5, store.getInt(1028, 0, 5));
    }
}
