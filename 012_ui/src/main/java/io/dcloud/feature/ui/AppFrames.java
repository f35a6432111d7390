/*
 * Keeps one app's FrameViewWrappers keyed by frame id. obtainFrame both records and looks up, so a
 * null frame only reads, and a second frame under the same id replaces the first.
 */
package io.dcloud.feature.ui;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;

/** One app's frames, by webview id. */
class AppFrames {
	final String appid;
	final HashMap<String, FrameViewWrapper> frames = new HashMap<String, FrameViewWrapper>();

	AppFrames(String appid) {
		this.appid = appid;
	}

	/** Records the frame under the id when one is given; answers the frame recorded under the id, or null. */
	FrameViewWrapper obtainFrame(IWebview webview, IFrameView frame, String id) {
		if (frame != null) {
			frames.put(id, new FrameViewWrapper(frame));
		}
		return frames.get(id);
	}
}
