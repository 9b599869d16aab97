/*
 * Shows one sentence-cloze page: the sentence is a row of word tags, where blank tags (titles
 * containing "___") are filled by tapping options in a list below, and after submission each blank
 * is marked right or wrong and text tabs appear. All answer state lives in the shared
 * SpotReadSentenceClozeUtil, which keeps three parallel sets of answers, submit flags and selected
 * options. spotReadClozeSpeed picks which set each read and write uses. Tag clicks choose the
 * selected blank, while list clicks and the options dialog write an answer into it, and each
 * change is pushed to both adapters. Broadcasts from the parent exercise and a settings dialog
 * drive submission, redo and set switching, so the receiver is registered when the view is built
 * and removed in onDestroy.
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
import com.jalriren.cet6.adapter.SpotReadSentenceClozeChildFragmentListAdapter;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.OptionUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.WordModelDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Implements OnClickListener so the five text tabs and the error-report row share one onClick,
 * which dispatches by comparing the clicked view with the stored fields.
 */
public class SpotReadSentenceClozeChildFragment extends Fragment implements View.OnClickListener {

    private TagFlowLayout tagFlowLayout;
    private ListView listView;
    private TagAdapter tagAdapter;
    private WordModelDialog wordModelDialog;
    private ImageView answerBg;
    private LinearLayout lrcBg;
    /**
     * Index of the text tab shown after submission: 0 shows the sentence tags, and 1 to 4 show
     * English, new-word, notes and Chinese text; onClick only ever sets values in this range.
     */
    private int lrcType;
    private TextView tiTv, cnLrc, enLrc, newWordLrc, notesWordLrc, lrcTv;
    private LinearLayout lrcError;
    /**
     * Cached flags for the active answer set, refreshed by initAnswerBg; the options-dialog
     * trigger reads isSubmit from here, so it reflects the last initAnswerBg call rather than a
     * fresh util query.
     */
    private boolean isSubmit, isRight;

    private SpotReadSentenceClozeChildFragmentListAdapter listAdapter;
    /**
     * seleceTitlePosition is an index into getTitles() for the selected blank, not a blank number,
     * and getAnswerPosition converts it. position is this page's pager index, compared with the
     * pagerPosition extra of incoming broadcasts. spotReadClozeSpeed selects the answer set: 0
     * uses the util methods ending in 2, 1 uses the unsuffixed ones, and most branches send any
     * other value to those ending in 3.
     */
    private int seleceTitlePosition, position, spotReadClozeSpeed;

    private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
    /**
     * Compared with the fragmentType broadcast extra so that SURE and REDO reach only the matching
     * page of the matching exercise kind.
     */
    private int fragmentType;

    /**
     * Sets the fields directly on the new instance; if the util is null, onCreateView inflates the
     * layout but wires nothing and registers no receiver.
     */
    public static SpotReadSentenceClozeChildFragment getInstance(int fragmentType, int position, SpotReadSentenceClozeUtil spotReadSentenceClozeUtil) {
        SpotReadSentenceClozeChildFragment fragment = new SpotReadSentenceClozeChildFragment();
        fragment.position = position;
        fragment.spotReadSentenceClozeUtil = spotReadSentenceClozeUtil;
        fragment.fragmentType = fragmentType;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_sentence_word_child_fragment, container, false);
        // Everything below needs the util; the same null check guards unregisterMyReceiver, so the
        // receiver is unregistered only when it was registered.
        if (spotReadSentenceClozeUtil != null) {
            // The speed must be known before the adapters render or initAnswerBg runs, because
            // every branch below reads it.
            initSpotReadClozeSpeed();
            initView(view);
            registerMyReceiver();

            listAdapter = new SpotReadSentenceClozeChildFragmentListAdapter(getContext(), spotReadSentenceClozeUtil);
            listView.setAdapter(listAdapter);
            // Selects the first blank before the tag adapter is set, so the first render already
            // underlines it.
            getTrueQuestionPosition();

            tagFlowLayout.setAdapter(tagAdapter = new TagAdapter<String>(spotReadSentenceClozeUtil.getTitles()) {

                @Override
                public View getView(FlowLayout parent, int position, String title) {
                    View convertView = LayoutInflater.from(getContext()).inflate(R.layout.spot_read_sentence_word_fragment_grid_adapter, parent, false);
                    TextView titleTv = (TextView) convertView.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_title);
                    TextView answerView = (TextView) convertView.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_view);
                    TextView answerTv = (TextView) convertView.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_answer);

                    // These locals shadow the fields and are read fresh from the util's active set
                    // on every render.
                    boolean isSubmit;
                    boolean isRight;
                    String nowMyAnswer = "";
                    if (spotReadClozeSpeed == 0) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit2();
                        isRight = spotReadSentenceClozeUtil.isRight2();
                        // Only blank titles have a slot in the my-answers list, and
                        // getAnswerPosition turns the title index into that slot; e.g. titles [I,
                        // ___, go, ___] give slot 1 for title index 3.
                        if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                            nowMyAnswer = spotReadSentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(position));
                        }
                    } else if (spotReadClozeSpeed == 1) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit();
                        isRight = spotReadSentenceClozeUtil.isRight();
                        if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                            nowMyAnswer = spotReadSentenceClozeUtil.getMyAnswers().get(getAnswerPosition(position));
                        }
                    } else {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit3();
                        isRight = spotReadSentenceClozeUtil.isRight3();
                        if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                            nowMyAnswer = spotReadSentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(position));
                        }
                    }

                    // For a blank tag, the text shows the user's answer and the colour shows its
                    // state.
                    if (title.contains("___")) {
                        String answer = spotReadSentenceClozeUtil.getAnswers().get(getAnswerPosition(position));
                        if (isSubmit) {
                            // After submission, an unanswered blank shows a placeholder label
                            // instead of a gap.
                            if (TextUtils.isEmpty(nowMyAnswer)) {
                                nowMyAnswer = "未填写";
                            }

                            // When the whole set is right, every blank is drawn as correct without
                            // comparing each one.
                            if (isRight) {
                                answerView.setVisibility(View.GONE);
                                answerTv.setVisibility(View.GONE);
                                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            } else {
                                String myAsnwer;
                                if (spotReadClozeSpeed == 0) {
                                    myAsnwer = spotReadSentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(position));
                                } else if (spotReadClozeSpeed == 1) {
                                    myAsnwer = spotReadSentenceClozeUtil.getMyAnswers().get(getAnswerPosition(position));
                                } else {
                                    myAsnwer = spotReadSentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(position));
                                }

                                // Compares with spaces removed and case ignored, so "Look up"
                                // matches "lookup". A wrong blank turns red and shows the correct
                                // answer beside it. myAsnwer is read straight from the list, so an
                                // unanswered blank compares as the empty string, not as the
                                // placeholder.
                                if (myAsnwer.replace(" ", "").toLowerCase().equals(answer.replace(" ", "").toLowerCase())) {
                                    titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                                    answerView.setVisibility(View.GONE);
                                    answerTv.setVisibility(View.GONE);
                                } else {
                                    titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                    answerView.setVisibility(View.VISIBLE);
                                    answerTv.setVisibility(View.VISIBLE);
                                }

                                answerTv.setText(answer);
                            }
                        } else {
                            // Before submission the correct answer stays hidden.
                            answerView.setVisibility(View.GONE);
                            answerTv.setVisibility(View.GONE);
                            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FF));
                        }

                        // The selected blank gets the main-colour underline frame; all other
                        // blanks get the grey one.
                        if (position == seleceTitlePosition) {
                            titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                            answerTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                            answerView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                        } else {
                            titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                            answerTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                            answerView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                        }

                        // Eight spaces give an empty blank some width for its underline frame.
                        if (TextUtils.isEmpty(nowMyAnswer)) {
                            titleTv.setText("        ");
                        } else {
                            titleTv.setText(nowMyAnswer);
                        }
                    } else {
                        // Plain words are shown as grey text on a white frame and never take an
                        // answer.
                        titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                        titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                        answerView.setVisibility(View.GONE);
                        answerTv.setVisibility(View.GONE);
                        titleTv.setText(title);
                    }

                    return convertView;
                }
            });

            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Only blank tags can be selected, and taps on plain words are ignored. No
                    // submit check is made here, so selection still moves after submission.
                    if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                        seleceTitlePosition = position;
                        if (spotReadClozeSpeed == 0) {
                            spotReadSentenceClozeUtil.setSelectOption2(getAnswerPosition(seleceTitlePosition));
                        } else if (spotReadClozeSpeed == 1) {
                            spotReadSentenceClozeUtil.setSelectOption(getAnswerPosition(seleceTitlePosition));
                        } else {
                            spotReadSentenceClozeUtil.setSelectOption3(getAnswerPosition(seleceTitlePosition));
                        }

                        // Both adapters are refreshed so that the option list and the underline
                        // follow the newly selected blank.
                        listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                        tagAdapter.notifyDataChanged();
                    }
                    return false;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    boolean isSubmit;
                    if (spotReadClozeSpeed == 0) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit2();
                    } else if (spotReadClozeSpeed == 1) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit();
                    } else {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit3();
                    }

                    // Answers are locked once the active set is submitted.
                    if (!isSubmit) {
                        // The answer is stored in the current blank's slot before the selection
                        // moves on; swapping these steps would store it in the next blank instead.
                        String myAnswer = (String) listAdapter.getItem(i);
                        if (spotReadClozeSpeed == 0) {
                            spotReadSentenceClozeUtil.getMyAnswers2().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                        } else if (spotReadClozeSpeed == 1) {
                            spotReadSentenceClozeUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                        } else {
                            spotReadSentenceClozeUtil.getMyAnswers3().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                        }
                        // Moves to the next blank on the right. On the last blank the selection
                        // stays put, so a later pick overwrites that blank.
                        setNexEmptyPosition();
                        if (spotReadClozeSpeed == 0) {
                            spotReadSentenceClozeUtil.setSelectOption2(getAnswerPosition(seleceTitlePosition));
                        } else if (spotReadClozeSpeed == 1) {
                            spotReadSentenceClozeUtil.setSelectOption(getAnswerPosition(seleceTitlePosition));
                        } else {
                            spotReadSentenceClozeUtil.setSelectOption3(getAnswerPosition(seleceTitlePosition));
                        }

                        listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                        tagAdapter.notifyDataChanged();
                    }
                }
            });

            // The "more" control of a list row opens the options dialog, guarded by the cached
            // isSubmit field.
            listAdapter.setOptionMoreItemClickListenser(new SpotReadSentenceClozeChildFragmentListAdapter.OnOptionMoreItemClickListenser() {
                @Override
                public void onOptionMoreClick(int i) {
                    if (!isSubmit) {
                        initOptionsDialog(i);
                    }
                }
            });

            initAnswerBg();
        }
        return view;
    }

    /**
     * position here is the list row whose extra options are shown, not the pager position field.
     * Speed 2 reads from getOptions3, and any other speed reads from getOptions2.
     */
    private void initOptionsDialog(final int position) {
        final List<String> types;
        if (spotReadClozeSpeed == 2) {
            types = spotReadSentenceClozeUtil.getOptions3().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions();
        } else {
            types = spotReadSentenceClozeUtil.getOptions2().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions();
        }

        // The dialog is built once and then reused, and later calls only swap in its option list
        // and row. Its listener checks spotReadClozeSpeed at click time, not build time, so a
        // speed change from the settings broadcast still applies.
        if (wordModelDialog == null) {
            wordModelDialog = new WordModelDialog(getActivity(), types, position);
            wordModelDialog.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener1() {
                @Override
                public void onTypeClick(int type, int position) {
                    // type is the index of the chosen entry in that row's option list, and
                    // position (shadowing the method parameter) is the row the dialog reports. The
                    // pick goes into the selected blank's slot; unlike a list click, it does not
                    // advance to the next blank.
                    if (spotReadClozeSpeed == 2) {
                        if (!spotReadSentenceClozeUtil.isSubmit3()) {
                            String myAnswer = spotReadSentenceClozeUtil.getOptions3().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions().get(type);
                            spotReadSentenceClozeUtil.getMyAnswers3().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                            spotReadSentenceClozeUtil.setSelectOption3(getAnswerPosition(seleceTitlePosition));
                            listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                            tagAdapter.notifyDataChanged();
                        }
                    } else if (spotReadClozeSpeed == 1) {
                        if (!spotReadSentenceClozeUtil.isSubmit()) {
                            String myAnswer = spotReadSentenceClozeUtil.getOptions2().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions().get(type);
                            spotReadSentenceClozeUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                            spotReadSentenceClozeUtil.setSelectOption(getAnswerPosition(seleceTitlePosition));
                            listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                            tagAdapter.notifyDataChanged();
                        }
                    } else {
                        if (!spotReadSentenceClozeUtil.isSubmit2()) {
                            String myAnswer = spotReadSentenceClozeUtil.getOptions2().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions().get(type);
                            spotReadSentenceClozeUtil.getMyAnswers2().set(getAnswerPosition(seleceTitlePosition), myAnswer);
                            spotReadSentenceClozeUtil.setSelectOption2(getAnswerPosition(seleceTitlePosition));
                            listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                            tagAdapter.notifyDataChanged();
                        }
                    }
                }
            });
        } else {
            wordModelDialog.setTypes(types, position);
        }
        wordModelDialog.show();
    }


    private void initSpotReadClozeSpeed() {
        // Reads the stored speed setting; it is called when the view is built and again on the
        // settings broadcast.
        spotReadClozeSpeed = Utils.getSpotReadClozeSpeed(getContext());
    }

    private void initView(View view) {
        TextView sentenceIdTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_sentence_id);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid);
        listView = (ListView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_list);
        answerBg = (ImageView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer_bg);
        lrcBg = (LinearLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_top_bg_below);

        tiTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_ti);
        enLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_english_word);
        newWordLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_new_word);
        notesWordLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_notes_word);
        cnLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_translate_word);
        lrcTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_lrc);
        lrcError = (LinearLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_report_error);

        // The sentence id is the only text filled here; the panels are filled later by
        // initAnswerBg and initLrcType.
        sentenceIdTv.setText(spotReadSentenceClozeUtil.getSentenceId());

        // All five tabs and the error row route to this fragment's onClick.
        tiTv.setOnClickListener(this);
        cnLrc.setOnClickListener(this);
        enLrc.setOnClickListener(this);
        notesWordLrc.setOnClickListener(this);
        newWordLrc.setOnClickListener(this);
        lrcError.setOnClickListener(this);
    }

    // Maps a title index to the index of its blank among all blank titles
    private int getAnswerPosition(int seleceTitlePosition) {
        int anserPosition = 0;
        // Counts the blanks that come before the target. For a non-blank index nothing breaks the
        // loop, so it returns the total number of blanks.
        for (int j = 0; j < spotReadSentenceClozeUtil.getTitles().size(); j++) {
            if (spotReadSentenceClozeUtil.getTitles().get(j).contains("___")) {
                if (j == seleceTitlePosition) {
                    break;
                }
                anserPosition++;
            }
        }
        return anserPosition;
    }

    // Moves the selection to the next blank title after the current one
    private void setNexEmptyPosition() {
        // Scans from the start and takes the first blank with a greater index; if there is none,
        // the selection is left unchanged.
        for (int j = 0; j < spotReadSentenceClozeUtil.getTitles().size(); j++) {
            if (spotReadSentenceClozeUtil.getTitles().get(j).contains("___") && j > seleceTitlePosition) {
                seleceTitlePosition = j;
                break;
            }
        }
    }

    /**
     * Listens for submit (SURE) and redo (REDO) from the parent exercise and for a set change from
     * the settings dialog.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.SpotReadSentenceClozeFragment.SURE");
        filter.addAction("com.jalriren.cet6.fragments.SpotReadSentenceClozeFragment.REDO");
        filter.addAction("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");

        // Registered on the context rather than tied to the fragment, so it has to be removed
        // explicitly in onDestroy.
        getContext().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        if (spotReadSentenceClozeUtil != null) {
            getContext().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SURE redraws both adapters and shows the result mark and text tabs, but only on the
            // page whose pager position and type match the extras.
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SpotReadSentenceClozeFragment.SURE")) {
                int pPosition = intent.getIntExtra("pagerPosition", 0);
                int pFragmentType = intent.getIntExtra("fragmentType", 0);
                if (pPosition == position && pFragmentType == fragmentType) {
                    listAdapter.notifyDataSetChanged();

                    tagAdapter.notifyDataChanged();
                    initAnswerBg();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SpotReadSentenceClozeFragment.REDO")) {
                // REDO returns to the sentence tab, selects the first blank again and redraws;
                // initAnswerBg then hides the result views when the util reports the set as not
                // submitted.
                int pPosition = intent.getIntExtra("pagerPosition", 0);
                int pFragmentType = intent.getIntExtra("fragmentType", 0);
                if (pPosition == position && pFragmentType == fragmentType) {
                    lrcType = 0;
                    initLrcType();

                    getTrueQuestionPosition();
                    tagAdapter.notifyDataChanged();
                    listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                    initAnswerBg();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")) {
                // A set change applies to every page: it rereads the speed, reloads the list data
                // and redraws everything from the newly active set.
                initSpotReadClozeSpeed();

                listAdapter.initData();
                tagAdapter.notifyDataChanged();
                listAdapter.notifyDataSetChanged();
                initAnswerBg();
            }
        }
    };

    /**
     * Copies the active set's flags into the fields and shows the right-or-wrong mark and text
     * tabs only after submission. initLrcType runs on each such call, so the current tab's
     * highlight and text are redrawn.
     */
    private void initAnswerBg() {
        if (spotReadClozeSpeed == 0) {
            isSubmit = spotReadSentenceClozeUtil.isSubmit2();
            isRight = spotReadSentenceClozeUtil.isRight2();
        } else if (spotReadClozeSpeed == 1) {
            isSubmit = spotReadSentenceClozeUtil.isSubmit();
            isRight = spotReadSentenceClozeUtil.isRight();
        } else {
            isSubmit = spotReadSentenceClozeUtil.isSubmit3();
            isRight = spotReadSentenceClozeUtil.isRight3();
        }

        if (isSubmit) {
            answerBg.setVisibility(View.VISIBLE);
            if (isRight) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }

            initLrcType();
            lrcBg.setVisibility(View.VISIBLE);
        } else {
            answerBg.setVisibility(View.GONE);
            lrcBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the tab that is already active does nothing; otherwise the tab index changes and
        // the panel is redrawn.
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
            // The error report captures the window as a bitmap, saves it to the media store and
            // opens the image editor with it, passing a fixed start time and the lrc type label
            // for code 5.
            String times = "[00:00.00]";
            // This local shadows the lrcType field.
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            // mId drops the last four characters of the sentence id, which requires the id to be
            // at least four characters long.
            intent.putExtra("mId", spotReadSentenceClozeUtil.getSentenceId().substring(0, spotReadSentenceClozeUtil.getSentenceId().length() - 4));
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", times);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            // insertImage returns null when saving fails, and in that case the editor is not
            // opened.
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
        // Resets all five tabs to grey first, so only the chosen tab ends up highlighted.
        enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));

        switch (lrcType) {
            // Tab 0 shows the tag layout and leaves lrcContent empty, which clears the text view;
            // tabs 1 to 4 hide the tags and show their own text.
            case 0:
                tagFlowLayout.setVisibility(View.VISIBLE);
                tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 1:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceClozeUtil.getEnLrc();
                enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 2:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceClozeUtil.getNewWordLrc();
                newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 3:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceClozeUtil.getNotesLrc();
                notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 4:
                tagFlowLayout.setVisibility(View.GONE);
                lrcContent = spotReadSentenceClozeUtil.getCnLrc();
                cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
        }

        // The chosen content goes through Utils.getSpanned before it is displayed.
        lrcTv.setText(Utils.getSpanned(lrcContent));
    }

    /**
     * Selects the first blank title; if there are no blanks, the previous selection is kept.
     */
    private void getTrueQuestionPosition() {
        for (int i = 0; i < spotReadSentenceClozeUtil.getTitles().size(); i++) {
            if (spotReadSentenceClozeUtil.getTitles().get(i).contains("___")) {
                seleceTitlePosition = i;
                break;
            }
        }
    }
}
