/*
 * Loads an AdMob rewarded ad with RewardedAd.load and shows it full screen, passing click, show,
 * reward and close events to targetListener. The load callback stores the ad and its response info
 * and attaches a revenue listener. show() adds the full-screen callbacks and displays the ad. The
 * base-class loading and ready flags decide whether load() starts a request.
 */
package com.ey.sdk.ad.admob;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;


/**
 * Rewarded ad wrapper. ready stays true until the ad is shown or fails to show, so load()
 * ignores repeat calls until then.
 */
public class AdmobRewardAd extends IBBaseAd{
    /**
     * Null until a load succeeds. It is cleared again when a load fails, when the ad fails to
     * show, or when this ad is dismissed.
     */
    private RewardedAd rewardedAd;
    private ResponseInfo responseInfo;

    @Override
    public String getAdInfo() {
        try {
            if(adInfoJson == null){
                adInfoJson = new JSONObject();
            }
            adInfoJson.putOpt("ad_plug_name","admob");
            adInfoJson.putOpt("ad_revenue",revenue);
            if(responseInfo != null){
                adInfoJson.putOpt("ad_channel",responseInfo.getLoadedAdapterResponseInfo().getAdSourceName());
                adInfoJson.putOpt("ad_idea",adPosId);
                adInfoJson.putOpt("ad_channel_idea_pos",responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                adInfoJson.putOpt("ad_display_name",responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return adInfoJson.toString();//"ad_plug_name","ad_channel","ad_idea","ad_channel_idea_pos","ad_revenue","ad_display_name"
    }

    @Override
    public void load(String posId) {
        if (loading){
            Log.w("RewardAd is already loading. ignored");
            return;
        }
        if (ready){
            Log.w("RewardAd is already loaded. ignored");
            return;
        }
        adPosId = posId;
        Log.d("RewardAd load begin. admob posId:"+adPosId);
        loading = true;
        ready = false;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, adPosId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError eCode) {
                super.onAdFailedToLoad(eCode);
                loading = false;
                ready = false;
                // A failed load also drops any ad held from an earlier load.
                rewardedAd = null;
                responseInfo = null;
                if (targetListener != null)
                    targetListener.onAdFailed("RewardAd ad is load fail msg : "+eCode.getMessage());
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                Log.i("RewardedAd load platform ============================= "+ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                loading = false;
                ready = true;
                rewardedAd = ad;
                responseInfo = rewardedAd.getResponseInfo();
                // Set at load time, so revenue is recorded whenever this ad is displayed. Micros
                // become currency units, e.g. 250000 becomes 0.25.
                rewardedAd.setOnPaidEventListener(adValue -> {
                    revenue = adValue.getValueMicros()/1000000.0;
                    if (targetListener != null)
                        targetListener.onAdRevenue(adValue,rewardedAd);
                });
                if (targetListener != null)
                    targetListener.onAdReady();
            }
        });
    }

    @Override
    public void show() {
        if (rewardedAd != null) {
            final RewardedAd shownAd = rewardedAd;
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    if (targetListener != null)
                        targetListener.onAdClick();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    revenue = 0;
                    // The ad is single-use. Dropping it here means a second show() does nothing
                    // until a new load succeeds; an ad loaded while this one was on screen stays.
                    if (rewardedAd == shownAd) {
                        ready = false;
                        rewardedAd = null;
                    }
                    if (targetListener != null)
                        targetListener.onAdClose();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    //Called when ad fails to show.
                    rewardedAd = null;
                    // Clears the ad without checking shownAd and reports a close, so the caller is
                    // not left waiting for one.
                    ready = false;
                    if (targetListener != null)
                        targetListener.onAdClose();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    //Called when ad is shown.
                    ready = false;
                    if (targetListener != null)
                        targetListener.onAdShow();
                }
            });
            // The reward callback is separate from dismissal, so the listener gets onAdReward and
            // onAdClose as distinct events.
            rewardedAd.show(mActivity, rewardItem -> {
                // Handle the reward.
                Log.d("The user earned the reward.");
                if(targetListener != null)
                    targetListener.onAdReward();
            });
        }
    }

}
