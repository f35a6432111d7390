/*
 * Routes ad feature calls from the web runtime to one AdFlowMgr per app id, kept in a static map
 * shared by all instances. execute and the default branch of doForFeature take the app id from the
 * calling webview or frame view. Splash and interstitial actions take it from the first element of
 * args, and a manager is created on first use. Static helpers let other code reach an app's
 * manager to destroy a native view or look up a bitmap. dispose destroys one app's manager or,
 * with a null id, all of them.
 */
package io.dcloud.feature.ad;

import android.text.TextUtils;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWaiter;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdFlowFeatureImpl implements IFeature,IWaiter {

    String pFeatureName;
    AbsMgr mFeatureMgr;

    private static HashMap<String,AdFlowMgr> mAdFlowMgrMapMs = new HashMap<String,AdFlowMgr>();
    /**
     * Set to the app of the most recent execute call and overwritten on each call.
     */
    private String mCurrentAppId;

    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        mCurrentAppId = pWebViewImpl.obtainApp().obtainAppId();
        if (!mAdFlowMgrMapMs.containsKey(mCurrentAppId)){
            AdFlowMgr adFlowMgr = new AdFlowMgr(mFeatureMgr,pFeatureName);
            mAdFlowMgrMapMs.put(mCurrentAppId,adFlowMgr);
        }
        return mAdFlowMgrMapMs.get(mCurrentAppId).execute(pWebViewImpl,pActionName,pJsArgs);
    }

    public void init(AbsMgr pFeatureMgr, String pFeatureName) {
        mFeatureMgr = pFeatureMgr;
        this.pFeatureName = pFeatureName;
        if(null == mAdFlowMgrMapMs){
            mAdFlowMgrMapMs = new HashMap<String,AdFlowMgr>();
        }
    }

    public static void destroyNativeView(String appid,NativeView nativeView){
        // Does nothing for an app that has no manager yet.
        if (mAdFlowMgrMapMs.containsKey(appid)){
            mAdFlowMgrMapMs.get(appid).destroyNativeView(nativeView);
        }
    }
    public static INativeBitmap getNativeBitmap(String appid,String uuid){
        // Returns null when the app has no manager.
        if (mAdFlowMgrMapMs.containsKey(appid)){
            return mAdFlowMgrMapMs.get(appid).getBitmapByUuid(uuid);
        }
        return null;
    }

    /**
     * 应用资源关闭时调用
     */
    public void dispose(String pAppid) {
        // A non-empty id destroys and drops that app's manager. A null id destroys every manager
        // and empties the map. An empty string does nothing.
        if(!TextUtils.isEmpty(pAppid)){
            if(mAdFlowMgrMapMs.containsKey(pAppid)){
                mAdFlowMgrMapMs.get(pAppid).destroy();
                mAdFlowMgrMapMs.remove(pAppid);
            }
        }else if(null == pAppid){
            Set<Map.Entry<String, AdFlowMgr>> sets = mAdFlowMgrMapMs.entrySet();
            Iterator<Map.Entry<String,AdFlowMgr>> its = sets.iterator();
            while(its.hasNext()){
                Map.Entry<String,AdFlowMgr> entry = its.next();
                entry.getValue().destroy();
                mAdFlowMgrMapMs.remove(entry.getValue());
            }
            mAdFlowMgrMapMs.clear();
        }
    }

    /**
     * 闪屏、插屏等操作按传入的appid分发，其余操作按frameView所属应用分发
     */
    public Object doForFeature(final String actionType,final Object args) {
        switch (actionType) {
            case "getNativeBitmap":
                // args is a String array holding the app id, then the bitmap uuid.
                String[] arrs = (String[]) args;
                return getNativeBitmap(arrs[0],arrs[1]);
            case "recreateSplash":
            case "showSplash":
            case "showInters":
                // args is an Object array whose first element is the app id; the whole array is
                // passed on to that app's manager.
                Object[] objs = (Object[]) args;
                String appid = (String) objs[0];
                if (mAdFlowMgrMapMs.containsKey(appid)){
                    mAdFlowMgrMapMs.get(appid).doForFeature(actionType,args);
                } else{
                    AdFlowMgr adFlowMgr = new AdFlowMgr(mFeatureMgr,pFeatureName);
                    mAdFlowMgrMapMs.put(appid,adFlowMgr);
                    adFlowMgr.doForFeature(actionType,args);
                }
                return null;
            default:
                Object[] objs1 = (Object[]) args;
                // Other actions pass the frame view first; its app picks the manager, which is
                // created here if missing.
                IFrameView frameView = (IFrameView) objs1[0];
                String appid1 = frameView.obtainApp().obtainAppId();
                if (!mAdFlowMgrMapMs.containsKey(appid1)){
                    AdFlowMgr adFlowMgr = new AdFlowMgr(mFeatureMgr,pFeatureName);
                    mAdFlowMgrMapMs.put(appid1,adFlowMgr);
                }
                if (mAdFlowMgrMapMs.containsKey(appid1)){
                    return mAdFlowMgrMapMs.get(appid1).doForFeature(actionType,args);
                } else {
                    return mAdFlowMgrMapMs.get(mCurrentAppId).doForFeature(actionType,args);
                }
        }
    }

    public static HashMap<String,AdFlowMgr> getmAdFlowMgrMapMs(){
        return mAdFlowMgrMapMs;
    }

}
