/*
 * Builds a non-cancelable-by-outside-touch loading dialog in code, with no layout file: a dark
 * panel holding a spinner above a white text.
 */
package zd.doc.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import zalnoza.com.note.R;

/**
 * The loading dialog: a spinner over the text 加载中..., which a touch outside does not close.
 */
public class MyLoading extends Dialog {

    private MyLoading(Context context, int theme) {
        super(context, theme);
    }

    public static MyLoading createLoadingDialog(Context context) {
        MyLoading dialog = new MyLoading(context, R.style.dialog);
        // 16 dp converted to pixels; at density 2 this is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // Black with alpha 0xCC, so the panel is mostly opaque.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.WHITE);
        // Half the padding above the text keeps it apart from the spinner.
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
