package io.dcloud.feature.ui;

import io.dcloud.common.DHInterface.IFrameView;

/** A frame that has reached the ui feature. */
class c {
	final IFrameView u;

	c(IFrameView frame) {
		this.u = frame;
	}
}
