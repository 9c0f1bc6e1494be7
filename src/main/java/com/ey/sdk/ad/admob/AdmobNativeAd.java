/*
 * Loads one AdMob native ad through an AdLoader and, on show, draws it in a full-screen container.
 * The layout is picked from the ad's source name, the media view is sized from its aspect ratio,
 * and a close button appears after a countdown. load() must succeed first: its callback stores
 * nativeAd and responseInfo, which show(), renderAd() and getAdInfo() then read. The loading and
 * ready flags from the base class stop repeat loads until a failure or hide() clears them. hide()
 * removes the container, and the countdown checks for that on each tick and stops.
 */
package com.ey.sdk.ad.admob;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.model.NativeStyle;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Objects;

import org.json.JSONObject;

public class AdmobNativeAd extends IBBaseAd {

    private NativeAdView nativeAdView;
    private NativeAd nativeAd;
    private ResponseInfo responseInfo;
    private JSONObject adInfoJson = null;
    private NativeStyle nativeStyle;
    private TextView countdownText;
    /**
     * Seconds left before the close button appears. renderAd() resets it to at least 3, and
     * tickCountdown() lowers it once per second.
     */
    private int countdown = 5;
    private View closeView;
    /**
     * Set by init(). When true, the loader asks for image URLs instead of downloaded image assets.
     * It stays true if init() is never called.
     */
    private boolean lowPerformance = true;
    /**
     * Bound to the main looper so countdown steps run on the UI thread, where the views can be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Schedules one step a second later, and each step reschedules itself. Example: countdown 3
     * shows 2 after 1 s, 1 after 2 s, and at 3 s hides the number and shows the close view.
     */
    private void tickCountdown() {
        handler.postDelayed(() -> {
            if (mContainer == null) return;// ad already hidden
            if (countdown > 1) {
                countdown--;
                countdownText.setText(String.format("%s", countdown));
                tickCountdown();
            } else {
                Log.d("NativeAd ======================== close time out");
                countdownText.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    @Override
    public String getAdInfo() {
        try {
            if (adInfoJson == null) {
                adInfoJson = new JSONObject();
            }
            adInfoJson.putOpt("ad_plug_name", "admob");
            adInfoJson.putOpt("ad_revenue", revenue);
            if (responseInfo != null) {
                // If the loaded adapter info is null, the exception is caught below, and the
                // fields put so far are still returned.
                adInfoJson.putOpt("ad_channel", responseInfo.getLoadedAdapterResponseInfo().getAdSourceName());
                adInfoJson.putOpt("ad_idea", adPosId);
                adInfoJson.putOpt("ad_channel_idea_pos", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                adInfoJson.putOpt("ad_display_name", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfoJson.toString();
    }

    @Override
    public void hide() {
        if (mContainer != null) {
            revenue = 0;
            ready = false;
            mContainer.removeAllViews();
            AdUtils.destroySelf(mContainer);
            mContainer = null;
            if (targetListener != null)
                targetListener.onAdClose();
        }
    }

    @Override
    public void init(Context context, JSONObject params) {
        // True only when the network is not strong and available memory is at most 3000, in the
        // units BaseUtils reports.
        lowPerformance = !BaseUtils.isNetworkStrong(context) && BaseUtils.getAvailRuntimeMemory(context) <= 3000;
    }

    @Override
    public void load(String posId) {
        if (loading) {
            Log.w("NativeAd is already loading. ignored");
            return;
        }
        if (ready) {
            Log.w("NativeAd is already loaded. ignored");
            return;
        }
        adPosId = posId;
        Log.d("NativeAd load begin. admob posId:" + adPosId);
        loading = true;
        ready = false;
        responseInfo = null;
        // The lambda parameter hides the field, so the field is reached as this.nativeAd. Any ad
        // held from before is destroyed before the new one replaces it.
        AdLoader adLoader = new AdLoader.Builder(mActivity, adPosId).forNativeAd(nativeAd -> {
            Log.i("native load platform ============================= " + nativeAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
            loading = false;
            ready = true;
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
            this.nativeAd = nativeAd;
            this.responseInfo = this.nativeAd.getResponseInfo();
            if (targetListener != null)
                targetListener.onAdReady();
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError eCode) {
                loading = false;
                ready = false;
                responseInfo = null;
                // A failed load also destroys and drops any ad held from before.
                if (nativeAd != null)
                    nativeAd.destroy();
                nativeAd = null;
                if (targetListener != null)
                    targetListener.onAdFailed("Native ad is load fail msg :" + eCode.getMessage());
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                if (targetListener != null)
                    targetListener.onAdClick();
                hide();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(lowPerformance).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build()).build();

        // Returns at once. One of the callbacks above later clears loading.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reads four ';'-separated integers in the order delay, close size, position, ad size. For
     * example, "5;0;1;1" gives a 5 s delay, a 20dp close button and the light theme. Any other
     * count of parts falls back to 3,1,1,0. A non-numeric part throws, and renderAd() catches that
     * and hides the ad.
     */
    public void loadCloseStyle() {
        if (nativeStyle == null)
            nativeStyle = new NativeStyle();
        String[] style = SDKManager.getInstance().getAdNativeInterStyle().split(";");
        if (style.length == 4) {
            nativeStyle.setDelayTime(Integer.parseInt(style[0]));
            nativeStyle.setSize(Integer.parseInt(style[1]));
            nativeStyle.setPosition(Integer.parseInt(style[2]));
            nativeStyle.setAdSize(Integer.parseInt(style[3]));
        } else {
            nativeStyle.setDelayTime(3);
            nativeStyle.setPosition(1);
            nativeStyle.setSize(1);
            nativeStyle.setAdSize(0);
        }
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null)
            nativeAd.destroy();
    }

    @Override
    public void show() {
        Log.d("NativeAd begin ==================== show");
        if (nativeAd == null) {
            return;
        }
        nativeAd.setOnPaidEventListener(adValue -> {
            // Converts micros to currency units, e.g. 12500 becomes 0.0125.
            revenue = adValue.getValueMicros() / 1000000.0;
            if (targetListener != null) {
                final AdmobRevenue admobRevenue = new AdmobRevenue();
                admobRevenue.setAdUnitId(adPosId);
                admobRevenue.setResponseInfo(nativeAd.getResponseInfo());
                targetListener.onAdRevenue(adValue, admobRevenue);
            }
            Log.i("NativeAd revenue ============================= value:" + revenue + " code:" + adValue.getCurrencyCode());
        });

        if (mContainer == null) {
            mContainer = AdUtils.generateFullViewContainer(mActivity);
            mContainer.setBackgroundResource(R.drawable.half_ad_bg);
            mContainer.setClickable(true);
        }

        renderAd(nativeAd);
    }

    private boolean isPangleSource() {
        // Matches "pangle" anywhere in the lowercased source name. requireNonNull throws when
        // there is no loaded adapter info, and renderAd() turns that into hide().
        return nativeAd.getResponseInfo() != null && Objects.requireNonNull(nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()).getAdSourceName().toLowerCase().contains("pangle");
    }

    /**
     * Builds the whole ad view: layout, assets, media size, countdown and theme. Any exception
     * along the way calls hide(), so a half-built ad is never left on screen.
     */
    private void renderAd(NativeAd nativeAd) {
        try {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            MediaContent media = nativeAd.getMediaContent();
            NativeAd.Image icon = nativeAd.getIcon();
            final float aspectRatio = media.getAspectRatio();
            Log.i("NativeAd media aspectRatio ===================================== " + aspectRatio);

            if (nativeAdView != null) {
                nativeAdView.removeAllViews();
            }

            // The checks run in this order, so the shared-layout flag and AdMob or Meta sources
            // win over Pangle. Other sources get the top layout, or its variant without an icon
            // when there is none.
            if (isAdmobSource() || isMetaSource() || SDKManager.getInstance().getNativeOtherSame()) {
                //bottom
                nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_half_media_bottom, null);
            } else if (isPangleSource()) {
                //full
                nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_full_media_float, null);
            } else {
                //top
                nativeAdView = (NativeAdView) inflater.inflate(icon != null ? R.layout.native_half_media_top : R.layout.native_half_media_top_site, null);
            }

            mContainer.removeAllViews();
            mContainer.addView(nativeAdView);

            // In landscape the view takes 60% of the screen width, e.g. 2400 px becomes 1440 px.
            if (BaseUtils.isLandscape(mActivity) && aspectRatio > 0) {
                // Set width as 60% of screen
                DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams lp = nativeAdView.getLayoutParams();
                lp.width = (int) (dm.widthPixels * 0.6f);
                nativeAdView.setLayoutParams(lp);
            }

            // Set the icon view and image.
            ImageView icon_view = nativeAdView.findViewById(R.id.native_ad_icon);
            // Each asset view is registered with nativeAdView only when its asset exists. A
            // missing icon collapses with GONE, while the text views use INVISIBLE and keep their
            // space.
            if (icon != null && icon.getDrawable() != null) {
                icon_view.setVisibility(View.VISIBLE);
                icon_view.setImageDrawable(icon.getDrawable());
                nativeAdView.setIconView(icon_view);
            } else {
                icon_view.setVisibility(View.GONE);
                Log.d("NativeAd icon =========================== miss");
            }

            // Set the headline view.
            TextView headlineView = nativeAdView.findViewById(R.id.native_ad_title);
            if (nativeAd.getHeadline() != null) {
                headlineView.setText(nativeAd.getHeadline());
                nativeAdView.setHeadlineView(headlineView);
            } else {
                headlineView.setVisibility(View.INVISIBLE);
                Log.d("NativeAd title =========================== miss");
            }

            // Set the body view.
            TextView body_view = nativeAdView.findViewById(R.id.native_ad_body);
            // The body and rating views are null-checked because not every layout has them.
            if (body_view != null) {
                if (!TextUtils.isEmpty(nativeAd.getBody())) {
                    body_view.setText(nativeAd.getBody());
                    nativeAdView.setBodyView(body_view);
                } else {
                    body_view.setVisibility(View.INVISIBLE);
                    Log.d("NativeAd body =========================== miss");
                }
            }

            // Set the CTA view.
            TextView callToActionView = nativeAdView.findViewById(R.id.native_ad_action);
            if (nativeAd.getCallToAction() != null) {
                callToActionView.setText(nativeAd.getCallToAction());
                nativeAdView.setCallToActionView(callToActionView);
            } else {
                callToActionView.setVisibility(View.INVISIBLE);
                Log.d("NativeAd action =========================== miss");
            }

            // Set the rating.
            RatingBar ratingBar = nativeAdView.findViewById(R.id.native_ad_rating);
            if (ratingBar != null) {
                if (nativeAd.getStarRating() != null) {
                    ratingBar.setRating(Float.parseFloat(String.valueOf(nativeAd.getStarRating())));
                    nativeAdView.setStarRatingView(ratingBar);
                } else {
                    // A missing rating shows 5 stars but is not registered as the star rating
                    // view.
                    ratingBar.setRating(5);
                    Log.d("NativeAd rating bar =========================== miss");
                }
            }

            // Set media view
            MediaView mediaView = nativeAdView.findViewById(R.id.native_ad_media);
            mediaView.setMediaContent(media);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            nativeAdView.setMediaView(mediaView);

            // Update media content ratio
            if (aspectRatio > 0 && !isPangleSource()) {
                ConstraintSet constraintSet = new ConstraintSet();
                // The parent must be a ConstraintLayout. Any other parent throws here, and the
                // catch hides the ad.
                ConstraintLayout constraintLayout = (ConstraintLayout) mediaView.getParent();
                constraintSet.clone(constraintLayout);

                DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                float fitWidth = BaseUtils.isLandscape(mActivity) ? dm.widthPixels * 0.6f : dm.widthPixels;
                float height = BaseUtils.dp2px(mActivity, 130) + fitWidth / aspectRatio;
                Log.i("NativeAd height ===================================== " + height + ", max height:" + dm.heightPixels);
                if (height > dm.heightPixels) {
                    constraintSet.constrainHeight(mediaView.getId(), dm.heightPixels - BaseUtils.dp2px(mActivity, 130));
                } else {
                    constraintSet.setDimensionRatio(mediaView.getId(), aspectRatio + "");
                }
                constraintSet.applyTo(constraintLayout);
            } else if (SDKManager.getInstance().getNativeOtherSame() && !BaseUtils.isLandscape(mActivity)) {
                //image, limit image height
                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout constraintLayout = (ConstraintLayout) mediaView.getParent();
                constraintSet.clone(constraintLayout);

                DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                // With the shared layout in portrait, the media keeps its own size but is capped
                // at the screen height minus 130dp.
                constraintSet.constrainMaxHeight(R.id.native_ad_media, dm.heightPixels - BaseUtils.dp2px(mActivity, 130));
                constraintSet.applyTo(constraintLayout);

                Log.i("NativeAd height same ===================================== " + mediaView.getHeight() + ", max height:" + dm.heightPixels);
            }

            // Called after all asset views are registered, so the SDK sees the complete set.
            nativeAdView.setNativeAd(this.nativeAd);

            // Get the video controller for the ad.
            VideoController vc = nativeAd.getMediaContent().getVideoController();
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        Log.d("NativeAd video =========================== end");
                    }

                    @Override
                    public void onVideoPause() {
                        Log.d("NativeAd video =========================== pause");
                    }

                    @Override
                    public void onVideoPlay() {
                        Log.d("NativeAd video =========================== play");
                        // Clears the media background once video playback begins. The other
                        // callbacks only log.
                        mediaView.setBackground(null);
                    }

                    @Override
                    public void onVideoStart() {
                        Log.d("NativeAd video =========================== start");
                    }
                });
            }

            // Reads the style again on every render, so changes in SDKManager apply to the next
            // show.
            loadCloseStyle();

            //native_ad_close
            closeView = nativeAdView.findViewById(R.id.native_ad_close);
            // Size 0 forces a 20dp close button. Other sizes keep the layout's own dimensions.
            if (nativeStyle.getSize() == 0) {
                //20dp
                ViewGroup.LayoutParams lp = closeView.getLayoutParams();
                lp.width = BaseUtils.dp2px(mActivity, 20);
                lp.height = BaseUtils.dp2px(mActivity, 20);
                closeView.setLayoutParams(lp);
            }
            // The close view stays hidden until tickCountdown() finishes.
            closeView.setVisibility(View.GONE);
            closeView.setOnClickListener(v -> {
                hide();
            });

            //native_dis_time
            countdown = Math.max(nativeStyle.getDelayTime(), 3);
            countdownText = nativeAdView.findViewById(R.id.native_dis_time);
            countdownText.setText(String.format("%s", countdown));
            countdownText.setVisibility(View.VISIBLE);
            // A tick still pending from an earlier show would count down the same counter.
            handler.removeCallbacksAndMessages(null);
            tickCountdown();

            // Ad size 1 switches to a light theme, except for Pangle's full layout. Only views
            // that are visible get recolored. The casts assume GradientDrawable backgrounds, and
            // any other drawable throws into the catch below.
            if (nativeStyle.getAdSize() == 1 && !isPangleSource()) {
                //background
                GradientDrawable back = (GradientDrawable) nativeAdView.findViewById(R.id.native_ad_container).getBackground();
                if (back != null) {
                    back.setColor(Color.WHITE);
                }

                //logo
                ImageView logo = nativeAdView.findViewById(R.id.native_ad_logo);
                if (logo != null) {
                    logo.setImageResource(R.drawable.ad_logo_gray);
                }

                //title - Title
                if (headlineView.getVisibility() == View.VISIBLE) {
                    headlineView.setTextColor(Color.parseColor("#524c4c"));
                }

                //body - Description
                if (body_view != null) {
                    if (body_view.getVisibility() == View.VISIBLE) {
                        body_view.setTextColor(Color.DKGRAY);
                    }
                }

                //Get
                if (callToActionView.getVisibility() == View.VISIBLE) {
                    ((GradientDrawable) callToActionView.getBackground()).setColor(Color.parseColor("#03875f"));
                }

                //Ad_close
                closeView.setBackgroundResource(R.drawable.ad_close);
            }

            // Sent only after every rendering step succeeded. On failure the catch calls hide(),
            // which sends onAdClose instead.
            if (targetListener != null)
                targetListener.onAdShow();
        } catch (Exception e) {
            e.printStackTrace();
            hide();
        }
    }

    private boolean isAdmobSource() {
        // Same check as isPangleSource(), matching "admob" in the source name.
        return nativeAd.getResponseInfo() != null && Objects.requireNonNull(nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()).getAdSourceName().toLowerCase().contains("admob");
    }

    private boolean isMetaSource() {
        // Same check, matching "meta" in the source name.
        return nativeAd.getResponseInfo() != null && Objects.requireNonNull(nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()).getAdSourceName().toLowerCase().contains("meta");
    }
}
