/*
 * Base screen that the app's activities extend. onCreate sets the layout from getContentResId,
 * binds ButterKnife views, registers the activity with NoteApplication, and then calls initView,
 * initData and initListener in that order. Network calls go through the shared
 * RequestQueueWrapper, and one loading dialog is created lazily and shared by startMyDialog and
 * stopMyDialog. The warning panel rl_net_error is optional, and every show/hide helper does
 * nothing when the layout lacks it.
 */
package zalnoza.com.note.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.yanzhenjie.nohttp.Priority;

import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyLoading;

import zalnoza.com.note.NoteApplication;
import zalnoza.com.note.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate before the init hooks run, so subclasses and startMyDialog can use
     * it from initView on.
     */
    protected Context mContext;
    protected RequestQueueWrapper requestQueueWrapper;
    protected RelativeLayout rl_net_error;
    protected ViewGroup root_viewGroup;
    /**
     * Null until startMyDialog first runs, set back to null by stopMyDialog, and dismissed in
     * onDestroy if it is still held.
     */
    private MyLoading myloading;
    protected NoteApplication app;

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and findViewById, or the bound fields and
        // lookups would find no views.
        setContentView(getContentResId());
        requestQueueWrapper = RequestQueueWrapper.getInstance();
        ButterKnife.bind(this);
        mContext = this;
        rl_net_error = findViewById(R.id.rl_net_error);
        // Layouts without the warning panel give null here, and each helper below checks this
        // field before touching the panel.
        if (rl_net_error != null) {
            rl_net_error.setOnClickListener(this);
        }
        app = (NoteApplication) this.getApplication();
        // The same instance is passed to finishActivity in onDestroy.
        app.addActivity(this);
        root_viewGroup = findViewById(R.id.rl_net_error);
        if (root_viewGroup != null) {
            root_viewGroup.setOnClickListener(this);
        }
        // The hooks run only after views are bound and the fields above are set, so subclasses can
        // rely on them.
        initView();
        initData();
        initListener();
    }

    protected abstract int getContentResId();

    /**
     * Forwards to the shared queue with what, entity and listener unchanged; the overload below
     * also passes a Priority.
     */
    public void requestLive(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener) {
        requestQueueWrapper.addlive(what, entity, listener);
    }

    public void requestLive(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level) {
        requestQueueWrapper.addlive(what, entity, listener, level);
    }

    public void requestVideo(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener) {
        requestQueueWrapper.addVideo(what, entity, listener);
    }

    public void requestVideo(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level) {
        requestQueueWrapper.addVideo(what, entity, listener, level);
    }

    protected void initData() {

    }

    protected void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        if (app != null) {
            app.finishActivity(this);
        }
        if (myloading != null) {
            // A failing dismiss is swallowed so that super.onDestroy still runs.
            try {
                myloading.dismiss();
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    /**
     * Reuses the held dialog, so repeated calls show the same instance and never stack dialogs.
     */
    public void startMyDialog() {
        if (myloading == null) {
            myloading = MyLoading.createLoadingDialog(mContext);
        }
        myloading.show();
    }

    public void stopMyDialog() {
        if (myloading != null) {
            try {
                myloading.dismiss();
            } catch (Exception e) {

            }
            // Clearing the reference makes the next startMyDialog build a new dialog.
            myloading = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is showing, a back press finishes the activity before the
        // default back handling runs.
        if (myloading != null && myloading.isShowing()) {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Any layout that has rl_net_error must also contain tv_warning and iv_empty, because these
     * lookups are not null-checked.
     */
    protected void showNotData(String msg) {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = findViewById(R.id.tv_warning);
            tv_warning.setText(msg);
            ImageView iv_empty = findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNotData() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = findViewById(R.id.tv_warning);
            tv_warning.setText(R.string.net_empty);
            ImageView iv_empty = findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNetError(String msg) {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = findViewById(R.id.tv_warning);
            tv_warning.setText(msg);
            ImageView iv_empty = findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_net_error);
        }
    }

    protected void showNetError() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = findViewById(R.id.tv_warning);
            tv_warning.setText(R.string.net_error);
            ImageView iv_empty = findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_net_error);
        }
    }

    /**
     * General form of the four helpers above, which differ only in where the text comes from and
     * which image they use.
     */
    protected void showWarningWithMsgAndImgRes(String msg, int imgRes) {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = findViewById(R.id.tv_warning);
            tv_warning.setText(msg);
            ImageView iv_empty = findViewById(R.id.iv_empty);
            iv_empty.setImageResource(imgRes);
        }
    }

    protected void hideNetError() {
        if (rl_net_error != null) {
            // GONE also frees the panel's space in the layout, not only hides it.
            rl_net_error.setVisibility(View.GONE);
        }
    }
}
