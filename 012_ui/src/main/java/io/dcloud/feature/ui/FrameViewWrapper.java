/*
 * Wraps one IFrameView that AppFrames keeps under its frame id.
 */
package io.dcloud.feature.ui;

import io.dcloud.common.DHInterface.IFrameView;

/** A frame that has reached the ui feature. */
class FrameViewWrapper {
	final IFrameView frameView;

	FrameViewWrapper(IFrameView frame) {
		this.frameView = frame;
	}
}
