package com.weldelor.videodownloader.all.video.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.weldelor.videodownloader.all.video.R;

public class RateDialogHelper {

    private Activity activity;
    private int promptInterval;

    /**
     * @param promptInterval the prompt interval
     * @param activity       the activity hosting the prompt
     */
    public RateDialogHelper(final Activity activity, int promptInterval) {
        this.activity = activity;
        this.promptInterval = promptInterval;
    }

    /**
     * Counts the calls of this method and prompts the user every
     * {@code promptInterval} calls, unless prompting was disabled.
     */
    public void trackLaunchAndPrompt() {
        boolean rateApp = PrefUtils.getBoolean(activity, "help_rate_app", false);
        if (!rateApp) {
            int launchCount = PrefUtils.getInt(activity, "help_count", 0);

            PrefUtils.putInt(activity, "help_count", launchCount + 1);

            // launchCount is the value before this call's increment. With promptInterval 3, the
            // prompt shows on the 4th, 7th, 10th call. promptInterval must be non-zero or the
            // modulo throws ArithmeticException.
            if (launchCount != 0 && launchCount % promptInterval == 0) {
                promptRate();
            }
        }
    }


    /**
     * Build and display the rate dialog.
     */
    public void promptRate() {
        showRateDialog(null);
    }

    /**
     * Build and display the rate dialog
     *
     * @param onDismissListener an OnDismissListener for the dialog
     */
    public void showRateDialog(DialogInterface.OnDismissListener onDismissListener) {
        final AlertDialog dialog = buildRateDialog(activity,
                activity.getString(R.string.rate_for_us),
                activity.getString(R.string.rate_msg),
                activity.getString(R.string.rate_sure));

        // Show first so the positive button exists, then attach listeners
        dialog.show();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        // The positive button was built with a null listener, which would still auto-dismiss.
        // Replacing its click listener after show() keeps the dialog open when no stars are
        // chosen.
        final Button rate = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float rating;
                SimpleRatingBar starsView = dialog.findViewById(R.id.ratingbar);
                rating = starsView.getRating();

                // With no rating, the dialog stays open and prompting is not disabled.
                if (rating == 0.0F) {
                    starsView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));

                } else {

                    // If the rating is greater than 4 stars then go to the google play.
                    if (rating > 4.0F) {
                        // Clears the caller's dismiss listener so it does not fire when the user
                        // leaves for the store.
                        dialog.setOnDismissListener(null);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        // With no app able to open the link, nothing launches, but the dialog
                        // still closes and prompting is still disabled.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) { //Verify it resolves
                            activity.startActivity(intent);
                        }

                        // If the rating is 4 stars or lower then just show a toast.
                    } else {
                        ToastUtils.showShortToast(activity, R.string.thanks);
                    }

                    dialog.dismiss();
                    // Any non-zero rating stops future prompts. Cancel or back does not.
                    disableRatePrompt();
                }
            }
        });
    }

    /**
     * Builds the rate dialog. Override this method if you want to make any changes to the dialog, such
     * as changing the title or the button text.
     *
     * @param context     the activity context
     * @param title       the title of the dialog
     * @param message     unused
     * @param rate_button unused
     * @return an {@link AlertDialog}
     */
    public AlertDialog buildRateDialog(Activity context, String title, String message, String rate_button) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.rate_content, null);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(v)
                .setPositiveButton(context.getString(R.string.sure), null)
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    /**
     * Disables further prompts
     */
    private void disableRatePrompt() {
        PrefUtils.putBoolean(activity, "help_rate_app", true);
    }
}
