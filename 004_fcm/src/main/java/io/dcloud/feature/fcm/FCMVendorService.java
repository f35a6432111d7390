/*
 * Receives Firebase Cloud Messaging callbacks and passes them to the push feature. onNewToken
 * stores the registration token in the private "clientid_fcm" preferences under
 * AbsPushService.PUSH_CLIENT_ID_NAME. onMessageReceived turns a message into a PushMessage for the
 * default boot app. Depending on the "fcm" auto-notification setting, the message either creates a
 * system notification or goes to script as a "receive" event, and is queued if that call returns
 * false. Every message that gets this far is then saved with addPushMessage, and
 * getApplicationName supplies a title when the notification has none.
 */
package io.dcloud.feature.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.aps.AbsPushService;
import io.dcloud.feature.aps.PushMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMVendorService extends FirebaseMessagingService {

    /**
     * Called if the FCM registration token is updated.
     * This may occur if the security of the previous token had been compromised.
     * Note that this is called when the FCM registration token is initially generated, so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Tokens that PdrUtil reports as empty return before the editor is opened, so any token
        // already stored is kept.
        if(PdrUtil.isEmpty(token)) return;
        SharedPreferences sp = getSharedPreferences("clientid_fcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(AbsPushService.PUSH_CLIENT_ID_NAME,token);
        // commit writes synchronously, so the token is on disk before this callback returns.
        edit.commit();

    }

    /**
     * 接收消息
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a notification part return here, so data-only messages are dropped,
        // even ones carrying title, content and payload keys.
        if(remoteMessage.getNotification() == null)return;
        String paramsJsonContent = ""; // 参数json串
        boolean isTransmission = false;
        String pushMsgContent = ""; // push消息的内容
        String pushTitle = "";
        Map<String, String> data = remoteMessage.getData();
        if(data.size()>0){
            JSONObject jsonObject = new JSONObject(data);
            paramsJsonContent = jsonObject.toString();
            // Only data holding all three keys counts as transmission. For example, data with just
            // title and content stays a normal notification, and its JSON becomes the payload.
            if(data.containsKey("title")
                    &&data.containsKey("content")
                    &&data.containsKey("payload")){
                isTransmission = true;
            }

        }
        // For transmission, the whole data map as JSON becomes the content and the title stays
        // empty. Otherwise the notification title and body are used.
        if(isTransmission){
            pushMsgContent = paramsJsonContent;
        }
        else {
            pushTitle = remoteMessage.getNotification().getTitle();
            if(PdrUtil.isEmpty(pushTitle)){//这里自己处理 app名称
                pushTitle = getApplicationName(FCMVendorService.this);
            }
            pushMsgContent = remoteMessage.getNotification().getBody();
            if(PdrUtil.isEmpty(pushMsgContent)){
                pushMsgContent = "";
            }
        }

        String appid = BaseInfo.sDefaultBootApp;// 目前没有appid字段
        PushMessage msg = new PushMessage(pushMsgContent, appid,pushTitle);
        // Only normal notifications carry the data JSON as payload, because for transmission it is
        // already the content.
        if(!isTransmission){//透传消息不需要这个
            msg.mPayload = paramsJsonContent;
        }
        boolean isAutoCreate = AbsPushService.getAutoNotification(this, appid, "fcm");
        if(isAutoCreate){
            // 创建系统通知
            APSFeatureImpl.sendCreateNotificationBroadcast(this, appid,msg);
        } else if (!APSFeatureImpl.execScript(FCMVendorService.this, "receive",msg.toJSON())) {
            APSFeatureImpl.addNeedExecReceiveMessage(FCMVendorService.this,msg);
        }
        // 保存推送消息
        APSFeatureImpl.addPushMessage(this,appid, msg);
    }


    /**
     * 获取应用名称
     *
     * @return string
     */
    public  String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            // Flag 0 asks for the basic ApplicationInfo with no extra metadata.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

}
