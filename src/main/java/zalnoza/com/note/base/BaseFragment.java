/*
 * Base screen for the app's fragments. It inflates the layout once per fragment instance and
 * caches it in viewContent, so later onCreateView calls return the same view tree. Views are bound
 * and initContentView, initData and initListener run only on that first inflation. Requests go to
 * the shared RequestQueueWrapper, and the warning-panel and loading-dialog helpers match
 * BaseActivity's, but they first check that a host activity exists.
 */
package zalnoza.com.note.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.yanzhenjie.nohttp.Priority;

import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyLoading;

import zalnoza.com.note.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View viewContent;
    protected Context mContext;
    protected RequestQueueWrapper requestQueueWrapper;
    protected RelativeLayout rl_net_error;
    private MyLoading myloading;
    /**
     * Set by ButterKnife.bind on first inflation and released only in onDestroy, not when the view
     * is destroyed, because the view itself is kept.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requestQueueWrapper = RequestQueueWrapper.getInstance();
        // Reread on every onCreateView, so it points at the current host activity.
        mContext = getActivity();
        // Only the first call inflates, binds and runs the hooks. Later calls, such as after the
        // view was destroyed and is created again, skip straight to returning the cached view.
        if (viewContent == null) {
            // With a null parent, the root's layout_ attributes are not applied when inflating,
            // and the container passed in is not used here.
            viewContent = LayoutInflater.from(mContext).inflate(getContentView(), null);
            rl_net_error = viewContent.findViewById(R.id.rl_net_error);
            if (rl_net_error != null) {
                rl_net_error.setOnClickListener(this);
            }
            unbinder = ButterKnife.bind(this, viewContent);
            initContentView(viewContent);
            initData();
            initListener();
        }
        // A cached view may still be attached to its previous container. Detaching it stops the
        // framework from throwing when it adds the view to the new one.
        ViewGroup p = (ViewGroup) viewContent.getParent();
        if (p != null) {
            p.removeView(viewContent);
        }
        return viewContent;
    }


    public void initListener() {

    }


    /**
     * Layout resource id inflated once in onCreateView.
     */
    public abstract int getContentView();

    /**
     * Called after ButterKnife.bind, so bound fields are already set.
     */
    public abstract void initContentView(View viewContent);

    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    public void requestLive(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level) {
        requestQueueWrapper.addlive(what, entity, listener, level);
    }

    public void requestLive(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener) {
        requestQueueWrapper.addlive(what, entity, listener);
    }

    public void requestVideo(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level) {
        requestQueueWrapper.addVideo(what, entity, listener, level);
    }

    public void requestVideo(int what, HttpEntity entity, RequestQueueWrapper.OnSimpleResponseListener listener) {
        requestQueueWrapper.addVideo(what, entity, listener);
    }

    @Override
    public void onDestroy() {
        // Covers the case where stopMyDialog skipped dismissing because the host was finishing.
        if (myloading != null) {
            try {
                myloading.dismiss();
            } catch (Exception e) {

            }
        }
        super.onDestroy();
        // unbinder is null when onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The dialog is built with mContext. It is shown only when the fragment has a host that is not
     * finishing and the dialog is not already visible, so repeated calls do not show it twice.
     */
    public void startMyDialog() {
        if (myloading == null) {
            myloading = MyLoading.createLoadingDialog(mContext);
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!myloading.isShowing()) {
                myloading.show();
            }
        }
    }

    public void stopMyDialog() {
        if (myloading != null) {
            // Dismiss is skipped on a detached or finishing host; the reference is then kept, so
            // onDestroy dismisses it. Otherwise it is cleared, so the next start creates a new dialog.
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    myloading.dismiss();
                } catch (Exception e) {

                }
                myloading = null;
            }
        }
    }

    protected void showNotData() {
        // Views are looked up in the cached viewContent, not the activity. The getActivity check
        // skips the update once the fragment is detached.
        if (getActivity() != null && rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = viewContent.findViewById(R.id.tv_warning);
            tv_warning.setText(R.string.net_empty);
            ImageView iv_empty = viewContent.findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNotData(String msg) {
        if (getActivity() != null && rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = viewContent.findViewById(R.id.tv_warning);
            tv_warning.setText(msg);
            ImageView iv_empty = viewContent.findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNetError() {
        if (getActivity() != null && rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = viewContent.findViewById(R.id.tv_warning);
            tv_warning.setText(R.string.net_error);
            ImageView iv_empty = viewContent.findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_net_error);
        }
    }

    protected void showNetError(String msg) {
        if (getActivity() != null && rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = viewContent.findViewById(R.id.tv_warning);
            tv_warning.setText(msg);
            ImageView iv_empty = viewContent.findViewById(R.id.iv_empty);
            iv_empty.setImageResource(R.drawable.icon_net_error);
        }
    }

    /**
     * General form of the four helpers above, which differ only in the text and image.
     */
    protected void showWarningWithMsgAndImgRes(String msg, int imgRes) {
        if (getActivity() != null && rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            TextView tv_warning = viewContent.findViewById(R.id.tv_warning);
            tv_warning.setText(msg);
            ImageView iv_empty = viewContent.findViewById(R.id.iv_empty);
            iv_empty.setImageResource(imgRes);
        }
    }

    protected void hideNetError() {
        if (getActivity() != null && rl_net_error != null) {
            rl_net_error.setVisibility(View.GONE);
        }
    }
}
