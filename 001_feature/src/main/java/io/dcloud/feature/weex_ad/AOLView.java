/*
 * Native view for a feed ad inside a Weex component. The ad view sits in a wrapper that starts
 * invisible in the activity's content root, so it has a parent and width to lay out against before
 * moving into this view. Non-express ads are moved in at once, while express ads are polled until
 * tall enough, then moved in with their height reported to Weex. Close callbacks collapse express
 * ads and notify the dislike listener.
 */
package io.dcloud.feature.weex_ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.sdk.core.v3.fd.DCCustomFeedAOL;
import io.dcloud.sdk.core.v3.fd.DCFeedAOL;
import io.dcloud.sdk.core.v3.fd.DCFeedAOLListener;

public class AOLView extends FrameLayout implements DCFeedAOLListener, Runnable {
	private WXComponent component;
	private Context mContext;
	RelativeLayout wrapper;
	DCFeedAOL feedAd;
	View adView;
	protected OnDislikeListener mOnDislikeListener;

	@Override
	public final void setPadding(int left, int top, int right, int bottom) {
		// Any padding request is replaced by zero padding, so the ad fills the view edge to edge.
		super.setPadding(0, 0, 0, 0);
	}
	
	ViewGroup rootView;
	public AOLView(Context context, WXComponent component) {
		super(context);
		this.component = component;
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		wrapper = new RelativeLayout(mContext);
		// The context must be an Activity for this cast and for building the feed view later.
		rootView = ((Activity) mContext).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		rootView.addView(wrapper, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		wrapper.setVisibility(INVISIBLE);
	}

	public void renderingBind(DCFeedAOL ad) {
		if (ad != null) {
			feedAd = ad;
			feedAd.setFeedAOLListener(this);
			// Express ads render asynchronously and call onRenderSuccess themselves; other ads
			// skip render and go straight to the success path.
			if (feedAd.isExpressAd()) {
				feedAd.render();
			} else {
				onRenderSuccess();
			}
		}
	}

	@Override
	public void onRenderSuccess() {
		if (adView == null && feedAd != null) {
			adView = new DCCustomFeedAOL(feedAd,(Activity) mContext).getFeedAOLView();
		}
		if (adView != null) {
			wrapper.removeAllViews();
			// Express ads keep their own height (wrap content) so it can be measured; other ads
			// fill the wrapper.
			wrapper.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					feedAd.isExpressAd() ? RelativeLayout.LayoutParams.WRAP_CONTENT
							: RelativeLayout.LayoutParams.MATCH_PARENT));
			if (!feedAd.isExpressAd()) {
				if (wrapper.getParent() != this) {
					ViewGroup.LayoutParams lp = wrapper.getLayoutParams();
					if (lp == null) {
						// A width of 0 or less, for example before this view is laid out, becomes
						// MATCH_PARENT; otherwise the current pixel width is fixed on the wrapper.
						lp = new LayoutParams(getWidth() <= 0 ? LayoutParams.MATCH_PARENT:getWidth(), LayoutParams.MATCH_PARENT);
					}else{
						lp.height = LayoutParams.MATCH_PARENT;
						lp.width = getWidth() <= 0 ? LayoutParams.MATCH_PARENT:getWidth();
					}
					((ViewGroup) wrapper.getParent()).removeView(wrapper);
					addView(wrapper, lp);
					wrapper.setVisibility(VISIBLE);
				}
			} else {
				wrapper.setLayoutParams(new LayoutParams(
						getWidth() <= 0 ? LayoutParams.MATCH_PARENT:getWidth(), LayoutParams.WRAP_CONTENT));
				Handler h = getHandler();
				if (h != null) {
					h.postDelayed(this, 200);
					// 兜底 防止 出现一直没有回调adView.getHeight 导致一直空白的问题
					h.postDelayed(() -> {
						if (wrapper != null) {
							ViewGroup parent = (ViewGroup) wrapper.getParent();
							if (parent != null && parent != this) {
								parent.removeView(wrapper);
							}
							if (h != null) {
								h.removeCallbacks(this);
							}
						}
					}, 5000);
				}
			}
		}
	}

	@Override
	public void onRenderFail() {

	}

	@Override
	public void onClick() {
		if (component != null) {
			component.fireEvent("adclicked");
		}
	}

	@Override
	public void onShow() {

	};

	@Override
	public void onClosed(String msg) {
		// Setting the Weex style height to 0 removes the space an express ad occupied.
		if (feedAd.isExpressAd()) {
			WXBridgeManager.getInstance().setStyleHeight(component.getInstanceId(),
					component.getRef(), 0f);
		}
		if (mOnDislikeListener != null) {
			mOnDislikeListener.onDislike(msg);
		}
	}

	@Override
	public void onShowError() {

	}

	// Polls until the express ad view has a usable height, then moves it in and reports the height
	@Override
	public void run() {
		if (component.isDestoryed()) {
			return;
		}
		if (adView != null) {
			try {
				// Below 20 px the ad is treated as not yet laid out and checked again 200 ms
				// later.
				if (adView.getHeight() < 20) {
					Handler h = getHandler();
					if (h != null) {
						h.postDelayed(this, 200);
					}
				} else {
					if(wrapper.getParent() != this){
						ViewGroup.LayoutParams lp = wrapper.getLayoutParams();
						((ViewGroup) wrapper.getParent()).removeView(wrapper);
						addView(wrapper, lp);
					}

					wrapper.setVisibility(VISIBLE);
					float h = adView.getHeight();
					// Storing the height in DCWXAd lets its measurement report it as an exact
					// height.
					if (component instanceof DCWXAd) {
						((DCWXAd) component).fireHeight(h);
					}
					WXBridgeManager.getInstance().setStyleHeight(component.getInstanceId(),
							component.getRef(), h);
				}
			} catch (Exception e) {
			}
		}
	}

	public void setOnDislikeListener(OnDislikeListener onDislikeListener) {
		mOnDislikeListener = onDislikeListener;
	}

	interface OnDislikeListener{
		void onDislike(String value);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Only a wrapper without a positive width takes the width given to this view.
		if(wrapper.getLayoutParams().width <= 0){
			wrapper.setLayoutParams(new LayoutParams(params.width, LayoutParams.WRAP_CONTENT));
		}
	}
}
