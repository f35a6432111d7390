// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): told when an image has loaded.
package io.dcloud.feature.uniapp.utils.bitmap;

public interface BitmapLoadCallback<T> {
    void onSuccess(String url, T result);

    void onFailure(String url, Throwable t);
}
