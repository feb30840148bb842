// Stand-in for the Umeng social SDK (not served by any registry here): sign-in reports the
// account set up for the platform in Java system properties umeng.<PLATFORM>.<key>.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance; every listener call runs on the main thread.
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * onStart, then onComplete (action 2) with every property umeng.<PLATFORM>.<key> as key to
     * value, e.g. umeng.WEIXIN.unionid; onError when the platform has none.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> account = account(platform);
                if (account.isEmpty()) {
                    listener.onError(platform, 2, new Throwable("未设置" + platform + "账号"));
                } else {
                    listener.onComplete(platform, 2, account);
                }
            }
        });
    }

    /**
     * onStart, then onComplete (action 1): the stand-in keeps no authorisation to drop.
     */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 1, new HashMap<String, String>());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private static Map<String, String> account(SHARE_MEDIA platform) {
        String prefix = "umeng." + platform.name() + ".";
        Map<String, String> account = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                account.put(name.substring(prefix.length()), System.getProperty(name));
            }
        }
        return account;
    }
}
