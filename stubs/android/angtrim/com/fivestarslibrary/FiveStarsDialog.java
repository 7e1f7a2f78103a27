/*
 * Stand-in for the FiveStarsDialog library (angtrim.com.fivestarslibrary), which no registry here
 * serves. Only the members that the app calls: from the n-th call of showAfter on, a dialog asks
 * for one to five stars until the user rates or declines; a rating above the upper bound opens
 * the app's store page, a lower one an e-mail to the support address.
 */
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class FiveStarsDialog {

    private static final String PREFS = "fivestars", LAUNCHES = "launches", DONE = "done";

    private final Context context;
    private final String supportEmail;
    private final SharedPreferences prefs;
    private String rateText = "", title = "";
    private boolean forceMode;
    private int upperBound = 3;
    private AlertDialog dialog;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    /** Counts this call; from the n-th on, shows the dialog unless the user has answered it. */
    public void showAfter(int n) {
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        prefs.edit().putInt(LAUNCHES, launches).apply();
        if (launches >= n && !prefs.getBoolean(DONE, false)) {
            show();
        }
    }

    private void show() {
        TextView text = new TextView(context);
        text.setText(rateText);
        final RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(text);
        content.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (forceMode && rating > upperBound) {
                    rate(rating);
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        rate(stars.getRating());
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean(DONE, true).apply();
                    }
                })
                .create();
        dialog.show();
    }

    private void rate(float rating) {
        prefs.edit().putBoolean(DONE, true).apply();
        dialog.dismiss();
        if (rating > upperBound) {
            String id = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            }
        } else {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
        }
    }
}
