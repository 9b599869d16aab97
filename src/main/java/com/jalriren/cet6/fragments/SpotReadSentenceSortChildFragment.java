/*
 * Runs one sentence-ordering exercise: tapping a word in the option flow layout appends it to the
 * user's answer row, which can then be reordered by drag, by the left and right buttons, or
 * shortened by double-tapping a word. The option list, the correct answers, the user's answers and
 * the chosen option indices all come from the SpotReadSentenceSortUtil given to getInstance. When
 * the correct answer has more than 12 words, the leading size-12 words are filled in and locked,
 * so only the last 12 remain for the user. Broadcasts addressed to this page's position and type
 * switch it between the submitted view and a fresh attempt. A row of four icons picks which lyric
 * text (new words, notes, English or translation) is shown.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MyItemTouchHelperCallback;
import com.jalriren.cet6.utils.SpaceItemDecoration2;
import com.jalriren.cet6.utils.SpotReadSentenceSortUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.FlowLayoutManager;
import com.jalriren.cet6.views.MyRecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives its data only through getInstance, which writes the fields directly, so the util must
 * be set before onCreateView runs.
 */
public class SpotReadSentenceSortChildFragment extends Fragment implements View.OnClickListener {

    private MyRecyclerView myRecyclerView;
    private SpotReadSentenceSortUtil spotReadSentenceSortUtil;
    private View answerView;
    private TagFlowLayout tagFlowLayout;
    private ImageView checkAnswerBg;
    private ImageView englishWord, notesWord, translateWord, newWord;
    private LinearLayout checkLrcBg;
    private RelativeLayout speechWordBg;
    private TextView lrcTv;
    /**
     * Selects the lyric text: 0 new words, 1 notes, 2 English, 3 translation; it starts on the
     * translation.
     */
    private int lrcType = 3;
    private LinearLayout report_error;
    private TagAdapter<String> adapter;
    /**
     * Page index and exercise type, matched against the extras of incoming broadcasts so that only
     * the addressed page reacts.
     */
    private int position, fragmentType;
    /**
     * Indices into the option list, in the same order as the user's answers, so index i here
     * belongs to the word at index i of myAnswers; double-tap removal depends on this alignment.
     */
    private List<Integer> selectOption;
    private LinearLayout cleanAnswer;
    /**
     * color1 holds the normal colours and color2 the same with red text, chosen per word by
     * setUserAnswerTv for right or wrong placement.
     */
    private int[] color1, color2;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Time of a pending first tap; 0 means none is pending, and the timer thread in OnClick resets
     * it after 200 ms.
     */
    private long firstClickTime = 0, secondClickTime = 0;
    private LinearLayout moveBg;
    private ImageView moveLeft, moveRight;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    private FlowAdapter flowAdapter;
    /**
     * Set when a second tap arrives in time, so the delayed single-tap message that follows is
     * ignored.
     */
    private boolean isDoubleClick;
    /**
     * Index of the highlighted answer word that the move buttons act on; it may equal the answer
     * count, and then no word is highlighted.
     */
    private int movePosition;
    /**
     * Time of the last ACTION_DOWN on any answer item, shared by all rows and used to tell a long
     * press-and-move from a quick tap.
     */
    private long startTime;

    /**
     * Handles the message posted 200 ms after a tap; msg.what carries the tapped position.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A double tap already removed the word, so the highlight is moved only for a plain
            // single tap.
            if (!isDoubleClick) {// 单击：选中被点击的项
                movePosition = msg.what;
                flowAdapter.notifyDataSetChanged();
            }
        }
    };
    private List<int[]> colors = new ArrayList<>();

    /**
     * Shows the user's answer words; the list it holds is the util's myAnswers, so changes made
     * elsewhere to that list appear after a notify.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> list;

        public FlowAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(View.inflate(getContext(), R.layout.sentence_sort_fragment_grid_adapter, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView textView = ((MyHolder) holder).text;
            FrameLayout bg = ((MyHolder) holder).bg;
            // After submit, a word is red when it differs from the correct word at the same index;
            // this assumes the answer row is no longer than the correct answer.
            if (spotReadSentenceSortUtil.isSubmit() && !list.get(position).equals(spotReadSentenceSortUtil.getAnswers().get(position))) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            // Words in the locked prefix get their own background and never take the highlight.
            // Example: with 15 correct words, positions 0 to 2 are locked and positions 3 and up
            // can be highlighted.
            if (spotReadSentenceSortUtil.getAnswers().size() > 12 && position < spotReadSentenceSortUtil.getAnswers().size() - 12) {
                bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
            } else if (movePosition == position) {
                bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s7fffaa_shape));
            } else {
                bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
            }

            textView.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored after submit and on locked prefix words; with 12 or fewer
                    // correct words nothing is locked.
                    if (!spotReadSentenceSortUtil.isSubmit()) {
                        if (spotReadSentenceSortUtil.getAnswers().size() <= 12 ||
                                (spotReadSentenceSortUtil.getAnswers().size() > 12 && position >= spotReadSentenceSortUtil.getAnswers().size() - 12)) {
                            OnClick(position);
                        }
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A move that comes more than 100 ms after the press starts a drag, while a
                    // quicker move is left alone; returning false lets the same touch still become
                    // a click.
                    switch (MotionEventCompat.getActionMasked(motionEvent)) {
                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 根据时间差判断
                            if (System.currentTimeMillis() - startTime > 100) {
                                if (!spotReadSentenceSortUtil.isSubmit()) {
                                    itemTouchHelper.startDrag(holder);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            startTime = 0;
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;
            private FrameLayout bg;

            public MyHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                bg = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }
    }

    /**
     * Fills the fields directly instead of using an arguments Bundle. With a null util,
     * selectOption stays null.
     */
    public static SpotReadSentenceSortChildFragment getInstance(int fragmentType, int position, SpotReadSentenceSortUtil spotReadSentenceSortUtil) {
        SpotReadSentenceSortChildFragment spotReadSentenceSortChildFragment = new SpotReadSentenceSortChildFragment();
        spotReadSentenceSortChildFragment.position = position;
        spotReadSentenceSortChildFragment.spotReadSentenceSortUtil = spotReadSentenceSortUtil;
        spotReadSentenceSortChildFragment.fragmentType = fragmentType;
        if (spotReadSentenceSortUtil != null) {
            spotReadSentenceSortChildFragment.selectOption = spotReadSentenceSortUtil.getSelectOption();
        }
        return spotReadSentenceSortChildFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_senetence_sort_child_fragment, container, false);
        // Colour sets must exist before setUserAnswerTv runs further down, because it reads them.
        color1 = new int[]{ContextCompat.getColor(getContext(), R.color.background),
                ContextCompat.getColor(getContext(), R.color.F4F4F4),
                ContextCompat.getColor(getContext(), R.color.text_gray5)};
        color2 = new int[]{ContextCompat.getColor(getContext(), R.color.background), ContextCompat.getColor(getContext(), R.color.F4F4F4), ContextCompat.getColor(getContext(), R.color.red)};
        // Registered here and removed in onDestroyView, so the receiver lives only as long as the
        // view.
        registerMyReceiver();
        initView(view);
        // Runs before the tag adapter is built, so the locked prefix words already count as
        // selected when the options are first drawn.
        initAnswer();
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(spotReadSentenceSortUtil.getOptions()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                FrameLayout bg = view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                TextView tv = view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                tv.setText(s);
                // Options already used are greyed out; those that belong to the locked prefix
                // (their index in selectOption is below answers.size() - 12) are hidden
                // completely. With 12 or fewer answers that limit is zero or less, so no used
                // option is hidden.
                if (selectOption.contains(position)) {
                    if (selectOption.indexOf(position) < spotReadSentenceSortUtil.getAnswers().size() - 12) {
                        bg.setVisibility(View.GONE);
                    } else {
                        bg.setVisibility(View.VISIBLE);
                    }
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.d9d9d9_shape));
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.d9d9d9));
                } else {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                return view;
            }

            @Override
            public boolean setSelected(int position, String t) {
                return false;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Each option can be used once: its index and word are appended together, which
                // keeps selectOption and myAnswers index-aligned, and the new last word becomes
                // the highlighted one.
                if (!spotReadSentenceSortUtil.isSubmit() && !selectOption.contains(position)) {
                    selectOption.add(position);
                    spotReadSentenceSortUtil.getMyAnswers().add(spotReadSentenceSortUtil.getOptions().get(position));
                    adapter.notifyDataChanged();
                    initMoveBg();
                    movePosition = spotReadSentenceSortUtil.getMyAnswers().size() - 1;
                    setUserAnswerTv();
                }
                return true;
            }
        });

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // Adds 3 dp between answer words, converted to pixels for the current screen density.
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
        myRecyclerView.setLayoutManager(flowLayoutManager);
        myRecyclerView.setAdapter(flowAdapter = new FlowAdapter(spotReadSentenceSortUtil.getMyAnswers()));
        // The drag callback gets the same answer list, adapter and selectOption, so dragging
        // reorders the lists this fragment reads; it also gets the correct answer count.
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback = new MyItemTouchHelperCallback(spotReadSentenceSortUtil.getMyAnswers(), flowAdapter, selectOption, getContext(), spotReadSentenceSortUtil.getAnswers().size()));
        itemTouchHelper.attachToRecyclerView(myRecyclerView);
        // Needs flowAdapter, which the line above creates, because it calls notifyDataSetChanged
        // on it.
        setUserAnswerTv();
        // Shows the right or wrong marker at once when the view is rebuilt for an exercise that is
        // already submitted.
        if (spotReadSentenceSortUtil.isSubmit()) {
            checkAnswer();
        }
        initLrcBg();
        initLrcType();
        return view;
    }

    private void initView(View view) {
        myRecyclerView = view.findViewById(R.id.sentence_sort_fragment_user_answer);
        answerView = view.findViewById(R.id.sentence_sort_fragment_user_answer_view);
        tagFlowLayout = view.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        checkAnswerBg = view.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        checkLrcBg = view.findViewById(R.id.sentence_sort_fragment_top_bg_below);
        englishWord = view.findViewById(R.id.sentence_sort_fragment_english_word);
        notesWord = view.findViewById(R.id.sentence_sort_fragment_notes_word);
        translateWord = view.findViewById(R.id.sentence_sort_fragment_translate_word);
        newWord = view.findViewById(R.id.sentence_sort_fragment_new_word);
        speechWordBg = view.findViewById(R.id.sentence_sore_fragment_speech_word);
        speechWordBg.setVisibility(View.GONE);
        lrcTv = view.findViewById(R.id.sentence_sore_fragment_lrc);
        report_error = view.findViewById(R.id.report_error);
        cleanAnswer = view.findViewById(R.id.sentence_sort_fragment_clean_user_answer);
        TextView sentenceId = view.findViewById(R.id.sentence_sore_fragment_sentence_id);
        // Sentence ID text comes straight from the util.
        sentenceId.setText(spotReadSentenceSortUtil.getSentenceId());
        lrcTv.setVisibility(View.VISIBLE);
        lrcTv.setText(spotReadSentenceSortUtil.getCnLrc());
        moveBg = view.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = view.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = view.findViewById(R.id.sentence_sort_fragment_move_right);

        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clearing empties both lists, then initAnswer puts the locked prefix back, so with more
        // than 12 correct words the prefix survives a clear.
        if (v == cleanAnswer) {
            if (!spotReadSentenceSortUtil.isSubmit()) {
                spotReadSentenceSortUtil.getMyAnswers().clear();
                selectOption.clear();
                initAnswer();
                adapter.notifyDataChanged();
                setUserAnswerTv();
            }
        } else if (v == newWord) {
            // Each icon sets its lyric type and redraws only when the type actually changes.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == englishWord) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (v == translateWord) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (v == report_error) {
            // The local lrcType hides the field of the same name; the field is left unchanged
            // here.
            String time = "[00:00.00]";
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            // The ID passed on drops its last four characters, so an ID shorter than four
            // characters would make substring throw; an ID of length 10 gives its first 6
            // characters.
            intent.putExtra("mId", spotReadSentenceSortUtil.getSentenceId().substring(0, spotReadSentenceSortUtil.getSentenceId().length() - 4));
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", time);
            intent.putExtra("screenType", 1);
            // Takes a screenshot of the window and saves it to the media store; when the insert
            // returns null, the editor is not opened.
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        } else if (v == moveLeft) {
            // Moves the highlighted word one place left and keeps it highlighted at its new index;
            // the full redraw waits 300 ms through a timer whose ticks do nothing.
            if (!spotReadSentenceSortUtil.isSubmit() && movePosition > 0) {
                int toPosition = movePosition - 1;
                myItemTouchHelperCallback.moveTo(movePosition, toPosition);
                movePosition = toPosition;
                new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        flowAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        } else if (v == moveRight) {
            // Moves the highlighted word one place right, but only when it is not already the last
            // word.
            if (!spotReadSentenceSortUtil.isSubmit() && movePosition < spotReadSentenceSortUtil.getMyAnswers().size() - 1) {
                int toPosition = movePosition + 1;
                myItemTouchHelperCallback.moveTo(movePosition, toPosition);
                movePosition = toPosition;
                new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        flowAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        }
    }

    private void initAnswer() {
        // Runs only on an empty answer with more than 12 correct words. It copies the first
        // size-12 correct words into myAnswers and, for each one, records the first option with
        // equal text that is not yet used, so repeated words map to different options. Example: 14
        // correct words put 2 in place, and movePosition becomes 2, past the last index, so no
        // word is highlighted.
        if (spotReadSentenceSortUtil.getMyAnswers().size() == 0 && spotReadSentenceSortUtil.getAnswers().size() > 12) {
            for (String i : spotReadSentenceSortUtil.getAnswers()) {
                if (spotReadSentenceSortUtil.getMyAnswers().size() >= spotReadSentenceSortUtil.getAnswers().size() - 12)
                    break;
                spotReadSentenceSortUtil.getMyAnswers().add(i);
                for (int j = 0; j < spotReadSentenceSortUtil.getOptions().size(); j++) {
                    if (i.equals(spotReadSentenceSortUtil.getOptions().get(j)) && !selectOption.contains(j)) {
                        selectOption.add(j);
                        break;
                    }
                }
            }
            movePosition = spotReadSentenceSortUtil.getMyAnswers().size();
        } else {
            // In every other case the highlight starts at the first word.
            movePosition = 0;
        }
    }

    private void initMoveBg() {
        // The move buttons appear only when the user has placed at least one word after the locked
        // prefix. With 12 or fewer correct words the limit is negative, so the non-zero check
        // alone decides.
        if (spotReadSentenceSortUtil.getMyAnswers().size() != 0 && spotReadSentenceSortUtil.getMyAnswers().size() > spotReadSentenceSortUtil.getAnswers().size() - 12) {
            moveBg.setVisibility(View.VISIBLE);
        } else {
            moveBg.setVisibility(View.GONE);
        }
    }

    /**
     * Tells a single tap from a double tap. A second tap within 200 ms of the first removes the
     * word. Otherwise a thread waits 200 ms, clears the pending tap, and posts the position to the
     * handler, which then highlights the word.
     */
    private void OnClick(final int position) {
        if (firstClickTime > 0) {//判断是否是“双击”，但不一定是“双击”事件。
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                firstClickTime = 0;
                isDoubleClick = true;
                // List.remove(int) removes by index here, so the option index at the same slot as
                // the word is dropped; this is what the index alignment of the two lists is needed
                // for.
                selectOption.remove(position);
                spotReadSentenceSortUtil.getMyAnswers().remove(position);
                // Keeps the highlight inside the shortened list; if the last word was removed it
                // moves to the new last word, or to -1 when the list is now empty.
                if (movePosition >= spotReadSentenceSortUtil.getMyAnswers().size()) {
                    movePosition = spotReadSentenceSortUtil.getMyAnswers().size() - 1;
                }
                adapter.notifyDataChanged();
                initMoveBg();
                setUserAnswerTv();
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);   //延时200毫秒
                    firstClickTime = 0;
                    Message message = new Message();
                    message.what = position;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void setUserAnswerTv() {
        // Rebuilds the per-word colour list each time, either correct or wrong per index after
        // submit, or normal for every word before it.
        colors.clear();
        flowAdapter.notifyDataSetChanged();
        if (spotReadSentenceSortUtil.isSubmit()) {
            for (int i = 0; i < spotReadSentenceSortUtil.getMyAnswers().size(); i++) {
                if (spotReadSentenceSortUtil.getMyAnswers().get(i).equals(spotReadSentenceSortUtil.getAnswers().get(i))) {
                    colors.add(color1);
                } else {
                    colors.add(color2);
                }
            }
        } else {
            String answer = "";
            for (String i : spotReadSentenceSortUtil.getMyAnswers()) {
                answer += i + " ";
                colors.add(color1);
            }
            // Each word adds a trailing space, so the string is empty only when no word has been
            // placed; the clear button and the answer area are then hidden.
            if (TextUtils.isEmpty(answer)) {
                cleanAnswer.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                cleanAnswer.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the true or false marker after submit and hides it before; isRight decides which one.
     */
    private void checkAnswer() {
        if (spotReadSentenceSortUtil.isSubmit()) {
            if (spotReadSentenceSortUtil.isRight()) {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions apply only when pagerPosition and fragmentType match this page; a
            // missing extra counts as 0.
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SpotReadSentenceSortFragment.SURE")) {
                int pPosition = intent.getIntExtra("pagerPosition", 0);
                int pFragmentType = intent.getIntExtra("fragmentType", 0);
                if (pPosition == position && pFragmentType == fragmentType) {
                    // On submit, the lyric switches to English and the result marker, the word
                    // colours and the lyric panel are refreshed.
                    lrcType = 2;
                    checkAnswer();
                    setUserAnswerTv();
                    initLrcType();
                    initLrcBg();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.SpotReadSentenceSortFragment.REDO")) {
                int pPosition = intent.getIntExtra("pagerPosition", 0);
                int pFragmentType = intent.getIntExtra("fragmentType", 0);
                if (pPosition == position && pFragmentType == fragmentType) {
                    // On redo, the lyric goes back to the translation and the locked prefix is
                    // rebuilt before the options are redrawn, so they show it as used.
                    lrcType = 3;
                    initAnswer();
                    adapter.notifyDataChanged();
                    checkAnswer();
                    setUserAnswerTv();
                    initLrcType();
                    initLrcBg();
                }
            }
        }
    };

    /**
     * Registered in onCreateView and removed in onDestroyView. Register and unregister must stay
     * paired, or the second call throws.
     */
    private void registerMyReceiver() {
        // Listens for both the submit and the redo action with a single filter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.fragments.SpotReadSentenceSortFragment.SURE");
        intentFilter.addAction("com.jalriren.cet6.fragments.SpotReadSentenceSortFragment.REDO");
        getContext().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    private void initLrcBg() {
        // The lyric text stays visible and the speech panel hidden; the lower lyric area appears
        // only after submit.
        lrcTv.setVisibility(View.VISIBLE);
        speechWordBg.setVisibility(View.GONE);
        if (spotReadSentenceSortUtil.isSubmit()) {
            checkLrcBg.setVisibility(View.VISIBLE);
        } else {
            checkLrcBg.setVisibility(View.GONE);
        }
    }

    private void initLrcType() {
        // All four icons are first reset to their inactive image, then only the one for the
        // current type is lit; any other lrcType value leaves all four inactive and shows empty
        // text.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        String lrcContent = "";
        switch (lrcType) {
            case 0://生词
                newWord.setImageResource(R.drawable.ci_sheng);
                lrcContent = spotReadSentenceSortUtil.getNewWordLrc();
                break;
            case 1://注释
                notesWord.setImageResource(R.drawable.ci_zhu);
                lrcContent = spotReadSentenceSortUtil.getNotesLrc();
                break;
            case 2://英文
                englishWord.setImageResource(R.drawable.ci_ying);
                lrcContent = spotReadSentenceSortUtil.getEnLrc();
                break;
            case 3://译文
                translateWord.setImageResource(R.drawable.ci_yi);
                lrcContent = spotReadSentenceSortUtil.getCnLrc();
                break;
        }
        // The chosen text goes through Utils.getSpanned before display.
        lrcTv.setText(Utils.getSpanned(lrcContent));
    }
}
