/*
 * Shows a full-screen score card with three parts: a grid of type cards with per-type totals, a
 * grid of the selected type's scores, and the overall total. The constructor takes data indexed in
 * parallel by type: typeNames, per-type score lists, per-type answer lists and the types array.
 * onCreate sizes the window to the display, finds the views in initView, then builds the adapters
 * in recordData. Tapping a type card changes the shared type index and reloads the score grid from
 * that index, and the back button dismisses the dialog.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewScoreCardAdapter;
import com.jalriren.cet6.adapter.NewScoreCardTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewScoreDialog extends Dialog implements View.OnClickListener {

    private GridView scoreCardGrid, typeCardGrid;

    private ImageButton back;

    private TextView scoreTotal;

    private ImageButton start1, start2, start3, start4, start5;

    private Context context;

    private String[] typeNames;
    /**
     * One list of scores per type; a value of -1 is left out when summing.
     */
    private List<List<Double>> scores;
    private List<List<Integer>> answers;
    private int[] types;

    private NewScoreCardAdapter newScoreCardAdapter;

    private NewScoreCardTypeAdapter newScoreCardTypeAdapter;

    /**
     * Index of the type currently shown. It starts at 0 and is used to index scores, answers and
     * types alike.
     */
    private int type;

    public interface OnButtonClickedListener {
        void onButtonClick(int type);
    }

    private OnButtonClickedListener onButtonClickedListener;

    public NewScoreDialog(Context context, String[] typeNames, List<List<Double>> scores, List<List<Integer>> answers, int[] types) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.typeNames = typeNames;
        this.scores = scores;
        this.types = types;
        this.answers = answers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation); //添加动画
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除dialog顶部的蓝色长条
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.new_score_dialog);
        WindowManager manager = ((Activity)context).getWindowManager();
        Display d = manager.getDefaultDisplay(); //获取屏幕宽、高
        Point p = new Point();
        // getSize fills the point with the display's width and height in pixels, and these become
        // the dialog's own width and height.
        d.getSize(p);

        int width = p.x;
        int height = p.y;

        WindowManager.LayoutParams params = getWindow().getAttributes(); //获取对话框当前的参数值
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);

        initView();
        recordData();
    }

    private void initView() {
        scoreCardGrid = (GridView) findViewById(R.id.new_score_card);
        typeCardGrid = (GridView) findViewById(R.id.new_score_type_card);
        start1 = (ImageButton) findViewById(R.id.new_score_star1);
        start2 = (ImageButton) findViewById(R.id.new_score_star2);
        start3 = (ImageButton) findViewById(R.id.new_score_star3);
        start4 = (ImageButton) findViewById(R.id.new_score_star4);
        start5 = (ImageButton) findViewById(R.id.new_score_star5);
        scoreTotal = (TextView) findViewById(R.id.new_score_total);
        back = (ImageButton) findViewById(R.id.new_record_back);

        typeCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the card that is already selected does nothing.
                if (type == i) return;
                type = i;
                newScoreCardTypeAdapter.setSelectPosition(i);
                // scores, answers and types must each hold an entry for every type card, or this
                // lookup throws an index exception.
                newScoreCardAdapter.setData(types[type], scores.get(type), answers.get(type));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void initData(){

    }

    /**
     * Must run after initView, because it sets adapters on the grids found there.
     */
    private void recordData() {
        double total = 0, temp = 0;
        List<Double> temps = new ArrayList<>();
        for (List<Double> ss : scores) {
            for (Double d : ss) {
                // For example, scores [[2.0, -1.0, 3.0], [1.5]] gives per-type totals [5.0, 1.5]
                // and an overall total of 6.5, displayed as "6.5".
                if (d != -1) {
                    temp += d;
                }
            }
            temps.add(temp);
            total += temp;
            // temp is reset so each type's sum starts from zero.
            temp = 0;
        }

        // The first grid shows the type at index type, which is still 0 when the dialog is
        // created.
        newScoreCardAdapter = new NewScoreCardAdapter(context, scores.get(type), types[type], answers.get(type));
        newScoreCardTypeAdapter = new NewScoreCardTypeAdapter(context, typeNames, temps);
        scoreCardGrid.setAdapter(newScoreCardAdapter);
        typeCardGrid.setAdapter(newScoreCardTypeAdapter);

        scoreTotal.setText(String.valueOf(total));
    }

    @Override
    public void onClick(View v) {

    }

    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener) {
        this.onButtonClickedListener = onButtonClickedListener;
    }

}
