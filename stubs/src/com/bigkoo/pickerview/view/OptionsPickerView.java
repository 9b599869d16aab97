/*
 * Stands in for com.bigkoo.pickerview.view.OptionsPickerView (Android-PickerView, not served by any registry
 * here): a bottom dialog with a title bar (取消 / title / 确定) and one to three linked wheels (the framework's
 * NumberPicker). Each item shows its toString(). Changing a column refills the columns after it from the nested
 * lists; 确定 reports the index chosen in each column (0 for a column not in use) and closes the dialog.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView {

    private final OptionsPickerBuilder mOptions;
    private List<?> mOptions1Items;
    private List<? extends List<?>> mOptions2Items;
    private List<? extends List<? extends List<?>>> mOptions3Items;
    private Dialog mDialog;
    private NumberPicker mWheel1, mWheel2, mWheel3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mOptions = builder;
    }

    public void setPicker(List<?> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        if (mDialog != null) {
            fill(mOptions.option1, mOptions.option2, 0);
        }
    }

    public void show() {
        if (mDialog == null) {
            createDialog();
            fill(mOptions.option1, mOptions.option2, 0);
        }
        mDialog.show();
    }

    private void dismiss() {
        mDialog.dismiss();
    }

    private void createDialog() {
        Context context = mOptions.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(mOptions.titleBgColor);
        int pad = dp(context, 12);
        TextView cancel = textView(context, "取消", mOptions.cancelColor, mOptions.subCalSize);
        cancel.setPadding(pad, pad, pad, pad);
        TextView title = textView(context, mOptions.titleText, mOptions.titleColor, mOptions.titleSize);
        title.setGravity(Gravity.CENTER);
        final TextView submit = textView(context, "确定", mOptions.submitColor, mOptions.subCalSize);
        submit.setPadding(pad, pad, pad, pad);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(submit);
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setBackgroundColor(mOptions.bgColor);
        mWheel1 = wheel(context, wheels);
        mWheel2 = wheel(context, wheels);
        mWheel3 = wheel(context, wheels);
        root.addView(wheels);

        mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(newVal, 0, 0);
            }
        });
        mWheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(mWheel1.getValue(), newVal, 0);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int o1 = mWheel1.getVisibility() == View.VISIBLE ? mWheel1.getValue() : 0;
                int o2 = mWheel2.getVisibility() == View.VISIBLE ? mWheel2.getValue() : 0;
                int o3 = mWheel3.getVisibility() == View.VISIBLE ? mWheel3.getValue() : 0;
                if (mOptions.listener != null) {
                    mOptions.listener.onOptionsSelect(o1, o2, o3, submit);
                }
                dismiss();
            }
        });

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(mOptions.bgColor));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows the given selection, refilling the second and third columns from the nested lists. */
    private void fill(int o1, int o2, int o3) {
        if (mWheel1 == null) {
            return;
        }
        o1 = setItems(mWheel1, mOptions1Items, o1);
        List<?> items2 = mOptions2Items != null && o1 < mOptions2Items.size() ? mOptions2Items.get(o1) : null;
        o2 = setItems(mWheel2, items2, o2);
        List<?> items3 = null;
        if (mOptions3Items != null && o1 < mOptions3Items.size()) {
            List<? extends List<?>> group = mOptions3Items.get(o1);
            if (group != null && o2 < group.size()) {
                items3 = group.get(o2);
            }
        }
        setItems(mWheel3, items3, o3);
    }

    private int setItems(NumberPicker wheel, List<?> items, int selected) {
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            return 0;
        }
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            // Items are always shown with String.valueOf. The library uses getPickerViewText() for
            // items that implement IPickerViewData.
            values[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setWrapSelectorWheel(false);
        int value = Math.max(0, Math.min(selected, values.length - 1));
        wheel.setValue(value);
        wheel.setVisibility(View.VISIBLE);
        return value;
    }

    private NumberPicker wheel(Context context, LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The content text size and centre colour take effect here only from Android 10, because
        // NumberPicker's setters need API 29. The library's own wheel applies them on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(mOptions.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mOptions.contentTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        wheel.setVisibility(View.GONE);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private static TextView textView(Context context, String text, int color, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return tv;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
