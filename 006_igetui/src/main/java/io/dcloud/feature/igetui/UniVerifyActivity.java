/*
 * Shows a one-tap phone-number login page, either full screen or as a bottom sheet. The page is
 * styled from a JSON string in the launching intent, and its number, slogan, button, checkbox and
 * terms views are handed to GYManager's login call. onCreate picks the layout from the fullScreen
 * extra. initView then binds the views, initData parses the style and applies colors, sizes,
 * drawables and the terms text, and startLogin starts the login; onNewIntent repeats the last two
 * with the new intent. The activity reports back only through local broadcasts, and isLoading
 * tracks the spinning loading state between a login click and a failure or destruction.
 */
package io.dcloud.feature.igetui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dcloud.android.widget.toast.ToastCompat;
import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyPreloginResult;

import io.dcloud.WebviewActivity;
import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.DensityUtils;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.RuningAcitvityUtil;
import io.dcloud.feature.oauth.univerify.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every styling step reads these view fields, so initView must run before initData and startLogin.
 * mIvBackground, mFl3rdPartyLogin and mRv3rdPartyLogin are looked up only for the full-screen
 * layout and stay null otherwise.
 */
public class UniVerifyActivity extends AppCompatActivity {
  private RelativeLayout mRlPage;
  private AppCompatImageView mIvBackground;
  private AppCompatImageView mIvClose;
  private AppCompatImageView mIvLogo;
  private AppCompatTextView mTvPhoneNumber;
  private AppCompatTextView mTvSlogan;
  private AppCompatButton mBtnLogin;
  private AppCompatImageView mIvLoading;
  private AppCompatButton mBtnOtherLogin;
  private AppCompatCheckBox mCbPrivacyProtocol;
  private AppCompatTextView mTvPrivacyProtocol;
  private RecyclerView mRv3rdPartyLogin;
  private FrameLayout mFl3rdPartyLogin;

  /**
   * Read once in onCreate and never changed, so a later onNewIntent keeps the layout chosen at
   * creation.
   */
  private boolean fullScreen = false;
  /**
   * Guards startLoading and endLoading so that repeated calls neither restart the animation nor
   * re-enable the button twice.
   */
  private boolean isLoading = false;
  /**
   * Set by initData from privacyTerms.isCenterHint and read later by the login click handler to
   * centre the unchecked-terms toast.
   */
  private boolean isCenterHint = false;

  @Override
  @SuppressLint("SourceLockedOrientationActivity")
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both the theme and the layout depend on this flag, and setTheme has to come before
    // setContentView so the inflated views pick up the theme.
    fullScreen = getIntent().getBooleanExtra("fullScreen", false);
    if (fullScreen) {
      setTheme(R.style.UniVerify_FullScreen_Style);
      if (BaseInfo.isImmersive) {
        // Called before the content is set, so the window flags are in place when the full-screen
        // layout is first laid out.
        setImmersive();
      }
      setContentView(R.layout.dcloud_oauth_univerify_activity_login_fullscreen);
    } else {
      setTheme(R.style.UniVerify_Float_Style);
      setContentView(R.layout.dcloud_oauth_univerify_activity_login_float);
      // A full-width window with wrapped height, pinned to the bottom, makes the float layout a
      // bottom sheet.
      getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
      getWindow().setGravity(Gravity.BOTTOM);
    }

    // Android 8.0 rejects a fixed orientation for translucent or floating activities, so the
    // portrait lock is skipped on that one release only.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Order matters: initData writes into the views found by initView, and startLogin hands those
    // same views to the SDK.
    initView();
    initData();
    startLogin();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The activity is registered while in the foreground and removed on pause by its class name.
    RuningAcitvityUtil.putRuningActivity(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    RuningAcitvityUtil.removeRuningActivity(this.getClass().getName());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // 发送一个页面已关闭的广播
    Intent intent = new Intent("login_page_closed");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    // Stops the spinner if a login was still in progress when the page went away; it does nothing
    // when not loading.
    endLoading();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent makes initData read the new style extras instead of those from
    // creation.
    setIntent(intent);
    // Only the styling and login are redone; views are not re-bound and the full-screen choice is
    // not re-read.
    initData();
    startLogin();
  }

  /**
   * Returns false until initView has bound the checkbox, otherwise its current checked state.
   */
  public boolean getPrivacyTermsCheckState() {
    if (mCbPrivacyProtocol == null) {
      return false;
    }
    return mCbPrivacyProtocol.isChecked();
  }

  /**
   * Everything runs inside one try block, so a bad JSON string or a failing step logs the stack
   * trace and skips all styling after that point. Views keep whatever the layout or an earlier run
   * gave them.
   */
  private void initData() {
    try {
      Intent intent = getIntent();
      String uniVerifyStyle = intent.getStringExtra("uni_verify_style");
      JSONObject uniVerifyStyleObj;
      // A missing or empty style extra becomes an empty object, so every option below takes its
      // default.
      if (TextUtils.isEmpty(uniVerifyStyle)) {
        uniVerifyStyleObj = new JSONObject();
      } else {
        uniVerifyStyleObj = new JSONObject(uniVerifyStyle);
      }

      // Colors are strings such as "#FF1AAC4E" in ARGB form; an unparsable value falls back to the
      // given default, while an empty value gives transparent.
      int backgroundColor = parseColor(uniVerifyStyleObj.optString("backgroundColor", "#FFFFFFFF"), "#FFFFFFFF");
      String backgroundImage = uniVerifyStyleObj.optString("backgroundImage");

      JSONObject iconObj = uniVerifyStyleObj.optJSONObject("icon");
      String iconPath = iconObj == null ? "" : iconObj.optString("path");
      // When the icon object is absent the size is 60 dp; otherwise the width string, defaulting
      // to "60px", is parsed by PdrUtil and then converted with dp2px.
      int iconWidth =
        iconObj == null ? DensityUtils.dp2px(this, 60f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(iconObj.optString("width", "60px"), 1, 60f));
      int iconHeight =
        iconObj == null ? DensityUtils.dp2px(this, 60f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(iconObj.optString("height", "60px"), 1, 60f));

      JSONObject closeIconObj = uniVerifyStyleObj.optJSONObject("closeIcon");
      String closeIconPath = closeIconObj == null ? "" : closeIconObj.optString("path");

      JSONObject phoneNumObj = uniVerifyStyleObj.optJSONObject("phoneNum");
      int phoneNumColor = phoneNumObj == null ? parseColor("#FF202020") : parseColor(phoneNumObj.optString("color", "#FF202020"), "#FF202020");
      // Font sizes stay plain numbers and are later passed to setTextSize, which reads them as sp,
      // so the default 18 becomes 18sp.
      int phoneNumFontSize = phoneNumObj == null ? 18 : PdrUtil.parseInt(phoneNumObj.optString("fontSize", "18px"), 1, 18);

      JSONObject sloganObj = uniVerifyStyleObj.optJSONObject("slogan");
      int sloganColor = sloganObj == null ? parseColor("#FFBBBBBB") : parseColor(sloganObj.optString("color", "#FFBBBBBB"), "#FFBBBBBB");
      int sloganFontSize = sloganObj == null ? 11 : PdrUtil.parseInt(sloganObj.optString("fontSize", "11px"), 1, 11);

      JSONObject authButtonObj = uniVerifyStyleObj.optJSONObject("authButton");
      // Without an authButton object the button is 300 by 47 dp, radius 24 dp, with the same green
      // for normal and pressed and white text.
      int authButtonNormalColor = authButtonObj == null ? parseColor("#FF1AAC4E") : parseColor(authButtonObj.optString("normalColor", "#FF1AAC4E"), "#FF1AAC4E");
      int authButtonHighlightColor = authButtonObj == null ? parseColor("#FF1AAC4E") : parseColor(authButtonObj.optString("highlightColor", "#FF1AAC4E"), "#FF1AAC4E");
      int authButtonWidth = authButtonObj == null ? DensityUtils.dp2px(this, 300f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(authButtonObj.optString("width", "300px"), 1, 300f));
      int authButtonHeight = authButtonObj == null ? DensityUtils.dp2px(this, 47f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(authButtonObj.optString("height", "47px"), 1, 47f));
      int authButtonTextColor = authButtonObj == null ? Color.WHITE : parseColor(authButtonObj.optString("textColor", "#FFFFFFFF"), "#FFFFFFFF");
      String authButtonTitle = authButtonObj == null ? DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_login_btn_text) : authButtonObj.optString("title", DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_login_btn_text));
      int authButtonBorderRadius = authButtonObj == null ? DensityUtils.dp2px(this, 24f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(authButtonObj.optString("borderRadius", "24px"), 1, 24f));

      JSONObject otherLoginButtonObj = uniVerifyStyleObj.optJSONObject("otherLoginButton");
      // The other-login button is shown unless the style object is present and sets visible to
      // false.
      boolean otherLoginButtonVisible = otherLoginButtonObj == null || otherLoginButtonObj.optBoolean("visible", true);
      // With an object present but no normalColor, optString yields an empty string, which gives a
      // transparent background rather than a color.
      int otherLoginButtonNormalColor = otherLoginButtonObj == null ? Color.TRANSPARENT : parseColor(otherLoginButtonObj.optString("normalColor"), "");
      int otherLoginButtonHighlightColor = otherLoginButtonObj == null ? Color.TRANSPARENT : parseColor(otherLoginButtonObj.optString("highlightColor"), "");
      int otherLoginButtonWidth = otherLoginButtonObj == null ? DensityUtils.dp2px(this, 300f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(otherLoginButtonObj.optString("width", "300px"), 1, 300f));
      int otherLoginButtonHeight = otherLoginButtonObj == null ? DensityUtils.dp2px(this, 47f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(otherLoginButtonObj.optString("height", "47px"), 1, 47f));
      int otherLoginButtonTextColor = otherLoginButtonObj == null ? parseColor("#FF656565") : parseColor(otherLoginButtonObj.optString("textColor", "#FF656565"), "#FF656565");
      String otherLoginButtonTitle = otherLoginButtonObj == null ? DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_switch_btn_text) : otherLoginButtonObj.optString("title", DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_switch_btn_text));
      int otherLoginButtonBorderRadius = otherLoginButtonObj == null ? DensityUtils.dp2px(this, 24f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(otherLoginButtonObj.optString("borderRadius", "24px"), 1, 24f));

      JSONObject privacyTermsObj = uniVerifyStyleObj.optJSONObject("privacyTerms");
      // Only an explicit true turns centring on; an absent object or key leaves the toast at its
      // default position.
      isCenterHint = privacyTermsObj != null && privacyTermsObj.optBoolean("isCenterHint", false);
      // The checkbox starts checked unless the style explicitly sets defaultCheckBoxState to
      // false.
      boolean privacyTermsDefaultCheckBoxState = privacyTermsObj == null || privacyTermsObj.optBoolean("defaultCheckBoxState", true);
      String privacyTermsUncheckedImage = privacyTermsObj == null ? "" : privacyTermsObj.optString("uncheckedImage");
      String privacyTermsCheckedImage = privacyTermsObj == null ? "" : privacyTermsObj.optString("checkedImage");
      int privacyTermsTextColor = privacyTermsObj == null ? parseColor("#FF8A8B90") : parseColor(privacyTermsObj.optString("textColor", "#FF8A8B90"), "#FF8A8B90");
      int privacyTermsTermsColor = privacyTermsObj == null ? parseColor("#FF1D4788") : parseColor(privacyTermsObj.optString("termsColor", "#FF1D4788"), "#FF1D4788");
      int privacyCheckBoxSize = privacyTermsObj == null ? DensityUtils.dp2px(this, 12f) : DensityUtils.dp2px(this, PdrUtil.parseInt(privacyTermsObj.optString("checkBoxSize", "12px"), 1, 12));
      String privacyTermsPrefix = privacyTermsObj == null ? DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_scheme_hint_prefix) : privacyTermsObj.optString("prefix", DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_scheme_hint_prefix));
      String privacyTermsSuffix = privacyTermsObj == null ? DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_scheme_hint_suffix) : privacyTermsObj.optString("suffix", DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_scheme_hint_suffix));
      int privacyTermsFontSize = privacyTermsObj == null ? 11 : PdrUtil.parseInt(privacyTermsObj.optString("fontSize", "11px"), 1, 11);
      // Holds the extra linked documents shown after the SDK's own privacy link; entries missing
      // either a title or a URL are dropped.
      List<PrivacyItemInfo> privacyItemInfoList = new ArrayList<>();
      if (privacyTermsObj != null) {
        JSONArray privacyItems = privacyTermsObj.optJSONArray("privacyItems");
        if (privacyItems != null) {
          for (int i = 0; i < privacyItems.length(); i++) {
            JSONObject item = privacyItems.optJSONObject(i);
            if (item != null) {
              String title = item.optString("title");
              String url = item.optString("url");
              if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                continue;
              }

              PrivacyItemInfo info = new PrivacyItemInfo();
              info.setTitle(title);
              info.setUrl(url);

              privacyItemInfoList.add(info);
            }
          }
        }
      }

      JSONObject buttonsObj = uniVerifyStyleObj.optJSONObject("buttons");
      // Shared icon width used by the adapter and by the spacing calculation; the per-item
      // iconWidth parsed below is stored on each entry only.
      int buttonsIconWidth = buttonsObj == null ? DensityUtils.dp2px(this, 45f) : DensityUtils.dp2px(this, PdrUtil.parseFloat(buttonsObj.optString("iconWidth", "45px"), 1, 45f));
      List<ThirdPartyLoginInfo> thirdPartyLoginInfoList = new ArrayList<>();
      if (buttonsObj != null) {
        JSONArray list = buttonsObj.optJSONArray("list");
        if (list != null) {
          for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
              ThirdPartyLoginInfo info = new ThirdPartyLoginInfo();
              info.setIconWidth(DensityUtils.dp2px(this, PdrUtil.parseFloat(item.optString("iconWidth", "45px"), 1, 45f)));
              info.setIconPath(item.optString("iconPath"));
              info.setOnclick(item.optString("onclick"));
              // The __cb__ object carries the id that a click on this icon broadcasts; entries
              // without it produce no broadcast when clicked.
              info.set__cb__Obj(item.optJSONObject("__cb__"));

              thirdPartyLoginInfoList.add(info);
            }
          }
        }
      }

      // 填充数据
      if (fullScreen) {
        // A background image, when given, is shown in its own view and the page color and status
        // bar color are left unset.
        if (TextUtils.isEmpty(backgroundImage)) {
          if (BaseInfo.isImmersive) {
            setStatusBarBackground(backgroundColor);
          }
          mRlPage.setBackgroundColor(backgroundColor);
        } else {
          mIvBackground.setVisibility(View.VISIBLE);
          mIvBackground.setImageDrawable(generateResourceDrawable(backgroundImage));
        }
      } else {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // GradientDrawable takes four corner pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the top corners of the bottom sheet get the 10 dp radius.
        backgroundDrawable.setCornerRadii(new float[] {DensityUtils.dp2px(this, 10f), DensityUtils.dp2px(this, 10f),
          DensityUtils.dp2px(this, 10f), DensityUtils.dp2px(this, 10f), 0f, 0f, 0f, 0f});
        backgroundDrawable.setColor(backgroundColor);
        mRlPage.setBackground(backgroundDrawable);
      }

      // With no icon path, or one that cannot be loaded, the app's own launcher icon is shown
      // instead.
      Drawable iconDrawable = generateResourceDrawable(iconPath);
      if (iconDrawable == null) {
        PackageManager pm = getPackageManager();
        ApplicationInfo applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
        mIvLogo.setImageDrawable(applicationInfo.loadIcon(pm));
      } else {
        mIvLogo.setImageDrawable(iconDrawable);
      }
      RelativeLayout.LayoutParams ivLogoLP = (RelativeLayout.LayoutParams) mIvLogo.getLayoutParams();
      ivLogoLP.width = iconWidth;
      ivLogoLP.height = iconHeight;
      mIvLogo.setLayoutParams(ivLogoLP);

      // A missing or unreadable close icon falls back to the bundled close image.
      Drawable closeIconDrawable = generateResourceDrawable(closeIconPath);
      if (closeIconDrawable == null) {
        mIvClose.setImageResource(R.drawable.dcloud_oauth_univerify_icon_close);
      } else {
        mIvClose.setImageDrawable(closeIconDrawable);
      }

      mTvPhoneNumber.setTextColor(phoneNumColor);
      mTvPhoneNumber.setTextSize(phoneNumFontSize);

      mTvSlogan.setTextColor(sloganColor);
      mTvSlogan.setTextSize(sloganFontSize);

      GradientDrawable authButtonNormalDrawable = new GradientDrawable();
      authButtonNormalDrawable.setColor(authButtonNormalColor);
      authButtonNormalDrawable.setCornerRadius(authButtonBorderRadius);
      GradientDrawable authButtonHighlightDrawable = new GradientDrawable();
      authButtonHighlightDrawable.setColor(authButtonHighlightColor);
      authButtonHighlightDrawable.setCornerRadius(authButtonBorderRadius);
      // A StateListDrawable uses the first state that matches, so the pressed entry must be added
      // before the empty catch-all, or the highlight would never show.
      StateListDrawable authButtonBackgroundDrawable = new StateListDrawable();
      authButtonBackgroundDrawable.addState(new int[] {android.R.attr.state_pressed}, authButtonHighlightDrawable);
      authButtonBackgroundDrawable.addState(new int[] {}, authButtonNormalDrawable);
      mBtnLogin.setBackgroundDrawable(authButtonBackgroundDrawable);
      mBtnLogin.setText(authButtonTitle);
      mBtnLogin.setTextColor(authButtonTextColor);
      RelativeLayout.LayoutParams authButtonLP = (RelativeLayout.LayoutParams) mBtnLogin.getLayoutParams();
      authButtonLP.width = authButtonWidth;
      authButtonLP.height = authButtonHeight;
      mBtnLogin.setLayoutParams(authButtonLP);

      GradientDrawable otherLoginButtonNormalDrawable = new GradientDrawable();
      otherLoginButtonNormalDrawable.setColor(otherLoginButtonNormalColor);
      otherLoginButtonNormalDrawable.setCornerRadius(otherLoginButtonBorderRadius);
      GradientDrawable otherLoginButtonHighlightDrawable = new GradientDrawable();
      otherLoginButtonHighlightDrawable.setColor(otherLoginButtonHighlightColor);
      otherLoginButtonHighlightDrawable.setCornerRadius(otherLoginButtonBorderRadius);
      StateListDrawable otherLoginButtonBackgroundDrawable = new StateListDrawable();
      otherLoginButtonBackgroundDrawable.addState(new int[] {android.R.attr.state_pressed}, otherLoginButtonHighlightDrawable);
      otherLoginButtonBackgroundDrawable.addState(new int[] {}, otherLoginButtonNormalDrawable);
      // Hiding uses GONE so the button takes no space and the third-party row can move up under
      // the login button.
      mBtnOtherLogin.setVisibility(otherLoginButtonVisible ? View.VISIBLE : View.GONE);
      mBtnOtherLogin.setBackground(otherLoginButtonBackgroundDrawable);
      mBtnOtherLogin.setText(otherLoginButtonTitle);
      mBtnOtherLogin.setTextColor(otherLoginButtonTextColor);
      RelativeLayout.LayoutParams otherLoginButtonLP = (RelativeLayout.LayoutParams) mBtnOtherLogin.getLayoutParams();
      otherLoginButtonLP.width = otherLoginButtonWidth;
      otherLoginButtonLP.height = otherLoginButtonHeight;
      mBtnOtherLogin.setLayoutParams(otherLoginButtonLP);

      // Each missing custom image is replaced by its bundled default, so the checkbox background
      // always has both a checked and an unchecked state.
      Drawable uncheckedDrawable = generateResourceDrawable(privacyTermsUncheckedImage);
      Drawable checkedDrawable = generateResourceDrawable(privacyTermsCheckedImage);
      if (uncheckedDrawable == null) {
        uncheckedDrawable = new BitmapDrawable(getResources(), BitmapFactory
          .decodeResource(getResources(), R.drawable.dcloud_oauth_univerify_icon_privacy_unchecked));
      }
      if (checkedDrawable == null) {
        checkedDrawable = new BitmapDrawable(getResources(), BitmapFactory
          .decodeResource(getResources(), R.drawable.dcloud_oauth_univerify_icon_privacy_checked));
      }
      StateListDrawable privacyTermsDrawable = new StateListDrawable();
      privacyTermsDrawable.addState(new int[] {android.R.attr.state_checked}, checkedDrawable);
      privacyTermsDrawable.addState(new int[] {}, uncheckedDrawable);
      mCbPrivacyProtocol.setBackground(privacyTermsDrawable);
      // Applied on every initData run, so a new intent resets any box the user had already ticked.
      mCbPrivacyProtocol.setChecked(privacyTermsDefaultCheckBoxState);
      FrameLayout.LayoutParams cbPrivacyProtocolLP = (FrameLayout.LayoutParams) mCbPrivacyProtocol.getLayoutParams();
      cbPrivacyProtocolLP.width = privacyCheckBoxSize;
      cbPrivacyProtocolLP.height = privacyCheckBoxSize;
      mCbPrivacyProtocol.setLayoutParams(cbPrivacyProtocolLP);

      // The terms text is built from the SDK's pre-login result plus the parsed items; see
      // generatePrivacyTerms.
      mTvPrivacyProtocol.setText(generatePrivacyTerms(privacyTermsPrefix, privacyTermsSuffix, privacyTermsTextColor,
        privacyTermsTermsColor, privacyItemInfoList));
      mTvPrivacyProtocol.setTextSize(privacyTermsFontSize);

      RelativeLayout.LayoutParams thirdPartyLoginLP = (RelativeLayout.LayoutParams) mFl3rdPartyLogin.getLayoutParams();
      // The third-party row is placed under whichever button is the lowest visible one.
      if (otherLoginButtonVisible) {
        thirdPartyLoginLP.addRule(RelativeLayout.BELOW, mBtnOtherLogin.getId());
      } else {
        thirdPartyLoginLP.addRule(RelativeLayout.BELOW, mBtnLogin.getId());
      }
      mFl3rdPartyLogin.setLayoutParams(thirdPartyLoginLP);

      DisplayMetrics dm = getResources().getDisplayMetrics();
      // The screen width left after all icons is split into n+1 equal gaps. Example: width 1080
      // px, icons 135 px, three items gives (1080 - 405) / 4 = 168 px per gap.
      int itemMargin = (dm.widthPixels - (buttonsIconWidth * thirdPartyLoginInfoList.size())) / (thirdPartyLoginInfoList.size() + 1);
      // initData runs again on every onNewIntent, so the earlier gaps are taken out first.
      while (mRv3rdPartyLogin.getItemDecorationCount() > 0) {
        mRv3rdPartyLogin.removeItemDecorationAt(0);
      }
      // Each item gets the gap on its left only, so the last of the n+1 gaps is the space left
      // over after the final icon.
      mRv3rdPartyLogin.addItemDecoration(new ThirdPartyLoginItemDecoration(itemMargin));
      mRv3rdPartyLogin.setAdapter(new ThirdPartyLoginAdapter(thirdPartyLoginInfoList, buttonsIconWidth, this));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Views absent from the float layout are looked up only in full-screen mode.
   */
  private void initView() {
    mRlPage = findViewById(R.id.rl_page);
    if (fullScreen) {
      mIvBackground = findViewById(R.id.iv_background);
    }
    mIvClose = findViewById(R.id.iv_close);
    mIvClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancelling broadcasts first and then finishes, so login_page_closed follows from
        // onDestroy.
        Intent intent = new Intent("user_cancelled");
        LocalBroadcastManager.getInstance(UniVerifyActivity.this).sendBroadcast(intent);
        finish();
      }
    });
    mIvLogo = findViewById(R.id.iv_logo);
    mTvPhoneNumber = findViewById(R.id.tv_phone_number);
    mTvSlogan = findViewById(R.id.tv_slogan);
    mTvPrivacyProtocol = findViewById(R.id.tv_privacy_protocol);
    // LinkMovementMethod is required for the ClickableSpans in the terms to receive taps, and a
    // transparent highlight hides the press color on a tapped link.
    mTvPrivacyProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    mTvPrivacyProtocol.setHighlightColor(Color.TRANSPARENT);
    mBtnLogin = findViewById(R.id.btn_login);
    mIvLoading = findViewById(R.id.iv_loading);
    mBtnOtherLogin = findViewById(R.id.tv_other_login);
    mBtnOtherLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent("other_login_click");
        LocalBroadcastManager.getInstance(UniVerifyActivity.this).sendBroadcast(intent);
        finish();
      }
    });
    mCbPrivacyProtocol = findViewById(R.id.cb_privacy_protocol);
    if (fullScreen) {
      mFl3rdPartyLogin = findViewById(R.id.fl_3rd_party_login);
      mRv3rdPartyLogin = findViewById(R.id.rv_3rd_party_login);
      // Horizontal layout lets the third-party icons sit in one row spaced by the item decoration.
      mRv3rdPartyLogin.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    }
  }

  /**
   * Builds prefix, the SDK's privacy link, any extra links and suffix. One extra item is joined by
   * the "and" string, two by a "、" separator and "and", while zero or more than two items add no
   * extra links.
   */
  private SpannableStringBuilder generatePrivacyTerms(String prefix, String suffix, @ColorInt int textColor,
                                                      @ColorInt int hrefColor, List<PrivacyItemInfo> data) {

    GyPreloginResult preLoginResult = GYManager.getInstance().getPreLoginResult();
    SpannableStringBuilder privacyTermsSpan = new SpannableStringBuilder();
    appendNormalTerms(privacyTermsSpan, prefix, textColor);
    appendHrefTerms(privacyTermsSpan, preLoginResult.getPrivacyName(), preLoginResult.getPrivacyUrl(), hrefColor);
    if (data.size() == 1) {
      appendNormalTerms(privacyTermsSpan, DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_scheme_hint_solt_and), textColor);
      appendHrefTerms(privacyTermsSpan, data.get(0).getTitle(), data.get(0).getUrl(), hrefColor);
    } else if (data.size() == 2) {
      appendNormalTerms(privacyTermsSpan, "、", textColor);
      appendHrefTerms(privacyTermsSpan, data.get(0).getTitle(), data.get(0).getUrl(), hrefColor);
      appendNormalTerms(privacyTermsSpan, DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_default_scheme_hint_solt_and), textColor);
      appendHrefTerms(privacyTermsSpan, data.get(1).getTitle(), data.get(1).getUrl(), hrefColor);
    }
    appendNormalTerms(privacyTermsSpan, suffix, textColor);
    return privacyTermsSpan;
  }

  /**
   * The span range runs from the length before appending to the length after, so the click, bold
   * and color spans cover exactly the appended name.
   */
  private void appendHrefTerms(SpannableStringBuilder span, String privacyName, String privacyUrl, @ColorInt int hrefColor) {
    int lastIndex = span.length();
    span.append(privacyName);
    span.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        // The URL is passed both as an extra and as the intent data, with ACTION_VIEW, when
        // opening WebviewActivity.
        Intent intent = new Intent(UniVerifyActivity.this, WebviewActivity.class);
        intent.putExtra("url", privacyUrl);
        intent.setData(Uri.parse(privacyUrl));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        // Only the underline is removed here; bold and color come from the two spans set after
        // this one.
        ds.setUnderlineText(false);
      }
    }, lastIndex, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(new StyleSpan(Typeface.BOLD), lastIndex, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(new ForegroundColorSpan(hrefColor), lastIndex, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * Colors just the appended text, leaving earlier spans unchanged.
   */
  private void appendNormalTerms(SpannableStringBuilder span, String text, @ColorInt int color) {
    int lastIndex = span.length();
    span.append(text);
    span.setSpan(new ForegroundColorSpan(color), lastIndex, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * An empty string gives transparent; any other value goes straight to Color.parseColor with no
   * fallback.
   */
  @ColorInt
  private int parseColor(String color) {
    if (TextUtils.isEmpty(color)) {
      return Color.TRANSPARENT;
    }
    return Color.parseColor(color);
  }

  /**
   * An empty value gives transparent, not the fallback. Only a non-empty value that fails to parse
   * falls back, and an empty fallback is transparent too.
   */
  @ColorInt
  private int parseColor(String color, String fallback) {
    if (TextUtils.isEmpty(color)) {
      return Color.TRANSPARENT;
    }
    try {
      return Color.parseColor(color);
    } catch (IllegalArgumentException ignore) {
      return parseColor(fallback);
    }
  }

  /**
   * The status bar becomes transparent and content is laid out beneath it; on Android 6.0 and
   * later the light-status-bar flag makes the bar icons dark.
   */
  private void setImmersive() {
    final Window window = getWindow();
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      // 清除半透明状态栏标志
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      // 设置状态栏颜色为透明色，而不是让系统自动生成半透明效果
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      }

      window.getDecorView().setSystemUiVisibility(flag);
      // 设置状态栏颜色为透明色
      window.setStatusBarColor(Color.TRANSPARENT);
    } else {
      // 不支持修改状态栏颜色，回退到直接修改状态栏透明度
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  /**
   * Returns early when PdrUtil.checkStatusbarColor rejects the color; on releases before Lollipop
   * nothing is changed.
   */
  private void setStatusBarBackground(int color) {
    if (!PdrUtil.checkStatusbarColor(color)) {
      return;
    }
    final Window window = getWindow();
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      window.setStatusBarColor(color);
    }
  }

  /**
   * The SDK receives the activity and its views through EloginActivityParam, together with a click
   * handler that runs on the login button.
   */
  private void startLogin() {
    EloginActivityParam params = new EloginActivityParam()
      .setActivity(this)
      .setNumberTextview(mTvPhoneNumber)
      .setSloganTextview(mTvSlogan)
      .setLoginButton(mBtnLogin)
      .setPrivacyCheckbox(mCbPrivacyProtocol)
      .setPrivacyTextview(mTvPrivacyProtocol)
      .setUiErrorListener(new EloginActivityParam.UIErrorListener() {
        @Override
        public void onError(String msg) {
          Logger.e("oauth-univerify", "ui error -> " + msg);
        }
      })
      .setLoginOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With the terms unchecked the user sees a toast, and the throw stops the handler before
          // startLoading, so the button stays enabled and no spinner appears.
          if (!mCbPrivacyProtocol.isChecked()) {
            ToastCompat toast = ToastCompat.makeText(UniVerifyActivity.this, DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_univerify_un_checked_toast_text), Toast.LENGTH_SHORT);
            if (isCenterHint) {
              toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
            throw new IllegalStateException("please confirm scheme");
          }
          startLoading();
        }
      });

    // Success and failure both broadcast login_result carrying the response. Only failure ends the
    // loading state here; after success the spinner runs until onDestroy.
    GYManager.getInstance().eAccountLogin(params, 5000, new GyCallBack() {
      @Override
      public void onSuccess(GYResponse response) {
        Logger.d("oauth-univerify", "login success -> " + response);
        // 发送一个登录结果的广播
        Intent intent = new Intent("login_result");
        intent.putExtra("gy_response", response);
        LocalBroadcastManager.getInstance(UniVerifyActivity.this).sendBroadcast(intent);
      }

      @Override
      public void onFailed(GYResponse response) {
        Logger.e("oauth-univerify", "login failure -> " + response);
        // 发送一个登录结果的广播
        Intent intent = new Intent("login_result");
        intent.putExtra("gy_response", response);
        LocalBroadcastManager.getInstance(UniVerifyActivity.this).sendBroadcast(intent);

        endLoading();
      }
    });
  }

  /**
   * Returns null for an empty path, a missing file or an asset that fails to open. Paths starting
   * with /data or /storage are read from the file system, and anything else is an asset path, e.g.
   * "/static/logo.png" opens asset "static/logo.png".
   */
  private Drawable generateResourceDrawable(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }

    if (path.startsWith("/data") || path.startsWith("/storage")) {
      if (new File(path).exists()) {
        return Drawable.createFromPath(path);
      }
    } else {
      if (path.startsWith(File.separator)) {
        path = path.substring(File.separator.length());
      }

      try (InputStream is = getAssets().open(path)) {
        return Drawable.createFromStream(is, null);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  private void startLoading() {
    if (isLoading) {
      return;
    }
    isLoading = true;

    mIvLoading.setVisibility(View.VISIBLE);

    // Pivots at half the view's width and height so the image spins about its centre; a linear
    // interpolator keeps the speed steady over each one-second turn, repeated without end.
    RotateAnimation animation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(1 * 1000);
    animation.setInterpolator(new LinearInterpolator());
    animation.setRepeatCount(Animation.INFINITE);
    mIvLoading.startAnimation(animation);

    // Disabling the button blocks further login taps until endLoading re-enables it.
    mBtnLogin.setEnabled(false);
  }

  private void endLoading() {
    if (!isLoading) {
      return;
    }
    isLoading = false;

    mIvLoading.setVisibility(View.GONE);
    mIvLoading.clearAnimation();

    mBtnLogin.setEnabled(true);
  }

  /**
   * Entries are built only with a non-empty title and URL, as checked in initData.
   */
  private static class PrivacyItemInfo {
    private String url;
    private String title;

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }

  /**
   * Filled from one entry of buttons.list in the style JSON; the adapter reads only iconPath and
   * the __cb__ object.
   */
  private static class ThirdPartyLoginInfo {
    private int iconWidth;
    private String iconPath;
    private String onclick;
    private JSONObject __cb__Obj;

    public int getIconWidth() {
      return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
      this.iconWidth = iconWidth;
    }

    public String getIconPath() {
      return iconPath;
    }

    public void setIconPath(String iconPath) {
      this.iconPath = iconPath;
    }

    public String getOnclick() {
      return onclick;
    }

    public void setOnclick(String onclick) {
      this.onclick = onclick;
    }

    public JSONObject get__cb__Obj() {
      return __cb__Obj;
    }

    public void set__cb__Obj(JSONObject __cb__Obj) {
      this.__cb__Obj = __cb__Obj;
    }
  }

  /**
   * Holds the activity through a WeakReference so the adapter does not keep it alive; icon
   * drawables are set only while the activity still exists.
   */
  private static class ThirdPartyLoginAdapter extends RecyclerView.Adapter<ThirdPartyLoginViewHolder> {
    private final List<ThirdPartyLoginInfo> mData;
    private final int mIconWidth;
    private final WeakReference<UniVerifyActivity> mWeakRef;

    public ThirdPartyLoginAdapter(List<ThirdPartyLoginInfo> data, int width, UniVerifyActivity activity) {
      mData = data;
      mIconWidth = width;
      mWeakRef = new WeakReference<>(activity);
    }

    @NonNull
    @Override
    public ThirdPartyLoginViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.dcloud_oauth_univerify_viewholder_3rd_party_login, parent, false);
      return new ThirdPartyLoginViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThirdPartyLoginViewHolder holder, int position) {
      ThirdPartyLoginInfo info = mData.get(position);
      if (info == null) {
        return;
      }

      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mIv3rdPartyLogin.getLayoutParams();
      params.width = mIconWidth;
      // The height is derived from the image's own aspect ratio, so icons of different shapes
      // share one width without distortion.
      params.height = getIconHeight(info.iconPath);
      holder.mIv3rdPartyLogin.setLayoutParams(params);

      UniVerifyActivity activity = mWeakRef.get();
      if (activity != null) {
        holder.mIv3rdPartyLogin.setImageDrawable(activity.generateResourceDrawable(info.iconPath));
      }

      holder.mIv3rdPartyLogin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only entries with a __cb__ object broadcast, and the extra carries that object's id,
          // or an empty string when it has none.
          if (info.__cb__Obj != null) {
            Intent intent = new Intent("3rd_party_login_click");
            intent.putExtra("3rd_party_login_click", info.__cb__Obj.optString("id"));
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      // A null list counts as empty.
      return mData == null ? 0 : mData.size();
    }

    /**
     * Reads only the image bounds, then scales the shared width by the aspect ratio. Example: a
     * 200 by 100 image has ratio 2, so a 135 px width gives a 67 px height.
     */
    private int getIconHeight(String path) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // inJustDecodeBounds fills outWidth and outHeight without loading any pixels.
      options.inJustDecodeBounds = true;

      if (path.startsWith("/data") || path.startsWith("/storage")) {
        BitmapFactory.decodeFile(path, options);
      } else {
        // The same path rules as generateResourceDrawable: a leading separator is dropped before
        // the asset lookup.
        if (path.startsWith(File.separator)) {
          path = path.substring(File.separator.length());
        }

        try (InputStream is = mWeakRef.get().getAssets().open(path)) {
          BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      int width = options.outWidth;
      int height = options.outHeight;
      float ratio = (float) width / (float) height;
      return (int) (mIconWidth / ratio);
    }
  }

  private static class ThirdPartyLoginViewHolder extends RecyclerView.ViewHolder {
    private final MaskableImageView mIv3rdPartyLogin;

    public ThirdPartyLoginViewHolder(@NonNull View itemView) {
      super(itemView);

      mIv3rdPartyLogin = itemView.findViewById(R.id.btn_3rd_party_login);
    }
  }

  private static class ThirdPartyLoginItemDecoration extends RecyclerView.ItemDecoration {
    private final int mItemMargin;

    public ThirdPartyLoginItemDecoration(int margin) {
      mItemMargin = margin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      // Only a left offset is set, so the first icon is pushed in from the edge by one gap and
      // each later icon sits one gap after the previous one.
      outRect.set(mItemMargin, 0, 0, 0);
    }
  }
}
