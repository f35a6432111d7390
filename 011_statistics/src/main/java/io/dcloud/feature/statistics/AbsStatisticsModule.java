/*
 * Abstract base that statistics providers extend; each must handle eventTrig, and the feature
 * class casts every loaded module to this type.
 */
package io.dcloud.feature.statistics;

import io.dcloud.common.DHInterface.BaseFeature;
import io.dcloud.common.DHInterface.IReflectAble;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsStatisticsModule extends BaseFeature.BaseModule implements IReflectAble{
    @Override
    public JSONObject toJSONObject() throws JSONException {
        return null;
    }
    public abstract void eventTrig(IWebview pWebview, JSONArray pJsArgs) throws Exception;
    /**
     * Empty default, so providers without duration support ignore the call.
     */
    public void eventDuration(IWebview pWebview, JSONArray pJsArgs) throws Exception{}
}
