/*
 * Tests the web component backed by DCWXX5WebView. It covers settings and navigation, page and
 * chrome callbacks turned into component events, the JS bridge, the progress bar, SSL handling by
 * the app's untrustedca setting, the user agent, URL interception, the file chooser, the
 * geolocation prompt and destroy. open builds a fresh host activity and web component and keeps
 * the inner WebView. That view's shadow exposes the clients the component installed. Tests call
 * those clients directly and read the instance's fired events after idling the main looper.
 */
package io.dcloud.feature.x5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import io.dcloud.feature.weex.WeexInstanceMgr;
import io.dcloud.feature.weex.adapter.webview.WXDCWeb;
import io.dcloud.host.HostActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The runtime's web component "web" showing its page in the X5 web view. */
@RunWith(RobolectricTestRunner.class)
public class DCWXX5WebViewTest {
    /**
     * All four are set by open, and each call to open replaces them, so a test can open again with
     * other settings.
     */
    private HostActivity host;
    private WXSDKInstance instance;
    private WXDCWeb web;
    private WebView page;

    private void open(String untrustedca, Map<String, Object> styles) {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // untrustedca is set on the app before the component is created.
        if (untrustedca != null) {
            host.getApp().setConfigProperty("untrustedca", untrustedca);
        }
        instance = WeexInstanceMgr.self().createWeexInstance(host.getWebview());
        // The bundle URL becomes the base URL for the one-argument loadDataWithBaseURL.
        instance.setBundleUrl("file:///android_asset/apps/app/www/page.js");
        BasicComponentData data = new BasicComponentData("w1", "web", "_root");
        data.getAttrs().put("src", "https://example.com/");
        if (styles != null) {
            data.getAttrs().put("webview-styles", styles);
        }
        web = (WXDCWeb) WXSDKEngine.createComponent(instance, instance.getRootComponent(), data);
        // The X5 wrapper holds the WebView as its first child, and that view's shadow exposes its
        // clients, JS interfaces and load calls.
        page = (WebView) ((DCWXX5WebView) web.getWebView()).getWebView().getChildAt(0);
    }

    private ShadowWebView shadow() {
        return shadowOf(page);
    }

    private WebViewClient client() {
        return shadow().getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadow().getWebChromeClient();
    }

    /**
     * Idles first so that events posted to the main looper are fired before the list is turned
     * into text.
     */
    private String events() {
        shadowOf(Looper.getMainLooper()).idle();
        return instance.firedEvents.toString();
    }

    @Test
    public void showsAndNavigatesThePage() throws Exception {
        open(null, null);
        assertTrue(web.getWebView() instanceof DCWXX5WebView);
        // JavaScript, DOM storage and file access are all on, and the bridge object is registered
        // as __dcloud_weex_.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
        assertTrue(page.getSettings().getAllowFileAccess());
        assertNotNull(shadow().getJavascriptInterface("__dcloud_weex_"));
        assertEquals("https://example.com/", shadow().getLastLoadedUrl());

        // The one-argument load uses the bundle URL as its base.
        web.getWebView().loadDataWithBaseURL("<p>hi</p>");
        assertEquals("file:///android_asset/apps/app/www/page.js", shadow().getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>hi</p>", shadow().getLastLoadDataWithBaseURL().data);
        // canGoBack is set to true so goBack is carried out; goForward is called but not counted
        // here.
        shadow().setCanGoBack(true);
        WXSDKEngine.callMethod(web, "reload");
        WXSDKEngine.callMethod(web, "goBack");
        WXSDKEngine.callMethod(web, "goForward");
        assertEquals(1, shadow().getReloadInvocations());
        assertEquals(1, shadow().getGoBackInvocations());

        // postMessage becomes a script that dispatches an onPostMessage MessageEvent carrying the
        // map as JSON under data.
        WXSDKEngine.callMethod(web, "postMessage", java.util.Collections.singletonMap("a", 1));
        String script = shadow().getLastEvaluatedJavascript();
        assertTrue(script, script.contains("new MessageEvent('onPostMessage', initData)"));
        assertTrue(script, script.contains("\"data\":{\"a\":1}"));
    }

    @Test
    public void pageEventsReachTheComponent() {
        open(null, null);
        // The callbacks are called directly with null request and error objects, and the component
        // still reports error events with fixed messages.
        client().onPageStarted(page, "https://example.com/", null);
        shadow().setCanGoBack(true);
        client().onPageFinished(page, "https://example.com/");
        chrome().onReceivedTitle(page, "Title");
        client().onReceivedError(page, null, null);
        client().onReceivedHttpError(page, null, null);
        String events = events();
        assertTrue(events, events.contains("w1 pagestart {url=https://example.com/}"));
        // The pagefinish event reports canGoBack as read from the web view.
        assertTrue(events, events.contains("canGoBack=true"));
        assertTrue(events, events.contains("receivedtitle"));
        assertTrue(events, events.contains("w1 error {errorMsg=page error}"));
        assertTrue(events, events.contains("w1 error {errorMsg=http error}"));
    }

    @Test
    public void thePagesTwoMessageKindsArriveOnTheMainLooper() throws Exception {
        open(null, null);
        Object bridge = shadow().getJavascriptInterface("__dcloud_weex_");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        Method toService = bridge.getClass().getMethod("postMessageToService", String.class);
        post.setAccessible(true);
        toService.setAccessible(true);
        // The bridge methods are called from another thread, the way page script calls them;
        // nothing is fired until the main looper runs.
        Thread js = new Thread(() -> {
            try {
                post.invoke(bridge, "{\"a\":1}");
                toService.invoke(bridge, "not json");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        js.start();
        js.join();
        // Right after the thread ends there are no events yet, because both messages were posted
        // to the main looper rather than fired.
        assertTrue(instance.firedEvents.isEmpty());
        String events = events();
        assertTrue(events, events.contains("w1 onPostMessage {detail={\"a\":1}}"));
        // postMessageToService accepts text that is not JSON and passes it on unchanged as data.
        assertTrue(events, events.contains("w1 message {data=not json}"));
    }

    @Test
    public void theProgressBarShowsWhileLoading() {
        open(null, null);
        // The host view's first child holds the page, with the progress bar at index 1.
        ViewGroup root = (ViewGroup) web.getHostView().getChildAt(0);
        chrome().onProgressChanged(page, 30);
        View bar = root.getChildAt(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome().onProgressChanged(page, 100);
        // At 100 the bar hides after a delay, and idling for a second lets that delay pass.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());

        java.util.HashMap<String, Object> styles = new java.util.HashMap<>();
        // isProgress false in webview-styles leaves the bar out, so the container holds only one
        // child.
        styles.put("isProgress", false);
        open(null, styles);
        chrome().onProgressChanged(page, 30);
        assertEquals(1, ((ViewGroup) web.getHostView().getChildAt(0)).getChildCount());
    }

    /**
     * Records which answer the client gave; null means no answer has been given yet.
     */
    private static class Handler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void sslErrorsFollowTheAppsUntrustedcaSetting() {
        // Without untrustedca, the error is refused and reported as an ssl error event.
        open(null, null);
        Handler refused = new Handler();
        client().onReceivedSslError(page, refused, null);
        assertEquals("cancel", refused.answer);
        assertTrue(events().contains("w1 error {errorMsg=ssl error}"));

        open("warning", null);
        Handler warned = new Handler();
        client().onReceivedSslError(page, warned, null);
        // warning waits for the user, so there is no answer until a dialog button is clicked.
        assertNull(warned.answer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Security warning", shadowOf(dialog).getTitle().toString());
        // The positive button proceeds, and for a second error the negative button cancels.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proceed", warned.answer);
        client().onReceivedSslError(page, warned, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", warned.answer);

        // accept proceeds at once, without a dialog.
        open("accept", null);
        Handler accepted = new Handler();
        client().onReceivedSslError(page, accepted, null);
        assertEquals("proceed", accepted.answer);
    }

    @Test
    public void userAgentIsAppendedToTheDefaultOrReplaced() {
        open(null, null);
        String def = page.getSettings().getUserAgentString();
        // Appending always starts from the default agent, so A/1 is dropped once B/2 is set,
        // leaving default + " B/2".
        web.getWebView().setUserAgent("A/1", false);
        web.getWebView().setUserAgent("B/2", false);
        assertEquals(def + " B/2", page.getSettings().getUserAgentString());
        // true replaces the whole agent string.
        web.getWebView().setUserAgent("C/3", true);
        assertEquals("C/3", page.getSettings().getUserAgentString());
    }

    @Test
    public void onlyWebAndLocalUrlsStayInThePage() {
        open(null, null);
        // http(s) URLs, file URLs and paths under external storage stay in the web view, so the
        // client returns false.
        assertFalse(client().shouldOverrideUrlLoading(page, "https://example.com/a"));
        assertFalse(client().shouldOverrideUrlLoading(page, "file:///android_asset/a.html"));
        assertFalse(client().shouldOverrideUrlLoading(page, Environment.getExternalStorageDirectory().getPath() + "/a.html"));

        // Other schemes such as tel are opened with an ACTION_VIEW intent.
        assertTrue(client().shouldOverrideUrlLoading(page, "tel:10086"));
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());

        assertTrue(client().shouldOverrideUrlLoading(page, "intent://open#Intent;scheme=demo;package=com.demo;end"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theFileChooserAnswersWithThePickedOrTakenFile() throws Exception {
        open(null, null);
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // The chooser shows a dialog whose first row of buttons holds pick at index 0 and capture
        // at index 1.
        chrome().onShowFileChooser(page, answers::add, params);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        LinearLayout buttons = (LinearLayout) content.getChildAt(0);
        buttons.getChildAt(0).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The picked URI is answered as a one-element array.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/1")}, answers.get(0));

        chrome().onShowFileChooser(page, answers::add, params);
        content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((LinearLayout) content.getChildAt(0)).getChildAt(1).performClick();
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        // The capture intent carries a file provider URI for a file in the cache directory, and
        // the test creates that file so the photo counts as taken.
        Uri target = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File photo = new File(host.getCacheDir(), target.getLastPathSegment());
        assertTrue(photo.createNewFile());
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
        // With RESULT_OK and no data, the answer is the output URI itself.
        assertArrayEquals(new Uri[]{target}, answers.get(1));
        assertEquals("io.dcloud.host.dc.fileprovider", target.getAuthority());
    }

    @Test
    public void theGeolocationPromptAsksForLocation() {
        open(null, null);
        List<Boolean> allowed = new ArrayList<>();
        // The prompt first asks for the runtime permission and gives no answer until the result
        // arrives.
        chrome().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> allowed.add(allow));
        assertTrue(allowed.isEmpty());
        // A denied result, -1 being PackageManager.PERMISSION_DENIED, answers false.
        host.onRequestPermissionsResult(2, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{-1});
        assertEquals("[false]", allowed.toString());
    }

    @Test
    public void destroyLetsThePageGo() {
        open(null, null);
        DCWXX5WebView x5 = (DCWXX5WebView) web.getWebView();
        // destroy destroys the WebView, drops the wrapper's reference to it and marks the
        // component as destroyed.
        web.destroy();
        assertTrue(shadow().wasDestroyCalled());
        assertNull(x5.getWebView());
        assertTrue(web.isDestoryed());
    }
}
