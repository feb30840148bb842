/*
 * Shows the splash layout for three seconds, then sends the user to the course chooser when no
 * course id is saved under SP_APP, or to the main screen when one is, and closes itself. The timer
 * is a delayed message on the activity's Handler, which onDestroy clears, and the back key is
 * swallowed while it runs.
 */
package zalnoza.com.note;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.common.activity.ChooseCourseTypeActivity;
import zalnoza.com.note.utils.SPUtils;

public class SplashActivity extends BaseActivity {
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    String courseId = SPUtils.getInstance("SP_APP").getString("SP_COURSE_ID");
                    if (TextUtils.isEmpty(courseId)){
                        ChooseCourseTypeActivity.toThis(mContext,0);
                    }else {
                        MainActivity.toThis(mContext);
                    }
                    // Finishing after either branch keeps the splash off the back stack.
                    finish();
                    break;
            }

        }
    };

    @Override
    protected void initView() {
        mHandler.sendEmptyMessageDelayed(1001, 3000);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onDestroy() {
        // A splash that is gone (recreated, or closed) must not open the next screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back here means only the timer can leave the splash.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
