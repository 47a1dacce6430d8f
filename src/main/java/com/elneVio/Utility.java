/*
 * Static helpers: one resolves the theme's ripple background for clickable views by API level, the
 * other builds an interstitial ad and starts loading it into static fields that other code can
 * read.
 */
package com.elneVio;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Class for utilities
 */

public class Utility {

    public static AdRequest adRequest;
    public static InterstitialAd mInterstitialAd;

    public static final String REMOTE_KEY_RELATED_BANNER_DESC = "desc";

    /**
     * Provides the background resource id with required border for the clickable view
     */
    public static int getClickableBGBorderLessIfGreaterThen21(Context mActivity) {

        int[] attrs;
        // API 21 and later use the borderless ripple; older versions use the bordered selectable
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        } else {
            attrs = new int[]{R.attr.selectableItemBackground};
        }
        TypedArray typedArray = mActivity.obtainStyledAttributes(attrs);
        // Returns 0 if the attribute is not set; the TypedArray is recycled because it is borrowed
        // from a shared pool.
        int resId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resId;
    }
    /**
     * Each call replaces both static fields with a new request and a new interstitial, whose unit
     * id comes from the interstialID string resource.
     */
    public static void  Addmob(Context mContext){

        Log.e("Inside method","ADDmo");
        adRequest = new AdRequest.Builder().addTestDevice("1408743A0E2C48FDE835E7688F30CFF5").build();

        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.interstialID));
        mInterstitialAd.loadAd(adRequest);


    }



}
