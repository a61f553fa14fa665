/*
 * Gates VideoDetailActivity.showInit behind the microphone and location permissions. If all of
 * them are already granted, showInitWithPermissionCheck calls showInit at once. Otherwise it
 * either hands the activity a PermissionRequest so a rationale can be shown first, or asks the
 * system directly. onRequestPermissionsResult, fed from the activity's own callback, runs showInit
 * on a full grant and otherwise reports either a plain denial or a never-ask-again state.
 */
package com.garvevia.tv.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 投屏所需权限（麦克风、位置），与 SplashActivityPermissionsDispatcher 同一写法。
 */
final class VideoDetailActivityPermissionsDispatcher {
  /**
   * Request code that ties the system's answer back to this check; results with any other code are
   * ignored.
   */
  private static final int REQUEST_SHOWINIT = 2;

  private static final String[] PERMISSION_SHOWINIT = new String[] {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private VideoDetailActivityPermissionsDispatcher() {
  }

  static void showInitWithPermissionCheck(@NonNull VideoDetailActivity target) {
    // All three permissions must be granted; if any one is missing, the flow goes to the request
    // path.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWINIT)) {
      target.showInit();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWINIT)) {
          target.showRationaleForInit(new VideoDetailActivityShowInitPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull VideoDetailActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWINIT:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showInit();
        } else {
          // After a denial, having no rationale to show means the system will not ask again, and
          // that case is reported separately from a plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWINIT)) {
              target.onInitNeverAskAgain();
          } else {
              target.onInitDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class VideoDetailActivityShowInitPermissionRequest implements PermissionRequest {
    /**
     * Weak, so a pending rationale does not keep a closed activity alive; proceed and cancel do
     * nothing once it is gone.
     */
    private final WeakReference<VideoDetailActivity> weakTarget;

    private VideoDetailActivityShowInitPermissionRequest(@NonNull VideoDetailActivity target) {
      this.weakTarget = new WeakReference<VideoDetailActivity>(target);
    }

    @Override
    public void proceed() {
      VideoDetailActivity target = weakTarget.get();
      if (target == null) return;
      // Uses the same request code, so the answer arrives in onRequestPermissionsResult just like
      // a direct request.
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
    }

    @Override
    public void cancel() {
      VideoDetailActivity target = weakTarget.get();
      if (target == null) return;
      target.onInitDenied();
    }
  }
}
