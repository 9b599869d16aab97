/*
 * Bottom-anchored, full-width settings sheet for sentence recitation, with a toggle for hints and
 * a list of six recitation modes. Both values are loaded from and saved through Utils, and the
 * dialog keeps only a cached copy in isShow and modelPosition. A toggle change or list tap saves
 * the new value, then reloads it through initData so the list re-highlights, then reports it to
 * the SentenceReciteDialogClick given to setClick. The inner adapter colors the row whose index
 * equals modelPosition, so a row index is also the stored mode value.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

public class SentenceReciteDialog extends Dialog {

    private boolean isShow;
    private Context context;
    private ToggleButton toggleButton;
    private TextView promptTv;
    private ListView listView;
    private ImageView close;
    private int modelPosition;
    /**
     * Row labels; the position of each label is the integer stored as the mode, so reordering them
     * changes what saved values mean.
     */
    private String[] reciteModel = {"完全背诵", "首词背诵", "首尾背诵", "俩词背诵", "生词背诵", "词义背诵"};
    private SentenceReciteSetModelAdapter adapter;
    /**
     * Must be set through setClick before the user changes anything, because both listeners call
     * it directly.
     */
    private SentenceReciteDialogClick click;

    public SentenceReciteDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sentence_recite_set_dialog);
        // The context is cast to Activity to reach its WindowManager, so this dialog must be built
        // with an Activity context.
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Stretches the sheet to the full screen width in pixels, e.g. 1080 on a display 1080
        // pixels wide.
        lp.width = (int) dm.widthPixels;
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        // Order matters: views must be found before initData fills them, and listeners are
        // attached after initData so its setChecked call does not save or report the stored value
        // back.
        initView();
        initData();
        initClick();
    }

    private void initView() {
        toggleButton = (ToggleButton) findViewById(R.id.sentence_recite_set_dialog_prompt_toggle_bt);
        promptTv = (TextView) findViewById(R.id.sentence_recite_set_dialog_prompt_tv);
        listView = (ListView) findViewById(R.id.sentence_recite_set_dialog_list);
        close = (ImageView) findViewById(R.id.spot_read_set_close);
    }

    /**
     * Rereads both settings from storage on every call, so the UI shows what was last saved.
     */
    private void initData() {
        isShow = Utils.getSentenceReciteSetPrompt(context);
        modelPosition = Utils.getSentenceReciteSetModel(context);
        if (isShow) {
            toggleButton.setChecked(true);
            promptTv.setText("已开启提示");
        } else {
            toggleButton.setChecked(false);
            promptTv.setText("已关闭提示");
        }
        // The adapter is created once; later calls only refresh it so getView repaints the
        // highlight for the new modelPosition.
        if (adapter == null) {
            adapter = new SentenceReciteSetModelAdapter();
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void initClick() {
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setSentenceReciteSetPrompt(context, isChecked);
                // initData calls setChecked with the state the toggle already has, which does not
                // fire this listener again, so the reload does not loop and only updates the
                // prompt text.
                initData();
                click.onSentenceReciteDialogClick(isChecked);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row index is stored as the mode, e.g. tapping the third row saves 2.
                Utils.setSentenceReciteSetModel(context, position);
                initData();
                click.onSentenceReciteDialogClick(position);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Overloaded callback: the boolean form carries the new hint state, the int form the chosen
     * mode index.
     */
    public interface SentenceReciteDialogClick {
        void onSentenceReciteDialogClick(boolean isShow);

        void onSentenceReciteDialogClick(int position);
    }

    public void setClick(SentenceReciteDialogClick click) {
        this.click = click;
    }

    class SentenceReciteSetModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reciteModel.length;
        }

        @Override
        public Object getItem(int position) {
            return reciteModel[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelView modelView;
            if (convertView == null) {
                modelView = new ModelView();
                convertView = LayoutInflater.from(context).inflate(R.layout.sentence_recite_set_dialog_list_item, parent, false);
                modelView.textView = (TextView) convertView.findViewById(R.id.sentence_recite_set_list_item_tv);
                convertView.setTag(modelView);
            } else {
                modelView = (ModelView) convertView.getTag();
            }
            // Rows are recycled, so the color is set on both branches; otherwise a reused view
            // could keep an earlier row's highlight.
            if (modelPosition == position) {
                modelView.textView.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            } else {
                modelView.textView.setTextColor(ContextCompat.getColor(context, R.color.A2));
            }
            modelView.textView.setText(reciteModel[position]);
            return convertView;
        }

        /**
         * View holder kept as the row's tag so recycled rows skip findViewById.
         */
        class ModelView {
            TextView textView;
        }
    }
}
