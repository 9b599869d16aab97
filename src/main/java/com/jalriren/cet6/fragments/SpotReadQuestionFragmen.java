/*
 * Shows one multiple-choice question page: a title, an "n/count" counter and a list of options
 * taken from QuestionUtils. The first tap on an option marks the shared QuestionUtils as submitted
 * and records the pick. If no score is stored yet for this page it saves a 1 or 0 under a
 * composite key, then recolours the options through the inner adapter. The redo button clears the
 * submitted flag and the pick in QuestionUtils and resets the colours, while any stored score
 * stays. Because this state lives in QuestionUtils, a recreated view redraws the submitted colours
 * from it.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.MyListView;

public class SpotReadQuestionFragmen extends Fragment implements View.OnClickListener{

    private TextView numberTv, title;
    private ImageButton redo;
    private QuestionUtils questionUtils;
    private SpotReadQuestionFragmenAdapter adapter;
    private MyListView listView;
    private int count;
    private int position;
    private String mId, pId, qId, lId, tId, cId;
    private int sType;

    /**
     * State is set straight on fields, not in arguments: the host makes its pages afresh rather
     * than have the system restore them.
     */
    public static SpotReadQuestionFragmen getInstance(QuestionUtils questionUtils, int position, int count, String mId, String  pId, String qId, String lId, int sType) {
        SpotReadQuestionFragmen fragmen = new SpotReadQuestionFragmen();
        fragmen.questionUtils = questionUtils;
        fragmen.count = count;
        fragmen.position = position;
        fragmen.mId = mId;
        fragmen.qId = qId;
        fragmen.pId = pId;
        fragmen.sType = sType;
        fragmen.lId = lId;
        // cId is the score record key: mId, pId, qId, lId, Utils.getThreeDigits of the position
        // and sType joined in that order, so each page of a question set has its own record.
        fragmen.tId = Utils.getThreeDigits(position);
        fragmen.cId = mId + pId + qId + lId + Utils.getThreeDigits(position) + sType;
        return fragmen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_question_fragment, container, false);
        initView(view);
        title.setText(questionUtils.getTitle());
        adapter = new SpotReadQuestionFragmenAdapter();
        listView.setAdapter(adapter);
        // position is zero-based, so the third of ten pages shows "3/10".
        numberTv.setText((position + 1) + "/" + count);
        // Runs only after the adapter exists because checkAnswer writes into it; if QuestionUtils
        // was already submitted, the options come back coloured.
        checkAnswer();
        return view;
    }


    private void initView(View view) {
        listView = (MyListView) view.findViewById(R.id.spot_read_question_fragment_list);
        numberTv = (TextView) view.findViewById(R.id.spot_read_question_fragment_number);
        redo = (ImageButton) view.findViewById(R.id.spot_read_question_fragment_redo);
        title = (TextView) view.findViewById(R.id.spot_read_question_fragment_title);
        redo.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the first tap counts; later taps do nothing until redo clears the flag.
                if (!questionUtils.isSubmit()) {
                    questionUtils.setSubmit(true);
                    questionUtils.setMyAnswer(i);
                    // Only the first entry of the answer list is graded, and it is lowercased so
                    // "B" and "b" both match.
                    String answer = questionUtils.getAnswer().get(0).toLowerCase();
                    ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
                    // An existing record for this cId is left as it is, so an attempt after redo
                    // never overwrites the first score.
                    if (scoreEntity == null) {
                        scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, position, 0.0);
                        int colorIndex = initAnswerPosition(answer);
                        if (colorIndex == i) {
                            scoreEntity.setScore(1);
                        } else {
                            scoreEntity.setScore(0);
                        }
                        ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
                    }
                    // checkAnswer now sees the submitted flag and passes the correct index and the
                    // pick to the adapter.
                    checkAnswer();
                }
            }
        });
    }

    private void checkAnswer() {
        if (questionUtils.isSubmit()) {
            String answer = questionUtils.getAnswer().get(0).toLowerCase();
            int myAnswerIndex = questionUtils.getMyAnswer();
            int colorIndex = initAnswerPosition(answer);
            adapter.initAnswerTextColor(colorIndex, myAnswerIndex);
        }
    }

    /**
     * Maps a letter answer to an option row, "a" to 0 through "d" to 3. Any other string gives -1,
     * which matches no row, so the pick is shown red and no row is marked correct.
     */
    private int initAnswerPosition(String answer) {
        int colorIndex = -1;
        switch (answer) {
            case "a":
                colorIndex = 0;
                break;
            case "b":
                colorIndex = 1;
                break;
            case "c":
                colorIndex = 2;
                break;
            case "d":
                colorIndex = 3;
                break;
        }
        return colorIndex;
    }



    @Override
    public void onClick(View view) {
        if (view == redo) {
            questionUtils.setSubmit(false);
            questionUtils.setMyAnswer(-1);
            // Setting both to -1 makes colorIndex equal myAnswerIndex while matching no row, so
            // every option is drawn in the plain A2 colour.
            adapter.initAnswerTextColor(-1, -1);
        }
    }

    /**
     * Lists the options and colours them from two indexes set through initAnswerTextColor; both
     * start at -1, the unanswered state.
     */
    private class SpotReadQuestionFragmenAdapter extends BaseAdapter{

        private int colorIndex = -1;
        private int myAnswerIndex = -1;

        @Override
        public int getCount() {
            return questionUtils.getOption().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.spot_read_question_fragment_adapter_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.optin = (TextView) view.findViewById(R.id.spot_read_question_fragment_list_option);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each row is labelled with the i-th entry of Utils.get26Letter() and "、" before the
            // option text.
            viewHolder.optin.setText(Utils.get26Letter()[i] + "、" + questionUtils.getOption().get(i));
            // Equal indexes mean the pick was right or nothing is picked, so only the correct row
            // gets title_bar_bg_color. Otherwise the pick is red and the correct row is still
            // highlighted. For example, with correct 2 and picked 0, row 0 is red, row 2 is
            // highlighted and rows 1 and 3 are A2.
            if (colorIndex == myAnswerIndex) {
                if (colorIndex == i) {
                    viewHolder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                } else {
                    viewHolder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
            } else {
                if (myAnswerIndex == i) {
                    viewHolder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    if (colorIndex == i) {
                        viewHolder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    } else {
                        viewHolder.optin.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                }
            }

            return view;
        }

        void initAnswerTextColor(int colorIndex, int myAnswerText) {
            this.colorIndex = colorIndex;
            this.myAnswerIndex = myAnswerText;
            // notifyDataSetChanged makes the list redraw its visible rows with the new colours.
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView optin;
        }

    }
}
