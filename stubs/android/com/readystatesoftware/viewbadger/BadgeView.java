/*
 * Stand-in for the android-viewbadger library (com.readystatesoftware.viewbadger), which no
 * registry here serves. Only the members that the app calls: a small count shown on a target
 * view, hidden until show().
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setBackgroundColor(Color.RED);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setPadding(8, 0, 8, 0);
        setVisibility(View.GONE);
    }

    /** Shows the badge, attaching it beside the target (inside it, for a layout) the first time. */
    public void show() {
        if (getParent() == null) {
            // The library wraps the target in a FrameLayout; this adds the badge to target or
            // parent.
            ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
            if (host != null) {
                host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
