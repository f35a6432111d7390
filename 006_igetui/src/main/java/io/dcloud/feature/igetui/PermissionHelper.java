/*
 * Keeps the most recent one-tap login permission result in a single shared instance.
 * updatePermissionInfo resets that result to a passing default and posts the app id and GY id to a
 * server. A non-zero ret, or a body that does not parse, marks the result failed with that code
 * and description, while a network failure leaves it passing. doPermissionCheck hands the current
 * result to the caller right away through callDone, which runs onDone at most once for each
 * callback object.
 */
package io.dcloud.feature.igetui;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.hostpicker.HostPicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录的权限检查
 */
public class PermissionHelper {
    private PermissionHelper() {

    }

    private static PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return instance;
    }

    /**
     * The default object passes, so checks made before any server reply always pass.
     */
    PermissionCheckResult lastPermissionCheckResult = new PermissionCheckResult();

    /**
     * 向服务端查询当前应用的一键登录权限，并更新检查结果
     */
    public synchronized void updatePermissionInfo(String gyAppId) {
        // A new object replaces the old one on each call, so a failure recorded earlier is
        // forgotten until the next reply.
        lastPermissionCheckResult = new PermissionCheckResult();
        String appid = BaseInfo.sCurrentAppOriginalAppid;
        String gyid = gyAppId;
        HostPicker.Host apiHost = new HostPicker.Host("YHx8eHsyJyd7OSZsa2RnfWwmZm18JmtmJ31mYWRnb2FmJ2tgbWtjJXhtemVhe3thZ2Y=", HostPicker.Host.PriorityEnum.FIRST);
        String request_url = apiHost.getRealHost();
        Map<String, String> params = new HashMap<>();
        params.put("appid", appid);
        params.put("gyid", gyid);
        HttpUtil.doPost(request_url, params, new HttpUtil.IHttpCallback() {

            @Override
            public void onSuccess(String responseBodyStr) {
                // A body that fails to parse leaves ret at -1. For example, "{\"ret\":0}" throws
                // on the missing desc, ret is set back to -1, and the result is marked failed with
                // an empty description.
                int ret = -1;
                String desc = "";
                try {
                    JSONObject jsonObject = new JSONObject(responseBodyStr);
                    ret = jsonObject.getInt("ret");
                    desc = jsonObject.getString("desc");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = -1;
                }
                if(ret != 0) {
                    //异常
                    synchronized (lastPermissionCheckResult) {
                        lastPermissionCheckResult.threadCheckResult = false;
                        lastPermissionCheckResult.threadPermissionDesc = desc;
                        lastPermissionCheckResult.threadPermissionCode = ret;
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {
                exception.printStackTrace();
                //请求失败时保持默认结果，继续放行
            }
        });
    }

    public abstract static class IPermissionCheckCallback {
        private boolean hashCallDone = false;

        /**
         * Being synchronized, with the flag set after onDone, stops repeated or concurrent calls
         * from delivering the result twice.
         */
        public synchronized void callDone(PermissionCheckResult permissionCheckResult) {
            if (hashCallDone) {
                return;
            }
            onDone(permissionCheckResult);
            hashCallDone = true;
        }

        /**
         * Subclasses override this to act on the result. The base version does nothing.
         */
        public void onDone(PermissionCheckResult permissionCheckResult) {
            if (hashCallDone) {
                return;
            }
        }
    }

    public void doPermissionCheck(IPermissionCheckCallback iPermissionCheckCallback) {
        if (iPermissionCheckCallback != null) {
            iPermissionCheckCallback.callDone(lastPermissionCheckResult);
        }
    }

    public static class PermissionCheckResult {
        /**
         * The defaults are true, "" and 0, and they mean the check passed.
         */
        public boolean threadCheckResult = true;
        public String threadPermissionDesc = "";
        public int threadPermissionCode = 0;
    }

}
