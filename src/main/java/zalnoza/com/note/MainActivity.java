/*
 * Home screen that hosts the note and mine tabs in fl_main and offers sign-in and QR-saving
 * helpers to its fragments. initView adds both fragments once, and selectTab then only shows one
 * and hides the other. toLogin reads the stored user id and sends a signed-out user to
 * LoginActivity. check, onRequestPermissionsResult and saveQrCode run in that order: a missing
 * storage permission is requested first, and the picture is written only once it is granted.
 */
package zalnoza.com.note;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.io.File;
import java.io.FileOutputStream;

import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.MineFragment;
import zalnoza.com.note.project.NoteFragment;
import zalnoza.com.note.project.person.activity.LoginActivity;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

/**
 * Home screen: NoteFragment and MineFragment as two tabs in fl_main. Both are added once and the
 * other one is hidden on a tab click.
 */
public class MainActivity extends BaseActivity {

    /**
     * Lets onRequestPermissionsResult tell the answer to this storage request apart from any other
     * permission result.
     */
    private static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 1025;
    /**
     * The tags let findFragmentByTag recover the fragments the FragmentManager restores after a
     * recreation.
     */
    private static final String TAG_NOTE = "note";
    private static final String TAG_MINE = "mine";

    @BindView(R.id.tv_tab_note)
    TextView tvTabNote;
    @BindView(R.id.tv_tab_mine)
    TextView tvTabMine;

    private Fragment noteFragment;
    private Fragment mineFragment;

    @Override
    protected int getContentResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Fragments restored after a recreation are reused rather than added a second time.
        FragmentManager fm = getSupportFragmentManager();
        noteFragment = fm.findFragmentByTag(TAG_NOTE);
        mineFragment = fm.findFragmentByTag(TAG_MINE);
        // Both fragments are created and added in one transaction, so both are in fl_main before
        // selectTab only toggles their visibility.
        if (noteFragment == null) {
            noteFragment = new NoteFragment();
            mineFragment = new MineFragment();
            fm.beginTransaction()
                    .add(R.id.fl_main, noteFragment, TAG_NOTE)
                    .add(R.id.fl_main, mineFragment, TAG_MINE)
                    .commit();
        }
        // Both fragments were added visible, so this call is also what hides the mine tab at
        // start.
        selectTab(0);
    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // A non-Activity context, such as the application, has no task to start into, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @OnClick({R.id.tv_tab_note, R.id.tv_tab_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_note:
                selectTab(0);
                break;
            case R.id.tv_tab_mine:
                selectTab(1);
                break;
        }
    }

    /**
     * 0 shows the note tab, 1 the mine tab; the selected tab's text takes main_color.
     */
    private void selectTab(int index) {
        // Fragments are only shown or hidden, never replaced, so each tab keeps its state across
        // switches.
        getSupportFragmentManager().beginTransaction()
                .show(index == 0 ? noteFragment : mineFragment)
                .hide(index == 0 ? mineFragment : noteFragment)
                .commit();
        // For example, index 1 gives the note text Three6 and the mine text main_color.
        tvTabNote.setTextColor(getResources().getColor(index == 0 ? R.color.main_color : R.color.Three6));
        tvTabMine.setTextColor(getResources().getColor(index == 1 ? R.color.main_color : R.color.Three6));
    }

    /**
     * True when a user is signed in; otherwise it says so, opens LoginActivity and gives false.
     */
    public boolean toLogin() {
        // getString gives "" for a missing key, so an absent and an empty id both count as signed
        // out.
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.ToastShort(MainActivity.this, "您还未登陆请先登陆");
            LoginActivity.toThis(MainActivity.this);
            return false;
        }
        return true;
    }

    /**
     * Saves the QR picture of rl_qr to the pictures folder, asking for storage write permission
     * first where it is missing.
     */
    public void check() {
        // The request is asynchronous: its answer comes to onRequestPermissionsResult, which saves
        // the picture only if the permission was granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
        } else {
            saveQrCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_WRITE_ACCESS_PERMISSION) {
            // An empty result array, as when the request is cancelled, is handled like a refusal
            // and shows the "storage denied" toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode();
            } else {
                ToastUtils.ToastShort(mContext, "您拒绝了存储权限，无法保存二维码");
            }
        }
    }

    /**
     * Draws rl_qr into a bitmap and writes it as note_qr.png in the public pictures folder.
     */
    private void saveQrCode() {
        // rl_qr is looked up in the activity's whole view tree, so it may sit inside a fragment;
        // if it is absent, the null error is caught below.
        View qrView = findViewById(R.id.rl_qr);
        try {
            // The bitmap takes the view's current size; a view that is not yet laid out has width
            // 0, and createBitmap then throws into the catch.
            Bitmap bitmap = Bitmap.createBitmap(qrView.getWidth(), qrView.getHeight(), Bitmap.Config.ARGB_8888);
            qrView.draw(new Canvas(bitmap));
            // The result of mkdirs is ignored; if the folder can't be made, FileOutputStream
            // throws instead.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The file name is fixed, so each save overwrites the previous picture.
            File file = new File(dir, "note_qr.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ToastUtils.ToastShort(mContext, "二维码已保存到" + file.getAbsolutePath());
        } catch (Exception e) {
            // Any failure along the way ends in this single "save failed" toast.
            ToastUtils.ToastShort(mContext, "二维码保存失败");
        }
    }
}
