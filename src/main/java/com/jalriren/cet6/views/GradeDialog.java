/*
 * A full-screen dialog summarises a practice session's scores by question type and uploads them
 * when the user leaves. The constructors take parallel arrays indexed by type: names, pIds, qIds,
 * lIds and question counts. initData loads each type's ScoreEntity list from ScoreDaoHelper, sums
 * per-type and overall totals, and fills a type grid and a score-card grid. Tapping a type swaps
 * the card grid to that type's list, and the sort label opens SingleScoreActivity for the selected
 * type. The back button, the submit label and the hardware back key all call submitScore, which
 * posts every score and closes the dialog only after the server answers.
 */
package com.jalriren.cet6.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.SingleScoreActivity;
import com.jalriren.cet6.adapter.GradeCardAdapter;
import com.jalriren.cet6.adapter.NewScoreCardTypeAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.dao.ScoreEntityDao;
import com.jalriren.cet6.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GradeDialog extends Dialog implements View.OnClickListener {

    private ImageButton back, start1, start2, start3, start4, start5;
    private GridView typeCardGrid, scoreCardGrid;
    /**
     * type is the index of the selected question type and starts at 0; sType picks the layout and
     * is passed on as a filter to the score query.
     */
    private int type, sType;
    private TextView submit, scoreTotal, sort;
    private Context context;
    private String[] typeNames;
    private GradeCardAdapter gradeCardAdapter;
    private NewScoreCardTypeAdapter newScoreCardTypeAdapter;
    private OnButtonClickedListener onButtonClickedListener;
    private LoadingDialog dialog;
    private ScoreEntityDao scoreEntityDao;
    private String mId;
    private String[] pIds, qIds, lIds;
    /**
     * Per-type score sums, in the same order as typeNames; getScore reads them.
     */
    private List<Double> totals;
    /**
     * One list per type, loaded in initData; submitScore walks all of them.
     */
    private List<List<ScoreEntity>> lists;
    private int[] qSizes;

    // 所有题型共用同一个pId
    public GradeDialog(Context context, String[] typeNames, String mId,
                       String pId, String[] qIds, String[] lIds, int[] qSizes, int sType) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.typeNames = typeNames;
        this.mId = mId;
        this.pIds = new String[qIds.length];
        for (int i = 0; i < qIds.length; i++) {
            this.pIds[i] = pId;
        }
        this.qIds = qIds;
        this.lIds = lIds;
        this.qSizes = qSizes;
        this.sType = sType;

        scoreEntityDao = MusicApplication.instance.getDaoSession().getScoreEntityDao();
    }

    public GradeDialog(Context context, String[] typeNames, String mId,
                       String[] pIds, String[] qIds, String[] lIds, int[] qSizes, int sType) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.typeNames = typeNames;
        this.mId = mId;
        this.pIds = pIds;
        this.qIds = qIds;
        this.lIds = lIds;
        this.qSizes = qSizes;
        this.sType = sType;
        scoreEntityDao = MusicApplication.instance.getDaoSession().getScoreEntityDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With sType 0 the first layout is used; any other value gets the _hr layout.
        if (sType == 0) {
            setContentView(R.layout.new_score_dialog);
        } else {
            setContentView(R.layout.new_score_dialog_hr);
        }

        // Both layout steps run after setContentView, so the dialog fills the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Order matters here: the loading dialog must exist before any submit, and initView must
        // find the grids before initData sets their adapters.
        initLoadingDialog();
        initView();
        initData();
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
        submit = (TextView) findViewById(R.id.new_score_submit);
        sort = (TextView) findViewById(R.id.new_score_sort);

        typeCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the type that is already selected does nothing, so its cards are not
                // rebuilt.
                if (type != position) {
                    type = position;
                    newScoreCardTypeAdapter.setSelectPosition(position);
                    gradeCardAdapter.initData(qSizes[type], lists.get(type));
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScore(false);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitScore(false);
            }
        });

        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleScoreActivity.class);
                intent.putExtra("cId", mId);
                // The key joins pId, qId and lId with no separator; for example, "3", "12" and "7"
                // give "3127".
                intent.putExtra("type", pIds[type] + qIds[type] + lIds[type]);
                context.startActivity(intent);
            }
        });
    }

    /**
     * With isDestory true, neither the loading dialog nor this dialog is touched and only the
     * request is sent. With false, a spinner shows until the server answers.
     */
    public void submitScore(final boolean isDestory) {
        String data = "";
        if (!isDestory)

            dialog.show();
        for (List<ScoreEntity> scoreEntities : lists) {
            for (ScoreEntity scoreEntity : scoreEntities) {
                String cId = scoreEntity.getCId();
                // Each entry is the cId minus its last character, a dash, the score and a comma.
                // For example, cIds "101" and "205" with scores s1 and s2 give "10-s1,20-s2,". An
                // empty cId makes substring throw, and entries scored -1 are sent as well.
                data += cId.substring(0, cId.length() - 1) + "-" + scoreEntity.getScore() + ",";
            }
        }

        // When there are no entries at all, nothing is posted and the dialog just closes.
        if (TextUtils.isEmpty(data)) {
            if (!isDestory) {
                dialog.dismiss();
                dismiss();
            }
        } else {
            // Every entry ends with a comma, so this strips the final separator and the last
            // example becomes "10-s1,20-s2".
            if (data.lastIndexOf(",") == (data.length() - 1)) {
                data = data.substring(0, data.length() - 1);
            }

            OkHttpUtils.post()
                    .url("http://www.app-server.example/api_question/addresult")
                    .addParams("data", data)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure only the spinner is hidden, and the dialog stays open so
                            // the user can try to leave again.
                            if (!isDestory) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (!isDestory) {
                                dialog.dismiss();
                                // On any response, the dialog closes after the spinner is
                                // dismissed; the response body is not read.
                                dismiss();
                            }
                        }
                    });
        }
    }

    private void initData() {
        lists = new ArrayList<List<ScoreEntity>>();
        for (int i = 0; i < typeNames.length; i++) {
            // One query per type, using that type's pId, lId and qId together with mId and sType.
            List<ScoreEntity> scoreEntities = ScoreDaoHelper.getInstance(getContext()).getScoreEntitys(mId, pIds[i], lIds[i], qIds[i], sType);
            lists.add(scoreEntities);
        }

        totals = new ArrayList<Double>();
        double score = 0;
        double total = 0;
        for (List<ScoreEntity> scoreEntities1 : lists) {
            for (ScoreEntity answerCheckEntity : scoreEntities1) {
                // Entries scored -1 are left out of the sums. For example, scores 2, -1 and 3 give
                // a type total of 5.
                if (answerCheckEntity.getScore() != -1)
                    total = Utils.doubleSum(total, answerCheckEntity.getScore());
            }
            totals.add(total);
            score = Utils.doubleSum(score, total);
            // Resets the running sum so the next type starts from zero; score gathers the overall
            // total.
            total = 0;
        }
        newScoreCardTypeAdapter = new NewScoreCardTypeAdapter(context, typeNames, totals);
        typeCardGrid.setAdapter(newScoreCardTypeAdapter);
        // Shows the first type's cards, since type is still 0 at this point.
        gradeCardAdapter = new GradeCardAdapter(context, qSizes[type], lists.get(type));
        scoreCardGrid.setAdapter(gradeCardAdapter);
        // score is a double, so a total of 5 is shown as "5.0".
        scoreTotal.setText(String.valueOf(score));


    }


    @Override
    public void onClick(View v) {

    }

    public interface OnButtonClickedListener {
        void onButtonClick(int score);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener listener) {
        this.onButtonClickedListener = listener;
    }

    /**
     * A spinner that cannot be cancelled, shown while submitScore waits for the upload.
     */
    private void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean onKeyDown = false;
        switch (keyCode) {
            // The back key is not passed to super, so the dialog's default back handling is
            // skipped and submitScore decides when to close.
            case KeyEvent.KEYCODE_BACK:
                submitScore(false);
                break;
            default:
                onKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyDown;
    }

    /**
     * Returns 0 before initData has run or when position is past the end; position must not be
     * negative.
     */
    public double getScore(int position) {
        if (totals != null && position < totals.size()) {
            return totals.get(position);
        } else {
            return 0;
        }

    }
}
