/*
 * Starts RcsAppService from boot or media-mount broadcasts once a login user exists, choosing the
 * broadcast by the saved storage location; with no login user it only initializes the application.
 */
package com.zenrimex.cmcc.app.lemon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.rcs.ui.RcsAppService;

public class MtcBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Without a logged-in user, no service starts for either action; the application is
            // initialized and the method returns.
            if (LoginManager.getLoginUser() == null) {
                ((RcsApp) RcsApp.sApplication).initialize();
                return;
            }

            // Internal storage is ready at boot; any other location waits for the media to mount.
            SharedPreferences sp = context.getSharedPreferences("mtc_data_directory", Context.MODE_PRIVATE);
            // The empty default means an unset preference never equals "data", so in that case
            // only the media-mounted broadcast starts the service.
            String storageLocation = sp.getString("mtc_data_directory_key", "");
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (storageLocation.equals("data")) {
                    Intent service = new Intent(context, RcsAppService.class);
                    context.startService(service);
                }
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                if (!storageLocation.equals("data")) {
                    Intent service = new Intent(context, RcsAppService.class);
                    context.startService(service);
                }
            }
        }
    }
}
