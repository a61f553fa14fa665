/*
 * Runs the offline detail page's showInit only behind the microphone permission and both location
 * permissions. showInitWithPermissionCheck calls it at once when all three are held. Otherwise it
 * shows the activity's rationale or asks the system directly. The activity must forward its
 * onRequestPermissionsResult to the static method here, which matches request code 2 and routes
 * the grant results to showInit, onInitDenied or onInitNeverAskAgain. The nested request object
 * lets the rationale UI resume or drop the same request later.
 */
package com.garvevia.tv.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 投屏所需权限（麦克风、位置），离线详情页用，与 VideoDetailActivityPermissionsDispatcher 同一写法。
 */
final class VideoDownloadDetailActivityPermissionsDispatcher {
  /**
   * Request code that ties the system callback back to this check; onRequestPermissionsResult
   * ignores any other code.
   */
  private static final int REQUEST_SHOWINIT = 2;

  private static final String[] PERMISSION_SHOWINIT = new String[] {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private VideoDownloadDetailActivityPermissionsDispatcher() {
  }

  static void showInitWithPermissionCheck(@NonNull VideoDownloadDetailActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWINIT)) {
      target.showInit();
    } else {
      // This is true only after an earlier denial without never ask again, so the activity
      // explains first and later calls proceed or cancel on the request object.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWINIT)) {
          target.showRationaleForInit(new VideoDownloadDetailActivityShowInitPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull VideoDownloadDetailActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWINIT:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showInit();
        } else {
          // After a denial, no rationale means the system will not show the dialog again, so the
          // denial is treated as never ask again.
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

  private static final class VideoDownloadDetailActivityShowInitPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep a finished activity alive; proceed
     * and cancel do nothing once it has been collected.
     */
    private final WeakReference<VideoDownloadDetailActivity> weakTarget;

    private VideoDownloadDetailActivityShowInitPermissionRequest(@NonNull VideoDownloadDetailActivity target) {
      this.weakTarget = new WeakReference<VideoDownloadDetailActivity>(target);
    }

    @Override
    public void proceed() {
      VideoDownloadDetailActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
    }

    @Override
    public void cancel() {
      VideoDownloadDetailActivity target = weakTarget.get();
      if (target == null) return;
      target.onInitDenied();
    }
  }
}
