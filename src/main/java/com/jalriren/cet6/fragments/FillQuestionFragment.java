/*
 * Renders a fill-in-the-blank question as a flow of word tags in which each blank becomes an
 * editable field, and checks typed answers against the accepted answers once submitted.
 * getInstance sizes the typed-answer list to the answer count; onViewCreated splits the title into
 * words and blank markers and maps each marker's tag position to its answer index; the TagAdapter
 * then draws either an EditText or a marked result for each blank. Submit and reset flip the
 * question's submitted flag and redraw. After submission, clicking a filled blank plays the audio
 * span recorded for that answer through MusicUtil.
 */
package com.jalriren.cet6.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.FillQuestionAdapter;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FillQuestionFragment extends Fragment implements View.OnClickListener, FillQuestionAdapter.FillQuestionItemClick {
    private Button submit;
    private Button reset;
    private TagFlowLayout tagFlowLayout;
    /**
     * Title split into single words, each blank being the token "[]"; tag positions index into
     * this list.
     */
    private List<String> newTitleList;
    private QuestionUtils questionUtils;
    /**
     * Maps a tag position in newTitleList to the index of its blank in myAnswers and in the
     * question's answer list.
     */
    private HashMap<Integer, Integer> myAnswerMap;
    /**
     * What the user typed, one entry per expected answer, starting as empty strings.
     */
    private List<String> myAnswers;
    /**
     * Counter used only while numbering blanks in onViewCreated.
     */
    private int myAnswerPosition;
    private TagAdapter adapter;

    public static FillQuestionFragment getInstance(QuestionUtils questionUtils, int position) {
        FillQuestionFragment sf = new FillQuestionFragment();
        sf.questionUtils = questionUtils;
        // A new fragment's list is always null here, so this fills it with one empty string per
        // expected answer; with no question or no answer list it stays null.
        if (sf.myAnswers == null) {
            if (questionUtils != null) {
                if (questionUtils.getAnswer() != null) {
                    sf.myAnswers = new ArrayList<>();
                    for (String s : questionUtils.getAnswer()) {
                        sf.myAnswers.add("");
                    }
                }
            }
        }
        return sf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fill_question_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        if (questionUtils != null) {
            // "_" marks a blank; String.split drops trailing empty pieces but keeps a leading one,
            // which the loop below removes.
            String[] titleSplit = questionUtils.getTitle().split("_");
            List<String> titleList = new ArrayList<>(Arrays.asList(titleSplit));
            for (String s : titleSplit) {
                if (s.equals("")) {
                    titleList.remove(s);
                }
            }
            // Every piece but the last is followed by a blank, so n pieces get n-1 markers: "I _
            // go _ home" gives "I  []", " go  []" and " home".
            for (int i = 0; i < titleList.size() - 1; i++) {
                titleList.set(i, titleList.get(i) + " []");
            }
            // A title ending in "_" loses its trailing empty piece on split, so the last piece
            // gets a marker only when the marker count is still below the answer count; "a_b_"
            // gives pieces a, b and two answers, so both get a marker.
            // A title starting with "_" loses its leading empty piece, so the first piece gets a
            // marker before it.
            int leadingBlanks = 0;
            if (questionUtils.getTitle().startsWith("_") && !titleList.isEmpty()) {
                titleList.set(0, "[] " + titleList.get(0));
                leadingBlanks = 1;
            }
            if (titleList.size() - 1 + leadingBlanks < questionUtils.getAnswer().size()) {
                titleList.set(titleList.size() - 1, titleList.get(titleList.size() - 1) + " []");
            }

            // Splitting on spaces makes each word its own tag and "[]" its own token; double
            // spaces leave empty tokens that the next loop removes.
            newTitleList = new ArrayList<>();
            for (String s : titleList) {
                newTitleList.addAll(Arrays.asList(s.split(" ")));
            }
            // Iterates a copy because removing from the list being iterated would throw
            // ConcurrentModificationException.
            List<String> copyNewTitleList = new ArrayList<>(newTitleList);
            for (String s : copyNewTitleList) {
                if (s.equals("")) {
                    newTitleList.remove(s);
                }
            }
            myAnswerMap = new HashMap<>();
            // Blanks are numbered in title order: tokens I, [], go, [], home map positions 1 and 3
            // to answers 0 and 1.
            for (int i = 0; i < newTitleList.size(); i++) {
                if (newTitleList.get(i).equals("[]")) {
                    myAnswerMap.put(i, myAnswerPosition);
                    myAnswerPosition++;
                }
            }
            // From here on the map alone carries the blank order.
            myAnswerPosition = 0;
            tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(newTitleList) {
                @Override
                public View getView(FlowLayout parent, final int position, String o) {
                    View tagView = LayoutInflater.from(getContext()).inflate(R.layout.fill_question_fragment_tag_layout_item, tagFlowLayout, false);
                    final TextView tv = (TextView) tagView.findViewById(R.id.fill_question_fragment_tag_tv);
                    final TextView tvView = (TextView) tagView.findViewById(R.id.fill_question_fragment_tag_view);
                    final TextView tvAnswer = (TextView) tagView.findViewById(R.id.fill_question_fragment_tag_answer);
                    final EditText ed = (EditText) tagView.findViewById(R.id.fill_question_fragment_tag_ed);
                    if (o.equals("[]")) {
                        // Spaces are stripped from the typed answer and from each accepted answer
                        // before comparing, so "look up" matches "lookup".
                        String myAnswer = myAnswers.get(myAnswerMap.get(position)).replace(" ", "");
                        // Accepted answers for one blank are separated by "#"; a typed answer is
                        // right if it equals any of them.
                        String[] answers = questionUtils.getAnswer().get(myAnswerMap.get(position)).split("#");
                        tv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                        // After submission a filled blank turns into read-only text, while an
                        // empty blank stays editable.
                        if (questionUtils.isSubmit() && !TextUtils.isEmpty(myAnswer)) {
                            ed.setVisibility(View.GONE);
                            tv.setVisibility(View.VISIBLE);
                            boolean isTrue = false;
                            for (int i = 0; i < answers.length; i++) {
                                String answer = answers[i].replace(" ", "");
                                if (answer.equals(myAnswer)) {
                                    isTrue = true;
                                    break;
                                }
                            }
                            // Right answers show in the title-bar colour; wrong ones show in red
                            // beside the accepted answers, with "#" turned into "/", so "a#b"
                            // reads "a/b".
                            if (isTrue) {
                                tvView.setVisibility(View.GONE);
                                tvAnswer.setVisibility(View.GONE);
                                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                                tv.setText(myAnswers.get(myAnswerMap.get(position)) + " ");
                            } else {
                                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                tvView.setVisibility(View.VISIBLE);
                                tvAnswer.setVisibility(View.VISIBLE);
                                tv.setText(myAnswers.get(myAnswerMap.get(position)));
                                tvAnswer.setText(questionUtils.getAnswer().get(myAnswerMap.get(position)).replace("#", "/") + " ");
                            }
                        } else {
                            ed.setVisibility(View.VISIBLE);
                            tv.setVisibility(View.GONE);
                            tvView.setVisibility(View.GONE);
                            tvAnswer.setVisibility(View.GONE);
                            // This setText runs before the watcher is attached, so it does not
                            // write back; later edits store the whole field text, trailing space
                            // included, which the space-stripping comparison ignores.
                            ed.setText(myAnswers.get(myAnswerMap.get(position)) + " ");

                        }
                        ed.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Each edit writes the field's current text into this blank's
                                // answer slot.
                                myAnswers.set(myAnswerMap.get(position), s.toString());
                            }
                        });
                    } else {
                        // Ordinary words are shown as plain text with no underline frame.
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                        tv.setBackground(null);
                        ed.setVisibility(View.GONE);
                        tv.setVisibility(View.VISIBLE);
                        tvView.setVisibility(View.GONE);
                        tvAnswer.setVisibility(View.GONE);
                        tv.setText(o + " ");
                    }
                    return tagView;
                }

                @Override
                public boolean setSelected(int position, String s) {
                    // Tags never show as selected.
                    return false;
                }
            });
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Clicks only act on blanks after submission; an empty answer, or one with no
                    // recorded times, plays nothing.
                    if (newTitleList.get(position).equals("[]") && questionUtils.isSubmit()) {
                        int i = myAnswerMap.get(position);
                        if (TextUtils.isEmpty(myAnswers.get(i))) {
                            return true;
                        } else if (questionUtils.getTimes().get(i).size() > 0) {
                            onFillQuestionItemClick(i);
                        }
                    }
                    // Returning true consumes every tag click.
                    return true;
                }
            });
        }
    }


    private void initView(View view) {
        submit = (Button) view.findViewById(R.id.fill_question_fragment_submit);
        reset = (Button) view.findViewById(R.id.fill_question_fragment_reset);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.fill_question_fragment_tag_flow_layout);
        submit.setOnClickListener(this);
        reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submit) {
            // Any empty blank raises the toast once, but submission still goes ahead and the
            // redraw marks the filled blanks.
            for (int i = 0; i < myAnswers.size(); i++) {
                if (myAnswers.get(i).equals("")) {
                    Toast.makeText(getContext(), "还有空没填写", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            questionUtils.setSubmit(true);
            adapter.notifyDataChanged();
        } else if (v == reset) {
            // Clearing the flag and every answer returns all blanks to empty editable fields on
            // redraw.
            questionUtils.setSubmit(false);
            for (int i = 0; i < myAnswers.size(); i++) {
                myAnswers.set(i, "");
            }
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onFillQuestionItemClick(int i) {
        // The span starts at the first time entry for answer i; Utils.getLrcEndTime derives its
        // end from the lyric data and the last entry.
        int startTime = LrcParser.convertTime(questionUtils.getTimes().get(i).get(0));
        int endTime = Utils.getLrcEndTime(LrcPlayManager.getInstance().getLrcBean(),
                LrcParser.convertTime(questionUtils.getTimes().get(i).get(questionUtils.getTimes().get(i).size() - 1)));
        MusicUtil.setFillQuestionPlay(getContext(), startTime, endTime);
    }
}
