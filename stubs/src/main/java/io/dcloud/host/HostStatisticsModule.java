// Stand-in for the analytics services a statistics module reports to (not in the repo): keeps
// each event it is handed where the host can read it.
package io.dcloud.host;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.statistics.AbsStatisticsModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HostStatisticsModule extends AbsStatisticsModule {
    /** "eventTrig" or "eventDuration", then the page's arguments. */
    public static final List<String> events = new ArrayList<>();

    @Override
    public void eventTrig(IWebview webview, JSONArray args) {
        events.add("eventTrig " + args);
    }

    @Override
    public void eventDuration(IWebview webview, JSONArray args) {
        events.add("eventDuration " + args);
    }
}
