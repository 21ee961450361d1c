/*
 * Wraps the Play in-app review API and opens Play Store pages. openPromoAppStore and
 * openOwnStorePage try a market: URI first. If no activity handles it, they fall back to an https
 * store link through openUrl. Every launch goes through startActivitySafely, which logs the call
 * and skips a null intent. requestReviewInfo creates and keeps a ReviewManager. launchReviewFlow
 * also requests a fresh ReviewInfo itself and starts the flow once that request succeeds.
 */
package app.sudoku.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;

public abstract class ReviewHelper {

  private static ReviewManager reviewManager;

  private static ReviewInfo reviewInfo;

  public static void requestReviewInfo(Activity a) {
    // This runs only while reviewInfo is null. Each such call replaces reviewManager with a new
    // one and starts a new request.
    if (reviewInfo == null) {

      reviewManager = ReviewManagerFactory.create(a);

      Task<ReviewInfo> request = reviewManager.requestReviewFlow();
      request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
        @Override
        public void onComplete(Task<ReviewInfo> task) {
          if (task.isSuccessful()) {
            // the result is read but not kept
            ReviewInfo reviewInfoNew = task.getResult();
          } else {
            reviewInfo = null;
          }
        }
      });
    }

  }

  public static void openPromoAppStore(Context context) {

    try {

      // The market: scheme is handled by a store app. If none is installed, startActivity throws
      // ActivityNotFoundException, and the catch opens the web page instead.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promoapp&referrer=utm_source%3Dsudokuapp%26utm_medium%3Dmistakead%26utm_content%3Dmistakead%26utm_campaign%3Dsudokuad") );
      // NEW_TASK allows starting from a Context that is not an Activity. NO_HISTORY and
      // CLEAR_WHEN_TASK_RESET stop the store screen from staying in the task after the user leaves
      // it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
              Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
              Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivitySafely(context, intent);
    } catch (ActivityNotFoundException exception) {
      openUrl(context,"https://play.google.com/store/apps/details?id=com.example.promoapp&referrer=utm_source%3Dsudokuapp%26utm_medium%3Dmistakead%26utm_content%3Dmistakead%26utm_campaign%3Dsudokuad");
    }

  }

  public static void openOwnStorePage(Context context) {

    try {

      // getPackageName supplies this app's own id, so the listing shown is the installed app's
      // page.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()) );
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
              Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
              Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivitySafely(context, intent);
    } catch (ActivityNotFoundException exception) {
      openUrl(context,"https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

  }

  public static void launchReviewFlow(Activity a) {

    // This branch runs only when both static fields are set, and it reuses that cached pair.
    if (reviewInfo != null && reviewManager != null) {
      Task<Void> flowTask = reviewManager.launchReviewFlow(a, reviewInfo);
      flowTask.addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {
        }
      });
      flowTask.addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
        }
      });
    }

    // Whatever the branch above did, a new manager requests a ReviewInfo and starts the flow from
    // the callback once it arrives. A failed request starts nothing. The empty listeners ignore
    // how the flow turns out.
    ReviewManager manager = ReviewManagerFactory.create(a);

    Task<ReviewInfo> request = manager.requestReviewFlow();
    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
      @Override
      public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
          ReviewInfo reviewInfo = task.getResult();

          Task<Void> flowTask = manager.launchReviewFlow(a, reviewInfo);
          flowTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
          });
          flowTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
          });
        }
      }
    });

  }


  public static void openUrl(Context context, String url) {
    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

    // resolveActivity returns null when no installed app can handle the URL. In that case nothing
    // opens and nothing is thrown.
    if (webIntent.resolveActivity(context.getPackageManager()) != null) {
      startActivitySafely(context, webIntent);
    }
  }

  public static void startActivitySafely(Context context, Intent intent) {
    // The log line is written on every call, before the null check.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent != null) {
      context.startActivity(intent);
    }
  }

}
