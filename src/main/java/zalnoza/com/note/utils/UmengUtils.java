/*
 * Helper around the social sign-in library; its one method removes the WeChat authorisation for
 * the given activity.
 */
package zalnoza.com.note.utils;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmengUtils {

    /**
     * Drops the WeChat authorisation, so the next WeChat sign-in asks again.
     */
    public static void delAuthLogin(Activity activity) {
        // All four listener callbacks are empty, so the caller learns nothing about whether the
        // deletion succeeded.
        UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }
}
