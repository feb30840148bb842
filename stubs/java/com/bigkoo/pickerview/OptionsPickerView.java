// Stand-in for Android-PickerView's OptionsPickerView (not served by any registry here): a
// two-column linked picker in a dialog, built with android.widget.NumberPicker.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A title row (cancel, title, submit) over two columns; the second column lists the entries of
 * the first column's choice. Submit reports the two positions and closes the dialog.
 */
public class OptionsPickerView {

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker firstPicker;
    private final NumberPicker secondPicker;
    private List<? extends List<String>> secondItems = new ArrayList<>();
    /**
     * The first-column position whose entries the second column shows.
     */
    private int secondFor = -1;

    private OptionsPickerView(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        int padding = dp(context, 12);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = textView(context, builder.cancelText, builder.cancelColor, builder.subCalSize, padding);
        TextView title = textView(context, builder.titleText, builder.titleColor, builder.titleSize, padding);
        title.setGravity(Gravity.CENTER);
        final TextView submit = textView(context, builder.submitText, builder.submitColor, builder.subCalSize, padding);
        titleRow.addView(cancel);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(submit);

        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        // Any change of the first column's value, by the user or by setValue, refills the second.
        firstPicker = new NumberPicker(context) {
            @Override
            public void setValue(int value) {
                super.setValue(value);
                follow(getValue());
            }
        };
        secondPicker = new NumberPicker(context);
        setUp(firstPicker);
        setUp(secondPicker);
        fill(secondPicker, new ArrayList<String>(), builder.cyclic2);
        fill(firstPicker, new ArrayList<String>(), builder.cyclic1);
        columns.addView(firstPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        columns.addView(secondPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(titleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                follow(newVal);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    // The third position is always 0 because this stub has only two columns,
                    // unlike the library's picker, which can link a third column.
                    builder.listener.onOptionsSelect(firstPicker.getValue(), secondPicker.getValue(), 0, submit);
                }
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The first column's entries and, for each, the second column's entries.
     */
    public void setPicker(List<String> options1Items, List<? extends List<String>> options2Items) {
        secondItems = options2Items;
        secondFor = -1;
        fill(firstPicker, options1Items, builder.cyclic1);
    }

    public void setSelectOptions(int option1, int option2) {
        if (option1 < 0 || option1 > firstPicker.getMaxValue()) return;
        firstPicker.setValue(option1);
        if (option2 >= 0 && option2 <= secondPicker.getMaxValue()) {
            secondPicker.setValue(option2);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * Shows the entries of option1 in the second column, at its first entry, unless shown already.
     */
    private void follow(int option1) {
        if (secondPicker == null || option1 == secondFor) return;
        secondFor = option1;
        List<String> items = option1 < secondItems.size() ? secondItems.get(option1) : new ArrayList<String>();
        fill(secondPicker, items, builder.cyclic2);
    }

    private static void fill(NumberPicker picker, List<String> items, boolean cyclic) {
        String[] values = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
        picker.setWrapSelectorWheel(cyclic);
    }

    private void setUp(NumberPicker picker) {
        Context context = picker.getContext();
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The content text size is applied only from API 29 onward and is ignored on older
        // devices. The library's own wheel applies the size on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    builder.contentTextSize, context.getResources().getDisplayMetrics()));
        }
    }

    private static TextView textView(Context context, String text, int color, int sizeSp, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * Collects the texts, colours and sizes of the dialog; build() makes it.
     */
    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private int titleColor = Color.BLACK;
        private int titleSize = 18;
        private String cancelText = "Cancel";
        private int cancelColor = Color.BLUE;
        private String submitText = "OK";
        private int submitColor = Color.BLUE;
        private int subCalSize = 17;
        private int contentTextSize = 18;
        private boolean outSideCancelable = true;
        private boolean cyclic1;
        private boolean cyclic2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * In sp, like the other sizes.
         */
        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        /**
         * Text size of the submit and cancel buttons.
         */
        public Builder setSubCalSize(int subCalSize) {
            this.subCalSize = subCalSize;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        /**
         * Text size of the columns (NumberPicker takes a size from API 29 on).
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        /**
         * Whether each column wraps around; the picker has no third column.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            // cyclic3 is ignored here because this stub has no third column, unlike the library.
            this.cyclic1 = cyclic1;
            this.cyclic2 = cyclic2;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
