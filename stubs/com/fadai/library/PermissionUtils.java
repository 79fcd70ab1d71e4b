/*
 * Stand-in for the PermissionUtils helper library, which no registry here serves. It checks and
 * requests run-time permissions through the platform's own calls.
 */
package com.fadai.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public interface PermissionCheckCallBack {
        void onHasPermission();

        /** Some permissions were refused before and the user may be told why. */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** Some permissions are missing and no explanation is due (never asked, or "don't ask again"). */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                denied.add(permission);
        }
        if (denied.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        String[] missing = denied.toArray(new String[0]);
        for (String permission : missing) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                callBack.onUserHasAlreadyTurnedDown(missing);
                return;
            }
        }
        callBack.onUserHasAlreadyTurnedDownAndDontAsk(missing);
    }

    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        ((Activity) context).requestPermissions(permissions, requestCode);
    }
}
