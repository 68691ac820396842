/*
 * Decides when to ask the user to rate the app, keeping its counters in a private
 * SharedPreferences file named after the package plus ".apprater". Until the user rates or
 * declines, each maybePrompt call counts a launch and stamps the first-launch time. When doPrompt
 * is true and at least six launches are counted, it shows the dialog. The dialog's buttons write
 * through the same editor: Rate sets rateclicked and opens the store page, while Later or
 * cancelling resets the counter and date.
 */
package br.com.dalvelio.hiphopbeatz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    /**
     * Returns true only when the dialog was shown in this call; once rateclicked or dontshow is
     * set, it returns false and writes nothing.
     */
    public static boolean maybePrompt(final Context context, boolean doPrompt) {
        final String prefsName = context.getPackageName() + ".apprater";
        boolean shown = false;
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshow", false) == false
                && prefs.getBoolean("rateclicked", false) == false) {
            final SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            // Launches are counted even when doPrompt is false, so calls that cannot prompt still
            // advance the count.
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // 0 means the key was never written, so the first counted call stores the current
            // time.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Wait for enough launches and time since the first launch
            if (doPrompt) {
                if (launch_count >= 6) {
                    // With a delay of zero days this is just now >= first-launch time, so the
                    // launch count decides; e.g. the sixth counted call with doPrompt true shows
                    // the dialog.
                    if (System.currentTimeMillis() >= date_firstLaunch +
                            (0 * 24 * 60 * 60 * 1000)) {
                        showRatingDialog(context, editor);
                        shown = true;
                    }
                }
            }

            // Runs after showRatingDialog returns; the button handlers share this editor and
            // commit again on their own.
            editor.commit();
            return shown;
        }

        return false;
    }

    /**
     * Builds a three-button AlertDialog whose handlers each write to the given editor and commit
     * themselves.
     */
    private static void showRatingDialog(final Context context, final SharedPreferences.Editor editor) {
        String appname = context.getString(R.string.app_name);
        String rate = context.getString(R.string.rate);
        // The rate_message resource is a format string that receives the app name.
        String ratemessage = String.format(context.getString(R.string.rate_message), appname);

        String rateLater = context.getString(R.string.rate_later);
        String rateCancel = context.getString(R.string.rate_cancel);

        AlertDialog ratingDialog = new AlertDialog.Builder(context).create();// Build
                                                                             // Dialog

        ratingDialog.setTitle(rate);
        ratingDialog.setMessage(ratemessage);
        ratingDialog.setIcon(R.drawable.ic_launcher);// Put App Logo

        ratingDialog.setButton(rate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (editor != null) {
                    editor.putBoolean("rateclicked", true);
                    editor.commit();
                }
                String url = "market://details?id=" + context.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // Without a store app the store's web page is opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });

        ratingDialog.setButton2(rateLater, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Later restarts the cycle: with the count back at 0, six more counted launches
                // are needed before the next prompt.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.putLong("launch_count", 0);
                editor.commit();
                dialog.dismiss();
            }
        });

        // No, thanks sets dontshow, which stops all later prompts.
        ratingDialog.setButton3(rateCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshow", true);
                editor.commit();
                dialog.dismiss();
            }
        });

        // Closing the prompt with the back key counts as Later.
        ratingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.putLong("launch_count", 0);
                editor.commit();
            }
        });
        ratingDialog.show();
    }
}
