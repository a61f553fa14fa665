/*
 * Guards showInit behind the two storage permissions and READ_PHONE_STATE.
 * showInitWithPermissionCheck calls showInit when all three are held. Otherwise it gives a request
 * object to the activity's rationale dialog or asks the system directly.
 * onRequestPermissionsResult, forwarded from the activity, maps the answer to showInit,
 * onInitNeverAskAgain or onInitDenied.
 */
package com.garvevia.tv.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RestartSplashActivityPermissionsDispatcher {
    private static final String[] PERMISSION_SHOWINIT = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    /**
     * The only request code handled; results with any other code are ignored.
     */
    private static final int REQUEST_SHOWINIT = 0;

    private RestartSplashActivityPermissionsDispatcher() {
    }

    static void showInitWithPermissionCheck(@NonNull RestartSplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWINIT)) {
            target.showInit();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWINIT)) {
                target.showRationaleForInit(new RestartSplashActivityShowInitPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull RestartSplashActivity target, int requestCode,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWINIT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showInit();
                } else {
                    // After a denial, a false rationale means the system will no longer prompt, so
                    // this case is treated as never-ask-again.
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

    private static final class RestartSplashActivityShowInitPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a dialog keeping this request does not keep a destroyed activity
         * alive. proceed and cancel do nothing once the activity has been collected.
         */
        private final WeakReference<RestartSplashActivity> weakTarget;

        private RestartSplashActivityShowInitPermissionRequest(RestartSplashActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RestartSplashActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWINIT, REQUEST_SHOWINIT);
        }

        @Override
        public void cancel() {
            RestartSplashActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onInitDenied();
        }
    }
}
