/*
 * Routes statistics calls from a web view to every loaded statistics module. execute runs the
 * privacy compliance check, then dispatches eventTrig and eventDuration through findModules, which
 * loads the modules and casts each to AbsStatisticsModule. Other actions do nothing, exceptions
 * are printed, and execute always returns null.
 */
package io.dcloud.feature.statistics;

import io.dcloud.common.DHInterface.BaseFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.AppRuntime;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StatisticsFeatureImpl extends BaseFeature {

    @Override
    public String execute(IWebview pWebViewImpl, String pActionName, JSONArray pJsArgs) {
        // Runs for every action, including unknown ones, before any dispatch; the tag becomes, for
        // example, "statistic-eventTrig".
        AppRuntime.checkPrivacyComplianceAndPrompt(pWebViewImpl.getContext(), "statistic-" + pActionName);
        try {
            switch (pActionName) {
                case "eventTrig":
                    eventTrig(pWebViewImpl, pJsArgs);

                    break;
                case "eventDuration":
                    eventDuration(pWebViewImpl, pJsArgs);
                    break;
                // These names fall through to default and do nothing, so the eventStart and
                // eventEnd methods are never called from execute.
                case "eventStart":
                case "eventEnd":
                default:
                    break;
            }
        } catch (Exception e) {
            // An exception from one module ends its loop, so modules later in the list are skipped
            // for that call.
            e.printStackTrace();
        }
        return null;
    }

    public void eventTrig(IWebview pWebViewImpl, JSONArray pJsArgs) throws Exception {
        List<AbsStatisticsModule> modules = findModules(pWebViewImpl, pJsArgs);
        for (AbsStatisticsModule module : modules) {
            module.eventTrig(pWebViewImpl, pJsArgs);
        }
    }

    public void eventDuration(IWebview pWebViewImpl, JSONArray pJsArgs) throws Exception {
        List<AbsStatisticsModule> modules = findModules(pWebViewImpl, pJsArgs);
        for (AbsStatisticsModule module : modules) {
            module.eventDuration(pWebViewImpl, pJsArgs);
        }
    }

    public void eventStart(IWebview pWebViewImpl, JSONArray pJsArgs) {
    }

    public void eventEnd(IWebview pWebViewImpl, JSONArray pJsArgs) {
    }

    private List<AbsStatisticsModule> findModules(IWebview webViewImpl, JSONArray pJsArgs) {
        loadModules();
        // With no modules, the JS callback named by argument index 1 receives error -1401, and the
        // empty list makes the caller's loop a no-op.
        if (mModules == null || mModules.isEmpty()) {
            String errorStr = DOMException.toJSON(-1401, DOMException.MSG_STATISTICS_SERVICE_INVALID);
            JSUtil.execCallback(webViewImpl, pJsArgs.optString(1), errorStr, JSUtil.ERROR, false);
            return new ArrayList<>();
        }

        List<AbsStatisticsModule> absStatisticsModules = new ArrayList<>();
        for (BaseFeature.BaseModule module : mModules) {
            absStatisticsModules.add((AbsStatisticsModule) module);
        }
        return absStatisticsModules;
    }
}
