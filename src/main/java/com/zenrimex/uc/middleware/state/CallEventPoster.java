package com.zenrimex.uc.middleware.state;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import com.zenrimex.uc.common.event.LoginStateEvent;

public class CallEventPoster {
    private static Context context;
    private static int state;

    public static void init(Context ctx) {
        if (context == null) {
            context = ctx;
        }
    }

    /**
     * The posted event carries the incoming state, not the mapped one. Values outside 0 to 5 leave
     * the stored state unchanged. The field is qualified because the parameter shadows it.
     */
    public static void postLoginState(int state, int error) {
        switch (state) {
            case 1:
                CallEventPoster.state = 1;
                break;
            case 2:
                CallEventPoster.state = 2;
                break;
            case 4:
                CallEventPoster.state = 3;
                break;
            case 0:
            case 3:
            case 5:
                CallEventPoster.state = 0;
                break;
        }
        EventBus.getDefault().post(new LoginStateEvent(state, error));
    }

}
