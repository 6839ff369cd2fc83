/*
 * A settings preference whose view shows an AppBrain banner under the normal preference content.
 * onCreateView builds the standard view, appends a banner to it and starts the banner's ad request
 * before returning the view.
 */
package com.ralvinix.parislivewallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appbrain.AppBrainBanner;

public class BannerWrapper extends Preference {

	public BannerWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    } 

    public BannerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerWrapper(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Fetch normal view for Preference.
        View view = super.onCreateView(parent);

        // Add an AppBrain banner to this Preference's view, which is a LinearLayout.
        AppBrainBanner ab= new AppBrainBanner(getContext());
        // Assumes the superclass view is a LinearLayout; any other root type would throw
        // ClassCastException here.
        LinearLayout res = (LinearLayout)view;
        res.addView(ab);
        // The banner is requested after it is attached, so it loads into a view that is already in
        // the layout.
        ab.requestAd();

        
        return view;
    }
}
