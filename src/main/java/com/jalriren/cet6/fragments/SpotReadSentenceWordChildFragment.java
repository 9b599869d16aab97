/*
 * Renders one fill-in-the-blank sentence held in a SpotReadSentenceWordUtil. The sentence tokens
 * appear in a TagFlowLayout, and tokens containing "___" are blanks; option groups appear in a
 * ListView and in a WordModelDialog. seleceTitlePosition marks the chosen blank. Picking an option
 * writes into getMyAnswers at that blank's rank among blanks, clears other blanks that hold a word
 * of the same group, and moves the selection on. SURE and REDO broadcasts, matched on pager
 * position and fragmentType, redraw the tokens and show or hide the result mark, the answer
 * letters and the text tabs chosen by lrcType. The receiver is registered only when a util is
 * present, and onDestroyView removes it under the same check.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.adapter.SpotReadSentenceWordChildFragmentListAdapter;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.OptionUtil;
import com.jalriren.cet6.utils.SpotReadSentenceWordUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.WordModelDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SpotReadSentenceWordChildFragment extends Fragment implements View.OnClickListener {
    private SpotReadSentenceWordUtil spotReadSentenceWordUtil;
    /**
     * position is the pager index compared with broadcast extras; seleceTitlePosition indexes
     * getTitles, not getMyAnswers; fragmentType picks how a list tap becomes an answer and is also
     * matched against broadcasts.
     */
    private int position, seleceTitlePosition, fragmentType;
    private ListView listView;
    private TagFlowLayout tagFlowLayout;
    private SpotReadSentenceWordChildFragmentListAdapter listAdapter;
    /**
     * Created on the first request for options and reused afterwards, with only its option list
     * swapped.
     */
    private WordModelDialog wordModelDialog;
    /**
     * Selected text tab: 0 shows the sentence tokens, 1 to 4 show English, new-word, notes and
     * Chinese text; REDO resets it to 0.
     */
    private int lrcType;
    private ImageView answerBg;
    private LinearLayout lrcBg, lrcError;
    private TextView answerTv, tiTv, enLrc, cnLrc, notesWordLrc, lrcTv, newWordLrc;
    /**
     * Kept so that answer changes and broadcasts can call notifyDataChanged and redraw every
     * token.
     */
    private TagAdapter tagAdapter;

    /**
     * Data is held in fields, not in arguments: the host activity makes its pages afresh rather
     * than have the system restore them. A null spotReadSentenceWordUtil shows an empty view.
     */
    public static SpotReadSentenceWordChildFragment getInstance(int fragmentType, int position,
                                                                SpotReadSentenceWordUtil spotReadSentenceWordUtil) {
        SpotReadSentenceWordChildFragment fragment = new SpotReadSentenceWordChildFragment();
        fragment.position = position;
        fragment.spotReadSentenceWordUtil = spotReadSentenceWordUtil;
        fragment.fragmentType = fragmentType;
        return fragment;
    }

    /**
     * Every page registers its own receiver for the same actions, so the pagerPosition and
     * fragmentType extras decide which single page reacts; missing extras default to 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SpotReadSentenceWordFragment.SURE")) {
                int pPosition = intent.getIntExtra("pagerPosition", 0);
                int pFragmentType = intent.getIntExtra("fragmentType", 0);
                if (pPosition == position && pFragmentType == fragmentType) {
                    listAdapter.notifyDataSetChanged();
                    tagAdapter.notifyDataChanged();
                    // After SURE the adapters redraw colors from the isSubmit and isRight state,
                    // and initAnswerBg shows the result views.
                    initAnswerBg();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SpotReadSentenceWordFragment.REDO")) {
                int pPosition = intent.getIntExtra("pagerPosition", 0);
                int pFragmentType = intent.getIntExtra("fragmentType", 0);
                if (pPosition == position && pFragmentType == fragmentType) {
                    // REDO puts the selection back on the first blank and the tab back on the
                    // sentence tokens before the redraw.
                    getTrueQuestionPosition();
                    lrcType = 0;
                    initLrcType();
                    tagAdapter.notifyDataChanged();
                    listAdapter.notifyDataSetChanged();
                    initAnswerBg();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_sentence_word_child_fragment, container, false);
        // With no util the bare layout is returned: no adapters, listeners or receiver, which
        // matches the null check in unregisterMyReceiver.
        if (spotReadSentenceWordUtil != null) {
            initView(view);
            // Registered per created view and unregistered in onDestroyView.
            registerMyReceiver();
            listAdapter = new SpotReadSentenceWordChildFragmentListAdapter(getContext(), fragmentType, spotReadSentenceWordUtil.getOptionUtils(),
                    spotReadSentenceWordUtil);
            listView.setAdapter(listAdapter);
            // Must run before the tag adapter is built so that the first drawing already
            // highlights the first blank.
            getTrueQuestionPosition();
            tagFlowLayout.setAdapter(tagAdapter = new TagAdapter<String>(spotReadSentenceWordUtil.getTitles()) {
                @Override
                public View getView(FlowLayout parent, int position1, String title) {
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.spot_read_sentence_word_fragment_grid_adapter, parent, false);
                    TextView titleTv = (TextView) convertView.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_title);
                    // Colors apply only to blanks after submission: all main color when the whole
                    // sentence is right; otherwise each blank is compared with its correct answer,
                    // ignoring spaces and case, and turns red on a mismatch. Before submission,
                    // and for plain words, the text is gray.
                    if (spotReadSentenceWordUtil.isSubmit() && title.contains("___")) {
                        if (spotReadSentenceWordUtil.isRight()) {
                            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else {
                            String myAsnwer = spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position1)).replace(" ", "").toLowerCase();
                            String answer = spotReadSentenceWordUtil.getAnswers().get(getAnswerPosition(position1)).replace(" ", "").toLowerCase();
                            if (myAsnwer.equals(answer)) {
                                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            } else {
                                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            }
                        }
                    } else {
                        titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                    }
                    // The selected blank gets the main-color frame; other blanks get a gray frame.
                    // An empty answer shows eight spaces so the blank keeps a tappable width;
                    // plain words show their own text.
                    if (position1 == seleceTitlePosition) {
                        titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                        if (TextUtils.isEmpty(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position1)))) {
                            titleTv.setText("        ");
                        } else {
                            titleTv.setText(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position1)));
                        }
                    } else {
                        if (title.contains("___")) {
                            titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                            if (TextUtils.isEmpty(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position1)))) {
                                titleTv.setText("        ");
                            } else {
                                titleTv.setText(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position1)));
                            }
                        } else {
                            titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                            titleTv.setText(title);
                        }
                    }
                    return convertView;
                }
            });
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Only blanks react, and only before submission; the tap always moves the
                    // selection, and notifyDataChanged below moves the highlight.
                    if (spotReadSentenceWordUtil.getTitles().get(position).contains("___")
                            && !spotReadSentenceWordUtil.isSubmit()) {
                        List<String> myAnswers = spotReadSentenceWordUtil.getMyAnswers();
                        seleceTitlePosition = position;
                        // With a single blank, a filled answer reopens the dialog on the group
                        // that holds it, by exact match.
                        if (myAnswers.size() == 1) {
                            if (!TextUtils.isEmpty(myAnswers.get(0))) {
                                List<OptionUtil> optionUtils = spotReadSentenceWordUtil.getOptionUtils();
                                for (int i = 0; i < optionUtils.size(); i++) {
                                    if (optionUtils.get(i).getOptions().contains(myAnswers.get(0))) {
                                        initOptionsDialog(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With several blanks, the dialog opens only when no blank is empty
                            // and each chosen word lies in the same option group as that blank's
                            // correct answer. Matching here ignores spaces and case.
                            if (!myAnswers.contains("")) {
                                List<OptionUtil> optionUtils = spotReadSentenceWordUtil.getOptionUtils();
                                List<String> answers = spotReadSentenceWordUtil.getAnswers();
                                boolean isRight = true;
                                // Example: answers went and apples, groups A [go, went, gone] and
                                // B [apple, apples], my answers gone and apple. Each chosen word
                                // shares a group with its correct answer, so isRight stays true;
                                // the dialog then opens on the group holding the selected blank's
                                // answer.
                                for (int j = 0; j < myAnswers.size(); j++) {
                                    for (int i = 0; i < optionUtils.size(); i++) {
                                        boolean isMyanswerContains = false, isAnswerContains = false;
                                        for (String s : optionUtils.get(i).getOptions()) {
                                            if (s.replace(" ", "").toLowerCase().equals(myAnswers.get(j).replace(" ", "").toLowerCase())) {
                                                isMyanswerContains = true;
                                            }
                                            if (s.replace(" ", "").toLowerCase().equals(answers.get(j).replace(" ", "").toLowerCase())) {
                                                isAnswerContains = true;
                                            }
                                        }
                                        if (isMyanswerContains && !isAnswerContains) {
                                            isRight = false;
                                            break;
                                        }
                                        if (!isRight) {
                                            break;
                                        }
                                    }
                                }
                                if (isRight) {
                                    for (int i = 0; i < optionUtils.size(); i++) {
                                        if (optionUtils.get(i).getOptions().contains(myAnswers.get(getAnswerPosition(seleceTitlePosition)))) {
                                            initOptionsDialog(i);
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                        tagAdapter.notifyDataChanged();
                    }
                    // Returning false leaves the click unconsumed by this listener.
                    return false;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!spotReadSentenceWordUtil.isSubmit()) {
                        String myAnswer = (String) listAdapter.getItem(i);
                        // For type 0 a list item reads like "word [...]", and only the part before
                        // "[" is stored; the item must contain "[".
                        if (fragmentType == 0) {
                            // keep only the word before its "[...]" part
                            myAnswer = myAnswer.substring(0, myAnswer.indexOf("[")).trim();
                        } else {
                            // For other types the tapped row index i is also the option-group
                            // index. When the group holds the correct answer for the selected
                            // blank (ignoring spaces and case), that answer is stored. Otherwise
                            // the loop ends on the last option. Example: [go, went, gone] with
                            // answer went stores went; with answer eat it stores gone.
                            String answer = spotReadSentenceWordUtil.getAnswers().get(getAnswerPosition(seleceTitlePosition));
                            List<String> options = spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions();
                            if (options.size() > 1) {
                                for (String s : options) {
                                    if (s.replace(" ", "").toLowerCase().equals(answer.replace(" ", "").toLowerCase())) {
                                        myAnswer = answer;
                                        break;
                                    }
                                    myAnswer = s;
                                }
                            } else {
                                myAnswer = myAnswer.substring(0, myAnswer.indexOf("[")).trim();
                            }
                        }
                        // Must run before the set below: the new word belongs to the group being
                        // cleared, so setting it first would wipe it straight away.
                        checkMyAnswerRepeat(myAnswer);
                        spotReadSentenceWordUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                        // The selection moves on so that the next tap fills the following blank.
                        setNexEmptyPosition();
                        tagAdapter.notifyDataChanged();
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
            // The row's extra button opens the full option group i in the dialog, but not after
            // submission.
            listAdapter.setOptionMoreItemClickListenser(new SpotReadSentenceWordChildFragmentListAdapter.OnOptionMoreItemClickListenser() {
                @Override
                public void onOptionMoreClick(int i) {
                    if (!spotReadSentenceWordUtil.isSubmit()) {
                        initOptionsDialog(i);
                    }
                }
            });
            initAnswerTv();
            initAnswerBg();
        }
        return view;
    }

    /**
     * The callback reads the group from its own position argument rather than from i, so the
     * single listener stays valid after setTypes swaps the list.
     */
    private void initOptionsDialog(int i) {
        if (wordModelDialog == null) {
            wordModelDialog = new WordModelDialog(getActivity(), spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions(), i);
            wordModelDialog.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener1() {
                @Override
                public void onTypeClick(int type, int position) {
                    // type indexes the option inside group position; the same clear, set and
                    // advance order as the list tap keeps one word per group.
                    String myAnswer = spotReadSentenceWordUtil.getOptionUtils().get(position).getOptions().get(type);
                    checkMyAnswerRepeat(myAnswer);
                    spotReadSentenceWordUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                    setNexEmptyPosition();
                    listAdapter.notifyDataSetChanged();
                    tagAdapter.notifyDataChanged();
                }
            });
        } else {
            wordModelDialog.setTypes(spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions(), i);
        }
        wordModelDialog.show();
    }

    private void initView(View view) {
        TextView sentenceIdTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_sentence_id);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid);
        listView = (ListView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_list);
        answerBg = (ImageView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer_bg);
        answerTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer);
        lrcBg = (LinearLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_top_bg_below);
        tiTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_ti);
        enLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_english_word);
        newWordLrc= (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_new_word);
        notesWordLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_notes_word);
        cnLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_translate_word);
        lrcTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_lrc);
        lrcError = (LinearLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_report_error);
        // Also read later by onClick, which cuts the last four characters for the error report.
        sentenceIdTv.setText(spotReadSentenceWordUtil.getSentenceId());
        tiTv.setOnClickListener(this);
        cnLrc.setOnClickListener(this);
        enLrc.setOnClickListener(this);
        notesWordLrc.setOnClickListener(this);
        newWordLrc.setOnClickListener(this);
        lrcError.setOnClickListener(this);
    }

    private void initAnswerTv() {
        // Builds one letter per correct answer: the index of the first group that holds the answer
        // as written or lowercased, as A to F. Answers in no group, or only in groups past the
        // sixth, add nothing. Example: went in group 0 and apples in group 1 give "AB".
        String answerSort = "";
        for (String s : spotReadSentenceWordUtil.getAnswers()) {
            for (int i = 0; i < spotReadSentenceWordUtil.getOptionUtils().size(); i++) {
                if (spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions().contains(s)
                        || spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions().contains(s.toLowerCase())) {
                    switch (i) {
                        case 0:
                            answerSort += "A";
                            break;
                        case 1:
                            answerSort += "B";
                            break;
                        case 2:
                            answerSort += "C";
                            break;
                        case 3:
                            answerSort += "D";
                            break;
                        case 4:
                            answerSort += "E";
                            break;
                        case 5:
                            answerSort += "F";
                            break;
                    }
                    break;
                }
            }
        }
        answerTv.setText(answerSort);
    }

    // maps a title index to the index of its blank among all blanks
    private int getAnswerPosition(int seleceTitlePosition) {
        // Counts the blanks before the given title index. Example: titles [I, ___, like, ___] map
        // index 3 to 1. A non-blank index returns the total blank count, so callers pass blank
        // indexes.
        int anserPosition = 0;
        for (int j = 0; j < spotReadSentenceWordUtil.getTitles().size(); j++) {
            if (spotReadSentenceWordUtil.getTitles().get(j).contains("___")) {
                if (j == seleceTitlePosition) {
                    return anserPosition;
                } else {
                    anserPosition++;
                }
            }
        }
        return anserPosition;
    }

    /**
     * Moves to the first blank to the right of the current one, filled or not; on the last blank
     * the selection stays put.
     */
    private void setNexEmptyPosition() {
        for (int j = 0; j < spotReadSentenceWordUtil.getTitles().size(); j++) {
            if (spotReadSentenceWordUtil.getTitles().get(j).contains("___")) {
                if (j > seleceTitlePosition) {
                    seleceTitlePosition = j;
                    return;
                }
            }
        }
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.SpotReadSentenceWordFragment.SURE");
        filter.addAction("com.jalriren.cet6.fragments.SpotReadSentenceWordFragment.REDO");
        // Registered on the host context, so the receiver stays active until unregisterMyReceiver
        // runs, even while the page is off screen.
        getContext().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        // Same condition as registration in onCreateView, so no unregister happens for a receiver
        // that was never added.
        if (spotReadSentenceWordUtil != null) {
            getContext().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    private void initAnswerBg() {
        // After submission initLrcType is rerun so the tab backgrounds and text match lrcType when
        // the panel becomes visible.
        if (spotReadSentenceWordUtil.isSubmit()) {
            answerBg.setVisibility(View.VISIBLE);
            if (spotReadSentenceWordUtil.isRight()) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            initLrcType();
            lrcBg.setVisibility(View.VISIBLE);
            answerTv.setVisibility(View.VISIBLE);
        } else {
            answerBg.setVisibility(View.GONE);
            lrcBg.setVisibility(View.GONE);
            answerTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the already selected tab does nothing; any other tab sets lrcType and redraws
        // the panel.
        if (view == tiTv) {
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (view == enLrc) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (view == newWordLrc) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (view == notesWordLrc) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (view == cnLrc) {
            if (lrcType != 4) {
                lrcType = 4;
                initLrcType();
            }
        } else if (view == lrcError) {
            // The local lrcType string shadows the field and is passed as an extra along with a
            // fixed time text and screenType 1.
            String times = "[00:00.00]";
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            // Drops the last four characters of the sentence id, so the id must be at least four
            // characters long.
            intent.putExtra("mId", spotReadSentenceWordUtil.getSentenceId().substring(0, spotReadSentenceWordUtil.getSentenceId().length() - 4));
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", times);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            // The screenshot is saved to the shared image store and its Uri passed as intent data.
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            // If the store returns no path, no editor is opened.
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void initLrcType() {
        String lrcContent = "";
        // All five tabs are first reset to gray so that only the one chosen below keeps the
        // main-color shape.
        enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        switch (lrcType) {
            // Tab 0 shows the tokens and leaves lrcContent empty, so lrcTv is cleared. A value
            // outside 0 to 4 leaves every tab gray and the token layout's visibility unchanged.
            case 0:
                tagFlowLayout.setVisibility(View.VISIBLE);
                tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 1:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceWordUtil.getEnLrc();
                enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 2:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceWordUtil.getNewWordLrc();
                newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 3:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceWordUtil.getNotesLrc();
                notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 4:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceWordUtil.getCnLrc();
                cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrcContent));
    }

    /**
     * Selects the first blank; with no blank the previous selection is kept.
     */
    private void getTrueQuestionPosition() {
        for (int i = 0; i < spotReadSentenceWordUtil.getTitles().size(); i++) {
            if (spotReadSentenceWordUtil.getTitles().get(i).contains("___")) {
                seleceTitlePosition = i;
                break;
            }
        }
    }

    // clears every chosen answer that belongs to the same option group as checkAanswer
    private void checkMyAnswerRepeat(String checkAanswer) {
        // When several groups hold the word, the last one wins because the loop does not stop.
        // With no match, options stays null and nothing is cleared. Words match as written or
        // lowercased.
        List<String> myAnswers = spotReadSentenceWordUtil.getMyAnswers();
        List<String> options = null;
        for (OptionUtil optionUtil : spotReadSentenceWordUtil.getOptionUtils()) {
            if (optionUtil.getOptions().contains(checkAanswer.toLowerCase())
                    || optionUtil.getOptions().contains(checkAanswer)) {
                options = optionUtil.getOptions();
            }
        }
        for (int i = 0; i < myAnswers.size(); i++) {
            String myAnswer = myAnswers.get(i);
            if (options != null && (options.contains(myAnswer.toLowerCase()) || options.contains(myAnswer))) {
                // An empty string is the unfilled state: the token view shows blank spaces and
                // onTagClick counts the blank as missing.
                myAnswers.set(i, "");
            }
        }
    }
}
