/*
 * Robolectric tests of the statistic feature. Actions sent through the host's feature manager
 * reach the module listed for the feature, HostStatisticsModule, which records each call as the
 * action name, a space and the argument array.
 */
package io.dcloud.feature.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.dcloud.host.HostActivity;
import io.dcloud.host.HostStatisticsModule;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFeatureTest {
    private HostActivity host;

    @Before
    public void start() {
        // events is static and shared by every test, so it is emptied before each host is built.
        HostStatisticsModule.events.clear();
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void eventTrigAndDurationReachTheListedModule() throws Exception {
        host.getFeatureManager().execute(host.getWebview(), "statistic", "eventTrig", new JSONArray("[{\"id\":\"buy\"},\"cb1\"]"));
        host.getFeatureManager().execute(host.getWebview(), "statistic", "eventDuration", new JSONArray("[{\"id\":\"stay\",\"duration\":3},\"cb2\"]"));
        assertEquals(2, HostStatisticsModule.events.size());
        // The record holds the raw args with the callback id included, and no script goes back to
        // the page.
        assertEquals("eventTrig [{\"id\":\"buy\"},\"cb1\"]", HostStatisticsModule.events.get(0));
        assertTrue(HostStatisticsModule.events.get(1).startsWith("eventDuration "));
        assertTrue(host.getWebview().scripts.isEmpty());
    }

    @Test
    public void eventStartAndUnknownActionsReachNoModule() throws Exception {
        // eventStart and unknown actions are dropped before any module is called.
        host.getFeatureManager().execute(host.getWebview(), "statistic", "eventStart", new JSONArray("[{},\"cb\"]"));
        host.getFeatureManager().execute(host.getWebview(), "statistic", "other", new JSONArray("[{},\"cb\"]"));
        assertTrue(HostStatisticsModule.events.isEmpty());
    }

    @Test
    public void withoutModulesTheCallbackGetsError1401() throws Exception {
        // A feature set up under a name that lists no modules answers the callback itself with
        // status 9 and code -1401, and records nothing.
        StatisticsFeatureImpl feature = new StatisticsFeatureImpl();
        feature.init(host.getFeatureManager(), "statistic-without-modules");
        feature.execute(host.getWebview(), "eventTrig", new JSONArray("[{},\"cb9\"]"));
        assertEquals(1, host.getWebview().scripts.size());
        String script = host.getWebview().scripts.get(0);
        assertTrue(script, script.contains("\"cb9\",9,{\"code\":-1401,"));
        assertTrue(HostStatisticsModule.events.isEmpty());
    }
}
