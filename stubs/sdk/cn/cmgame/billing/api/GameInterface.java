// Stand-in for the carrier billing SDK's GameInterface: billing answers "failed" unless a test
// sets the answer; the exit question is a plain AlertDialog; "more games" and music are flags.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class GameInterface {
    public static final int BILLING_RESULT_SUCCEED = 1;
    public static final int BILLING_RESULT_FAILED = 2;
    public static final int BILLING_RESULT_CANCELED = 3;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object arg);
    }

    public interface GameExitCallback {
        void onConfirmExit();
        void onCancelExit();
    }

    private static volatile int billingResult = BILLING_RESULT_FAILED;
    private static volatile boolean musicEnabled = true;
    private static int moreGamesViews = 0;

    private GameInterface() {
    }

    public static void initializeApp(Activity activity) {
    }

    /** Answers later on the main looper with the result a test set (failed by default). */
    public static void doBilling(Context context, boolean useSms, boolean isRepeated,
            final String billingIndex, String cpParam, final IPayCallback callback) {
        // The answer is read at call time and posted to the main looper, so it reaches the
        // callback only when that looper runs. Unlike the SDK, this stub takes no payment and
        // ignores useSms, isRepeated and cpParam.
        final int result = billingResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String message = result == BILLING_RESULT_SUCCEED ? "paid"
                        : result == BILLING_RESULT_CANCELED ? "canceled" : "unpaid";
                callback.onResult(result, billingIndex, message);
            }
        });
    }

    public static void exit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }

    public static synchronized void viewMoreGames(Context context) {
        moreGamesViews++;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    // Test hooks.

    public static void setBillingResult(int result) {
        billingResult = result;
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static synchronized int getMoreGamesViews() {
        return moreGamesViews;
    }
}
