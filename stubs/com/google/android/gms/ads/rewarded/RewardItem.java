/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain replacement
 * that lets the project's ad code run. No network, no real ads.
 */
package com.google.android.gms.ads.rewarded;

/**
 * The reward of a stand-in rewarded ad; the project reads nothing of it.
 */
public class RewardItem {
}
