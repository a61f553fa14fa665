/*
 * Wraps SplashActivity's permission callbacks around one request for the storage read and write
 * and phone state permissions. showInitWithPermissionCheck runs showInit when all are held.
 * Otherwise it either gives the activity a PermissionRequest for its rationale dialog or asks the
 * system directly. onRequestPermissionsResult maps the grant results to showInit, onInitDenied or
 * onInitNeverAskAgain.
 */
package com.garvevia.tv.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult. Other codes are ignored.
   */
  private static final int REQUEST_SHOWINIT = 1;
  private static final String[] PERMISSION_SHOWINIT = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

  private SplashActivityPermissionsDispatcher() {
  }

  static void showInitWithPermissionCheck(@NonNull SplashActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWINIT)) {
      target.showInit();
    } else {
      // The rationale dialog is shown first when the system reports a rationale is due for any of
      // the three permissions.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWINIT)) {
          target.showRationaleForInit(new SplashActivityShowInitPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull SplashActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWINIT:
        // showInit runs only if every grant result is a grant.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showInit();
        } else {
          // After a denial, if no rationale would be shown any more, the user chose
          // never-ask-again.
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

  private static final class SplashActivityShowInitPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending dialog request does not keep a destroyed activity alive.
     * proceed and cancel do nothing once it has been collected.
     */
    private final WeakReference<SplashActivity> weakTarget;

    private SplashActivityShowInitPermissionRequest(@NonNull SplashActivity target) {
      this.weakTarget = new WeakReference<SplashActivity>(target);
    }

    @Override
    public void proceed() {
      SplashActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
    }

    @Override
    public void cancel() {
      SplashActivity target = weakTarget.get();
      if (target == null) return;
      target.onInitDenied();
    }
  }
}
