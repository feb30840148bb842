/*
 * Profile tab hosted by MainActivity. On first inflation it sizes a spacer to the status bar
 * height. Each onResume reloads the avatar and user name from the SP_USER preferences, so edits
 * made on other screens appear on return. Clicks on the info, score-task and purchased-note
 * entries open their screens only after MainActivity.toLogin returns true. Cache clearing and a
 * long-press on the QR area are handled locally.
 */
package zalnoza.com.note.project;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import zalnoza.com.note.MainActivity;
import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseFragment;
import zalnoza.com.note.project.note.activity.OverBuyNoteActivity;
import zalnoza.com.note.project.note.activity.ScoreTaskActivity;
import zalnoza.com.note.project.person.activity.AboutUsActivity;
import zalnoza.com.note.project.person.activity.MyInfoActivity;
import zalnoza.com.note.utils.AllCacheManager;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

public class MineFragment extends BaseFragment {

    @BindView(R.id.rl_status_bar)
    RelativeLayout rlStatusBar;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    public int getContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initContentView(View viewContent) {
        // Runs after ButterKnife binding in BaseFragment, so rlStatusBar is already set. The
        // spacer's height becomes the status bar height in pixels.
        ViewGroup.LayoutParams layoutParams = rlStatusBar.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        rlStatusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default head image is shown while loading and when loading fails, for example when
        // no avatar URL is stored.
        String headUrl = SPUtils.getInstance("SP_USER").getString("SP_AVATOR");
        Glide.with(this)
                .load(headUrl)
                .placeholder(R.drawable.icon_mine_defalt_head)
                .error(R.drawable.icon_mine_defalt_head)
                .dontAnimate()
                .into(ivHead);
        String name = SPUtils.getInstance("SP_USER").getString("SP_USERNAME");
        // An empty or missing stored name falls back to a fixed placeholder label.
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        } else {
            tvName.setText("未登录");
        }
    }

    @OnClick({R.id.iv_setting, R.id.ll_info, R.id.tv_score_task, R.id.tv_overbuy_note, R.id.tv_clear_cache, R.id.tv_about_us})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The settings icon and the info row fall through to the same action.
            case R.id.iv_setting:
            case R.id.ll_info:
                // The host must be a MainActivity or this cast throws. A true result from toLogin
                // lets navigation go ahead.
                if (((MainActivity) getActivity()).toLogin()) {
                    MyInfoActivity.toThis(mContext);
                }
                break;
            case R.id.tv_score_task:
                if (((MainActivity) getActivity()).toLogin()) {
                    ScoreTaskActivity.toThis(mContext);
                }
                break;
            case R.id.tv_overbuy_note:
                if (((MainActivity) getActivity()).toLogin()) {
                    OverBuyNoteActivity.toThis(mContext);
                }
                break;
            case R.id.tv_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.tv_about_us:
                // Opens without any login check.
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
        }
    }

    @Override
    public void initListener() {
        // Registered once per fragment instance, because BaseFragment calls initListener only on
        // first inflation.
        viewContent.findViewById(R.id.rl_qr).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isExternalStorageWritable()) {
                    ((MainActivity) getActivity()).check();
                } else {
                    ToastUtils.ToastShort(mContext, "检测到您的存储卡不可用");
                }
                // Returning true consumes the long-press, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void showClearCacheDialog() {
        // The size string is compared with the literal "0KB", so any other text, even for an empty
        // cache, leads to a clear.
        String cacheSize = AllCacheManager.creatInstence(mContext).getAllCacheSize();
        if ("0KB".equals(cacheSize)) {
            ToastUtils.ToastShort(mContext, "您的手机缓存很干净，请勿重复清理。");
        } else {
            // The size was read before clearing, so the dialog reports the amount removed.
            AllCacheManager.creatInstence(mContext).clearAppCache();
            new MaterialDialog.Builder(mContext)
                    .title("清理缓存")
                    .content("清除了" + cacheSize + "缓存")
                    .positiveText("确认")
                    .positiveColorRes(R.color.main_color)
                    .show();

        }
    }

    //是否可以读取SD
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts, so read-only or removed storage returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

}
