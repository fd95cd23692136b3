/*
 * Stand-in for the absent vendor RCS/VoIP SDK: licence activation. The licence server always refuses: activation is accepted for sending, then reported as failed, and no licence is written.
 */
package com.zenrimex.cmcc.app.lemon;

import com.zenrimex.cmcc.app.lemon.callback.MtcLcsCb;

public class MtcLcs {
    public static int Mtc_LcsActivate(String serverIp, int port, String contextPath, String licenseFile, String key, String secret) {
        MtcLooper.post(new Runnable() {
            @Override
            public void run() {
                if (MtcLcsCb.callback != null) {
                    MtcLcsCb.callback.MtcLcsActiveResult(false);
                }
            }
        });
        return 0;
    }
}
