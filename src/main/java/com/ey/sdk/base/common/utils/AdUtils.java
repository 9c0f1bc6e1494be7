/*
 * Creates FrameLayout containers for ads, adds them to the Activity's android.R.id.content view,
 * and removes them again. Banner and full-screen containers differ only in their layout params.
 * Both go through addContainer, which returns the new empty container for the caller to fill.
 */
package com.ey.sdk.base.common.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 广告容器工具：容器直接覆盖在Activity的内容之上
 */
public class AdUtils {
    public static final String POS_TOP = "top";
    public static final String POS_BOTTOM = "bottom";

    /**
     * A full-width container at the top for POS_TOP, at the bottom for any other position.
     */
    public static ViewGroup generateBannerViewContainer(Activity activity, String pos) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, POS_TOP.equals(pos) ? Gravity.TOP : Gravity.BOTTOM);
        return addContainer(activity, params);
    }

    public static ViewGroup generateFullViewContainer(Activity activity) {
        return addContainer(activity, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static ViewGroup addContainer(Activity activity, FrameLayout.LayoutParams params) {
        FrameLayout container = new FrameLayout(activity);
        // Adding the container to the content view puts it on top of the layout the Activity set,
        // without changing that layout.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, params);
        return container;
    }

    public static void destroySelf(View view) {
        // Does nothing for null or for a view whose parent is not a ViewGroup, so calling it again
        // on a removed view has no effect.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
