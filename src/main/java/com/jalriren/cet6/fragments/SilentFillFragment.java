/*
 * Shows one fill-in-the-blank sentence as a flow of word tags, where each token containing "___"
 * becomes an editable blank and every other token is plain text. Answers come from a popup
 * keyboard helper that also scores speech; a spoken score of 60 or more fills the selected blank
 * with the correct word and moves on. The SilentFill model holds the shared state (the answers
 * typed so far, the selected blank, and the submitted and right flags), and every rebind of the
 * adapter redraws from it. The sure button either grades the answers or resets them for a redo,
 * and each of these sends the CHECK_ANSWER broadcast.
 */
package com.jalriren.cet6.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.SSoundWordResultGson;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.PopupKeyboardUtil;
import com.jalriren.cet6.utils.SilentFill;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SilentFillFragment extends Fragment implements View.OnClickListener {
    private Button sure;
    private TagFlowLayout tagFlowLayout;
    private List<String> titles;
    private TagAdapter adapter;
    private SilentFill silentFill;
    private ImageView record;
    private RelativeLayout recordBg;
    private Animation rotate;
    private PopupKeyboardUtil popupKeyboardUtil;
    private int pagerPosition;
    /**
     * When set, the next adapter rebind gives focus to the blank at the model's selected position,
     * and that view then clears the flag.
     */
    private boolean isForce;
    private String mId;

    /**
     * Fields are set directly, not through arguments: the host makes its pages afresh rather than
     * have the system restore them. When silentFill is null, titles stays null and onCreateView
     * would fail on it.
     */
    public static SilentFillFragment getInstance(SilentFill silentFill,String mId, int pagerPosition) {
        SilentFillFragment sf = new SilentFillFragment();
        sf.silentFill = silentFill;
        sf.pagerPosition = pagerPosition;
        sf.mId = mId;
        if (silentFill != null){
            // Splits on single spaces, so "I ___ go" with pagerPosition 2 becomes ["3.", "I",
            // "___", "go"] once the number is prepended; (2 + 1) is added as ints before "." is
            // appended.
            sf.titles = new ArrayList<>(Arrays.asList(
                    silentFill.getTitle().split(" ")));
            sf.titles.add(0, String.valueOf(pagerPosition + 1 + "."));
        }
        return sf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.silent_fill_fragment, container, false);
        initView(view);
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // A single keyboard helper serves every blank on this page, so the listeners set in
        // getView act on the model's selected position rather than on the view that set them.
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), true);
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, final int position, final String o) {
                View tagView = LayoutInflater.from(getContext()).inflate(R.layout.silent_fill_fragment_tag, tagFlowLayout, false);
                final TextView tagName = (TextView) tagView.findViewById(R.id.silent_fill_fragment_tag_title);
                final EditText tagEd = (EditText) tagView.findViewById(R.id.silent_fill_fragment_tag_fill);
                final TextView tagSign = (TextView) tagView.findViewById(R.id.silent_fill_fragment_tag_sign);
                final TextView tagAnswer = (TextView) tagView.findViewById(R.id.silent_fill_fragment_tag_answer);
                // Blank tokens are indexed into answer and myAnswers through getFillPosition, so
                // both lists need one entry per blank.
                if (o.contains("___")) {
                    // Once submitted, the blank is read-only: a right sheet shows only the correct
                    // word, and a wrong one shows the user's entry in red beside the correct word.
                    if (silentFill.isSubmit()) {
                        if (silentFill.isRight()) {
                            tagEd.setVisibility(View.GONE);
                            tagSign.setVisibility(View.GONE);
                            tagAnswer.setVisibility(View.VISIBLE);
                            tagAnswer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        } else {
                            tagEd.setVisibility(View.VISIBLE);
                            tagEd.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            tagSign.setVisibility(View.VISIBLE);
                            tagAnswer.setVisibility(View.VISIBLE);
                            String myAnswer = silentFill.getMyAnswers().get(getFillPosition(position));
                            tagEd.setText(myAnswer);
                        }
                        tagAnswer.setText(silentFill.getAnswer().get(getFillPosition(position)));
                        tagEd.setEnabled(false);
                        tagSign.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                        tagAnswer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                    } else {
                        // Before submission the blank is editable and shows whatever the user has
                        // entered so far, so a rebind keeps partial input.
                        tagEd.setEnabled(true);
                        tagEd.setVisibility(View.VISIBLE);
                        tagSign.setVisibility(View.GONE);
                        tagAnswer.setVisibility(View.GONE);
                        tagEd.setText(silentFill.getMyAnswers().get(getFillPosition(position)));
                        tagEd.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                    tagName.setVisibility(View.GONE);
                    tagEd.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                    tagEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (!silentFill.isSubmit()) {
                                if (b) {
                                    // Records which blank is active before the keyboard attaches,
                                    // because inputHas and the speech result write to myAnswers at
                                    // this index.
                                    silentFill.setSelectPosition(getFillPosition(position));
                                    popupKeyboardUtil.attachTo((EditText) view, false);
                                    popupKeyboardUtil.showSoftKeyboard();
                                    // The correct answer is passed to the engine as its reference
                                    // text, together with the fixed string "en.word.score", so
                                    // speech is scored against the expected word.
                                    popupKeyboardUtil.setEngineString(silentFill.getAnswer().get(getFillPosition(position)),
                                            "en.word.score", silentFill.getAnswer().get(getFillPosition(position)));
                                } else {
                                    popupKeyboardUtil.hideSoftKeyboard();
                                }
                            }
                        }
                    });
                    popupKeyboardUtil.setInputOverListener(new PopupKeyboardUtil.InputFinishListener() {
                        @Override
                        public void inputHasOver(String all) {
                            // Finishing input moves to the first blank that is still empty; only
                            // when none is empty are the answers graded, the button relabelled and
                            // the result broadcast.
                            for (int i = 0; i < silentFill.getMyAnswers().size(); i++) {
                                if (TextUtils.isEmpty(silentFill.getMyAnswers().get(i))) {
                                    silentFill.setSelectPosition(i);
                                    isForce = true;
                                    notifyDataChanged();
                                    return;
                                }
                            }
                            popupKeyboardUtil.clearFocus();
                            initAnswers();
                            initSureBg();
                            notifyDataChanged();
                            sendCheckAnswerBroadcast();
                        }
                    });
                    popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                        @Override
                        public void onBegin() {
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.VISIBLE);
                                record.setAnimation(rotate);
                            }
                        }

                        @Override
                        public void onResult(String path) {
                            if (!silentFill.isSubmit() && !TextUtils.isEmpty(path)) {
                                // The engine result string is parsed as JSON into
                                // SSoundWordResultGson, and only its overall score is used here.
                                SSoundWordResultGson sSoundWordResultGson = new Gson().fromJson(path,
                                        new TypeToken<SSoundWordResultGson>() {
                                        }.getType());
                                // For example, with three blanks, blank 1 selected and a score of
                                // 72, myAnswers[1] takes answer[1], the selection moves to 2 and
                                // focus is forced there; a score of 59 changes nothing.
                                if (sSoundWordResultGson.result.overall >= 60) {
                                    silentFill.getMyAnswers().set(silentFill.getSelectPosition(), silentFill.getAnswer().get(silentFill.getSelectPosition()));
                                    // On the last blank there is nothing to advance to, so focus
                                    // is dropped instead.
                                    if (silentFill.getSelectPosition() == silentFill.getAnswer().size() - 1) {
                                        popupKeyboardUtil.clearFocus();
                                    } else {
                                        silentFill.setSelectPosition(silentFill.getSelectPosition() + 1);
                                        isForce = true;
                                    }
                                    notifyDataChanged();
                                }
                            }
                        }

                        @Override
                        public void onEnd(int workId, String path) {
                            if (!silentFill.isSubmit()) {
                                recordBg.setVisibility(View.GONE);
                                record.clearAnimation();
                            }
                        }
                    });
                    popupKeyboardUtil.setInputListener(new PopupKeyboardUtil.InputListener() {
                        @Override
                        public void inputHas(String all) {
                            // Each keystroke replaces the stored answer for the selected blank
                            // with the whole current text.
                            silentFill.getMyAnswers().set(silentFill.getSelectPosition(), all);
                        }
                    });
                    // Only the blank whose fill index matches the selection takes focus, and
                    // clearing the flag stops later rebinds from pulling focus back.
                    if (isForce && getFillPosition(position) == silentFill.getSelectPosition()) {
                        tagEd.requestFocus();
                        isForce = false;
                    }
                } else {
                    // Ordinary words show only their text, with no editor or answer views.
                    tagEd.setVisibility(View.GONE);
                    tagSign.setVisibility(View.GONE);
                    tagAnswer.setVisibility(View.GONE);
                    tagName.setVisibility(View.VISIBLE);
                    tagName.setText(o);
                }
                return tagView;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (titles.get(position).contains("___")) {
                }
                return false;
            }
        });
        // Sets the button label from the model, since a page rebuilt after submission has to offer
        // redo.
        initSureBg();
        // The speech engine is started once for each view creation, after the adapter and click
        // listener are in place.
        popupKeyboardUtil.initEngine();
        return view;
    }

    private void initView(View view) {
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.silent_fill_fragment_tag);
        sure = (Button) view.findViewById(R.id.silent_fill_fragment_tag_sure);
        recordBg = (RelativeLayout) view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = (ImageView) view.findViewById(R.id.sentence_fill_child_fragment_record);
        sure.setOnClickListener(this);
    }

    /**
     * For example, with titles ["3.", "I", "___", "go", "___"], position 2 gives 0, position 4
     * gives 1, and position 1 gives -1 because it is not a blank.
     */
    private int getFillPosition(int position) {
        int fillPosition = 0;
        /**
         * 计算填空的位置
         */
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).contains("___")) {
                if (position == i) {
                    return fillPosition;
                }
                fillPosition++;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        if (view == sure) {
            // On a submitted sheet the button means redo: the flags are reset, every answer is
            // emptied, selection goes back to the first blank, and focus is forced there.
            if (silentFill.isSubmit()){
                silentFill.setSubmit(!silentFill.isSubmit());
                silentFill.setRight(false);
                silentFill.setSelectPosition(0);
                for (int i = 0; i < silentFill.getMyAnswers().size(); i++) {
                    silentFill.getMyAnswers().set(i, "");
                }
                silentFill.setRedo(true);
                isForce = true;
                // Tells the user that answering again after a redo no longer adds points.
                Toast.makeText(getContext(), "重做之后将不再加分", Toast.LENGTH_SHORT).show();
            }else {
                // On an unsubmitted sheet the button grades the answers as they stand, empty
                // blanks included.
                initAnswers();
            }
            initSureBg();
            adapter.notifyDataChanged();
            sendCheckAnswerBroadcast();
        }
    }

    /**
     * The label follows the submitted flag, so it needs to be called again after anything that
     * changes that flag.
     */
    private void initSureBg() {
        if (silentFill.isSubmit()) {
            sure.setText(R.string.redo);
        } else {
            sure.setText(R.string.sure);
        }
    }

    /**
     * Compares each expected answer with the user's entry after trimming both, so extra spaces
     * don't count against the user; myAnswers needs at least as many entries as answer. An empty
     * answer list counts as right.
     */
    private void initAnswers() {
        boolean isSure = true;
        for (int i = 0; i < silentFill.getAnswer().size(); i++) {
            if (!silentFill.getAnswer().get(i).trim().equals(silentFill.getMyAnswers().get(i).trim())) {
                isSure = false;
                break;
            }
        }
        // The sheet is marked submitted whether or not it is right, which switches the tag views
        // to their read-only form.
        silentFill.setRight(isSure);
        silentFill.setSubmit(true);
    }
    public static final String CHECK_ANSWER = "com.jalriren.cet6.fragments.SilentFillFragment.CHECK_ANSWER";
    /**
     * Sends an implicit broadcast carrying only the action and no extras, so receivers must read
     * the result from shared state; the fragment needs to be attached for getContext to return a
     * context.
     */
    private void sendCheckAnswerBroadcast(){
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the page that becomes visible forces focus onto its selected blank.
        if (isVisibleToUser) {
            // 显示的时候做的操作
            isForce = true;
            // The adapter is null until onCreateView has run, and a submitted sheet has no blank
            // to focus, so neither case rebinds.
            if (adapter != null && !silentFill.isSubmit()) {
                adapter.notifyDataChanged();
            }
        }
    }
}
