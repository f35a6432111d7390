// Stand-in for the ad SDK's content page video callback (the SDK is not served).
package io.dcloud.sdk.core.v3.cp;

public interface DCContentPageVideoListener {
    void onStart(DCContentPage.ContentPageItem item);

    void onPause(DCContentPage.ContentPageItem item);

    void onResume(DCContentPage.ContentPageItem item);

    void onComplete(DCContentPage.ContentPageItem item);

    void onError(DCContentPage.ContentPageItem item);
}
