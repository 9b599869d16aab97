/*
 * Shows a list of text options at the bottom of the screen, as wide as the screen, with a "取消" row
 * appended as the last entry. Tapping that last row only dismisses the dialog. Tapping an option
 * passes its index to whichever listeners are set: the one-argument listener gets the index alone,
 * and the two-argument listener also gets the dialog's stored position. The dialog then dismisses
 * unless dismissDialog was turned off. setTypes can replace the options before or after the dialog
 * is first shown.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.util.ArrayList;
import java.util.List;

public class WordModelDialog extends Dialog {

    /**
     * Only the third constructor can clear this, which leaves the dialog open after an option is
     * picked.
     */
    private boolean dismissDialog = true;
    private Context context;
    private List<String> types;
    private ListView listView;
    /**
     * Passed back unchanged as the second argument of OnTypeClickListener1; it stays 0 unless a
     * constructor or setTypes sets it.
     */
    private int position;
    private WordModelAdapter wordModelAdapter;
    private OnTypeClickListener onTypeClickListener;
    private OnTypeClickListener1 onTypeClickListener1;

    public WordModelDialog(Context context, List<String> types) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        // Copied, so appending the cancel row does not touch the caller's list.
        this.types = new ArrayList<>(types);
    }

    public WordModelDialog(Context context, List<String> types, int position) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.types = new ArrayList<>(types);
        this.position = position;
    }

    public WordModelDialog(Context context, List<String> types, boolean dismissDialog) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        // Keeps the caller's list itself, so the cancel row added in initView lands in that list
        // as well.
        this.types = types;
        this.dismissDialog = dismissDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.word_model_dialog);
        // The context must be an Activity, because of this cast.
        WindowManager m = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.x = 0;
        p.y = 0;
        p.width = dm.widthPixels;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }

    private void initView() {
        // The cancel row must be last, because onItemClick treats the final index as cancel.
        // Example: ["A", "B"] becomes ["A", "B", "取消"], and tapping index 2 dismisses.
        types.add("取消");
        listView = (ListView) findViewById(R.id.word_model_list);
        listView.setAdapter(wordModelAdapter = new WordModelAdapter());
    }

    class WordModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes the cancel row.
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows are reused through the holder stored in the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.word_model_list_item, parent, false);
                holderView = new HolderView();
                holderView.type = (TextView) convertView.findViewById(R.id.word_model_list_item_name);
                holderView.type.setGravity(Gravity.CENTER);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // Background and text are set on every call because a recycled row may still show
            // another option.
            holderView.type.setBackground(ContextCompat.getDrawable(getContext(), R.color.background));
            holderView.type.setText(types.get(position));
            return convertView;
        }

        class HolderView {
            TextView type;
        }
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The final index is the cancel row, and it triggers no callback.
                if (position == types.size() - 1) {
                    dismiss();
                } else {
                    if (onTypeClickListener != null) {
                        onTypeClickListener.onTypeClick(position);
                    }
                    if (onTypeClickListener1 != null) {
                        // Both listeners can be set at once; when both are set, they fire in this
                        // order.
                        onTypeClickListener1.onTypeClick(position, WordModelDialog.this.position);
                    }
                    // dismissDialog is false only when the third constructor was given false.
                    if (dismissDialog)
                        dismiss();
                }
            }
        });
    }

    public void setOnTypeClickListener(OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    /**
     * The argument's interface type picks this overload, and it does not replace a listener set
     * through the other overload.
     */
    public void setOnTypeClickListener(OnTypeClickListener1 onTypeClickListener1) {
        this.onTypeClickListener1 = onTypeClickListener1;
    }

    /**
     * Copies the list, so callers pass only the real options. Once the adapter exists it appends
     * the cancel row itself and refreshes the list; before the first show, initView appends it.
     */
    public void setTypes(List<String> types, int position) {
        this.types = new ArrayList<>(types);
        this.position = position;
        if (wordModelAdapter != null) {
            this.types.add("取消");
            wordModelAdapter.notifyDataSetChanged();
        }
    }

    public interface OnTypeClickListener {
        void onTypeClick(int position);
    }

    public interface OnTypeClickListener1 {
        /**
         * position is the tapped row, and position1 is the value stored by a constructor or by
         * setTypes.
         */
        void onTypeClick(int position, int position1);
    }
}
