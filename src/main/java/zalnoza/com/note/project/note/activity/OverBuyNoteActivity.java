/*
 * Shows the notes the user has bought: it hosts a NoteListFragment with type 4 in its arguments
 * inside fl_content, under a fixed title, and the back icon closes the screen.
 */
package zalnoza.com.note.project.note.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.note.fragment.NoteListFragment;

public class OverBuyNoteActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;


    @Override
    protected void initView() {
        tvTitle.setText("我的笔记");
        // A recreated screen gets its list back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) != null) {
            return;
        }
        NoteListFragment nlf = new NoteListFragment();
        Bundle bundle = new Bundle();
        // The type travels in the fragment's arguments, which are kept when the fragment is
        // recreated.
        bundle.putInt("BUNDLE_EXTRA_TYPE", 4);
        nlf.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, nlf).commit();
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_over_buy;
    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, OverBuyNoteActivity.class);
        context.startActivity(intent);
    }

    /**
     * ButterKnife attaches this to the back icon.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
