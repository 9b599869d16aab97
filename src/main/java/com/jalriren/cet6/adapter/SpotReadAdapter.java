/*
 * Renders a list of text lines, one row per entry in enLrcBean, and turns taps on their words into
 * single-tap or double-tap callbacks. spotType picks each row's main text from one of four LrcBean
 * sources. Types 2 and 1 split that text on spaces into tappable tags in a TagFlowLayout, type 0
 * splits it on newlines into a nested ListView, and other types show plain text. expandType picks
 * a second line shown in blue. Taps go through OnClick, which uses a 200 ms window and the shared
 * fields clickParentPosition, clickChildPosition, firstClickTime and isDoubleClick to tell single
 * from double taps. The listener can then pass word data back through initTagData, which redraws
 * the tapped row with a phonetics and translation panel.
 */
package com.jalriren.cet6.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.utils.OnlineWordUtil;
import com.jalriren.cet6.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.List;

public class SpotReadAdapter extends BaseAdapter {
    private Context context;
    private LrcBean enLrcBean; //大字
    private LrcBean cnLrcBean; //翻译
    private LrcBean notesLrcBean; //笔记
    private LrcBean newWordLrcBean; //生词
    private MyHolder myHolder;
    /**
     * The default of -1 matches no case in the second switch in getView, so the second line gets
     * an empty string until initExpandType sets a type from 0 to 4.
     */
    private int expandType = -1; //扩展
    private int spotType = 1; //0：生词，1：笔记，2：大字，3：翻译，4：填空
    private int playPosition = -1; //播放进度
    /**
     * Used as an index into typefaceSizes, so it must be 0, 1 or 2; any other value throws when a
     * row is drawn.
     */
    private int typefaceSize; //字体大小0：小，1：中，2：大
    private int[] typefaceSizes = {12, 16, 20}; //字体大小
    /**
     * isError and isRead are indexed by row position and must hold at least getCount() entries; in
     * both colouring blocks, an error entry takes precedence over a read entry.
     */
    private List<Boolean> isError;
    private List<Boolean> isRead;
    private boolean isStudent;
    private String mId; //精读id
    /**
     * Row index of the last tapped word, or -1 when nothing is tapped; clickChildPosition is the
     * word index inside that row.
     */
    private int clickParentPosition = -1; //记录点击的位置
    private int clickChildPosition = -1;

    /**
     * Zero means no first tap is waiting for a possible second tap.
     */
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private OnlineWordUtil onlineWordUtil; //在线单词
    private boolean isDoubleClick;
    private OnSpotReadTagClick onSpotReadTagClick;
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter. Its
     * messages come from the delay thread in OnClick once the 200 ms window has passed, and they
     * are reported as single taps only if no double tap arrived in the meantime.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDoubleClick) {
                if (onSpotReadTagClick != null) {
                    // Single taps always reach the listener with child -1. Because this also
                    // clears the stored word index, the next tap on any word takes the reset
                    // branch in the click listeners, and no tag matches the blue double-tap check.
                    clickChildPosition = -1;
                    onSpotReadTagClick.onTagClick(clickParentPosition, clickChildPosition, isDoubleClick, (String) msg.obj);
                }
            }
        }
    };
    private boolean sentenceIdOpen; //句子编号

    /**
     * The four LrcBeans are read with the same row index i, so each one needs at least as many
     * items as enLrcBean, whose size sets the row count.
     */
    public SpotReadAdapter(Context context, LrcBean newWordLrcBean, LrcBean enLrcBean, LrcBean cnLrcBean, LrcBean notesLrcBean, int typefaceSize,
                           List<Boolean> isError, List<Boolean> isRead, String mId, boolean sentenceIdOpen, int playPosition) {
        this.context = context;
        this.newWordLrcBean = newWordLrcBean;
        this.enLrcBean = enLrcBean;
        this.cnLrcBean = cnLrcBean;
        this.notesLrcBean = notesLrcBean;
        this.typefaceSize = typefaceSize;
        this.isError = isError;
        this.isRead = isRead;
        this.isStudent = MusicApplication.isStudent;
        this.mId = mId;
        this.sentenceIdOpen = sentenceIdOpen;
        this.playPosition = playPosition;
    }

    @Override
    public int getCount() {
        return enLrcBean.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the line's time value, not its text.
        return enLrcBean.items.get(i).time;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // View holder pattern: a recycled row reuses the views found at inflation through its tag.
        // myHolder is a field, so it always points at the holder of the row bound most recently.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.spot_read_list_item, viewGroup, false);
            myHolder = new MyHolder();
            myHolder.tv1 = (TextView) view.findViewById(R.id.spot_read_list_item_tv1);
            myHolder.tv2 = (TextView) view.findViewById(R.id.spot_read_list_item_tv2);
            myHolder.bg = view.findViewById(R.id.spot_read_list_item_bg);
            myHolder.number = (TextView) view.findViewById(R.id.spot_read_list_item_number);
            myHolder.tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.spot_read_tag);
            myHolder.onlienWordBg = (LinearLayout) view.findViewById(R.id.spot_read_tag_word_bg);
            myHolder.onlineEn = (TextView) view.findViewById(R.id.spot_read_tag_word_en);
            myHolder.onlineAm = (TextView) view.findViewById(R.id.spot_read_tag_word_am);
            myHolder.onlineTranslate = (TextView) view.findViewById(R.id.spot_read_tag_word_translate);
            myHolder.tv1Bg = (LinearLayout) view.findViewById(R.id.spot_read_list_item_tv1_bg);
            myHolder.listView = (ListView) view.findViewById(R.id.spot_read_item_list);
            view.setTag(myHolder);
        } else {
            myHolder = (MyHolder) view.getTag();
        }
        // If spotType matches no case, tvString stays empty and the row's main areas are hidden
        // below.
        String tvString = "";
        switch (spotType) {
            case 0:
                tvString = newWordLrcBean.items.get(i).content;
                break;
            case 1:
                tvString = notesLrcBean.items.get(i).content;
                break;
            case 2:
                tvString = enLrcBean.items.get(i).content;
                break;
            case 3:
                tvString = cnLrcBean.items.get(i).content;
                break;
            case 4:
                // Type 4 shows the English line after passing it through Utils.getX.
                tvString = Utils.getX(enLrcBean.items.get(i).content);
                break;
        }
        //设置字体大小
        myHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);
        myHolder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);
        myHolder.tv1.setText(Utils.getSpanned(tvString));
        // An empty main text hides the background, text, tags and nested list. The second line and
        // the colours are still set after this block.
        if (TextUtils.isEmpty(tvString)) {
            myHolder.bg.setVisibility(View.GONE);
            myHolder.tv1.setVisibility(View.GONE);
            myHolder.tagFlowLayout.setVisibility(View.GONE);
            myHolder.listView.setVisibility(View.GONE);
        } else {
            //初始化flowlayout
            if (spotType == 2 || spotType == 1) {
                TagFlowLayout tagFlowLayout = myHolder.tagFlowLayout;
                // Splitting on a single space means two spaces in a row give an empty tag. For
                // example, "Hello world#" gives the tags "Hello" and "world#", which display as
                // "Hello " and "world".
                final TagAdapter tagAdapter = new TagAdapter<String>(Arrays.asList(tvString.split(" "))) {
                    @Override
                    public View getView(FlowLayout parent, int position, String o) {
                        View view = LayoutInflater.from(context).inflate(R.layout.spot_read_adapter_tag_item, myHolder.tagFlowLayout, false);
                        TextView tagString = (TextView) view.findViewById(R.id.spot_read_adapter_tag_tv);
                        tagString.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);
                        // Only the last tag of a row is drawn without a trailing space.
                        if (position == getCount() - 1) {
                            tagString.setText(o.replace("#", ""));
                        } else {
                            tagString.setText(o.replace("#", "") + " ");
                        }
                        // Colour order for each tag: red for an error row, else the read colour,
                        // else the default. The playing row then overrides that, and the
                        // double-tapped word overrides everything with blue.
                        if (isError.get(i)) {
                            tagString.setTextColor(ContextCompat.getColor(context, R.color.red));
                        } else if (isRead.get(i)) {
                            tagString.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        } else {
                            tagString.setTextColor(ContextCompat.getColor(context, R.color.A2));
                        }
                        if (playPosition == i) {
                            tagString.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }
                        if (isDoubleClick) {
                            if (i == clickParentPosition && position == clickChildPosition) {
                                tagString.setTextColor(ContextCompat.getColor(context, R.color.blue));
                            }
                        }
                        // The tag keeps the raw word with any '#', and that raw string is what
                        // OnClick and the listener receive.
                        view.setTag(o);
                        tagString.setTag(o);
                        return view;
                    }
                };
                tagFlowLayout.setAdapter(tagAdapter);
                myHolder.tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout flowLayout) {
                        // A tap on a different word than the last one clears the pending first
                        // tap. Quick taps on two different words therefore never count as a double
                        // tap.
                        if (clickParentPosition != i || clickChildPosition != position) {
                            clickChildPosition = position;
                            clickParentPosition = i;
                            firstClickTime = 0;
                            isDoubleClick = false;
                        }
                        OnClick((String) tagAdapter.getItem(position));
                        // Returning false leaves the event to TagFlowLayout's own handling.
                        return false;
                    }
                });
            } else if (spotType == 0) {
                //第一次点击事件给activity，第二次点击处理
                final SoptReadItemAdapter adapter = new SoptReadItemAdapter(tvString.split("\\\n"), context,
                        typefaceSizes[typefaceSize], i, clickChildPosition, clickParentPosition, isError, isRead, playPosition);
                myHolder.listView.setAdapter(adapter);
                // The nested ListView's height is set from its children by Utils after its adapter
                // is attached.
                Utils.setListViewHeightBasedOnChildren(myHolder.listView);
                myHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        if (clickParentPosition != i || clickChildPosition != position) {
                            clickChildPosition = position;
                            clickParentPosition = i;
                            firstClickTime = 0;
                            isDoubleClick = false;
                        }
                        OnClick((String) adapter.getItem(position));
                    }
                });
            }
            if (spotType == 2 || spotType == 1) {
                //flowlayout展示
                myHolder.tv1.setVisibility(View.GONE);
                myHolder.listView.setVisibility(View.GONE);
                myHolder.tagFlowLayout.setVisibility(View.VISIBLE);
                // The word panel appears only on the tapped row, only after a double tap, and only
                // once initTagData has supplied non-null data. It replaces the second line there.
                if (isDoubleClick) {
                    if (onlineWordUtil != null && i == clickParentPosition) {
                        myHolder.onlienWordBg.setVisibility(View.VISIBLE);
                        myHolder.tv2.setVisibility(View.GONE);
                        myHolder.onlineEn.setText(onlineWordUtil.getEn_phonogram());
                        myHolder.onlineAm.setText(onlineWordUtil.getAm_phonogram());
                        myHolder.onlineTranslate.setText(onlineWordUtil.getTranslate());
                    } else {
                        myHolder.onlienWordBg.setVisibility(View.GONE);
                        myHolder.tv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    myHolder.onlienWordBg.setVisibility(View.GONE);
                    myHolder.tv2.setVisibility(View.VISIBLE);
                }


            } else if (spotType == 0) {
                myHolder.tv1.setVisibility(View.GONE);
                myHolder.listView.setVisibility(View.VISIBLE);
                myHolder.tagFlowLayout.setVisibility(View.GONE);
                myHolder.onlienWordBg.setVisibility(View.GONE);
                myHolder.tv2.setVisibility(View.VISIBLE);
            } else {
                myHolder.tv1.setVisibility(View.VISIBLE);
                myHolder.tagFlowLayout.setVisibility(View.GONE);
                myHolder.onlienWordBg.setVisibility(View.GONE);
                myHolder.listView.setVisibility(View.GONE);
                myHolder.tv2.setVisibility(View.VISIBLE);
            }
            myHolder.bg.setVisibility(View.VISIBLE);
        }
        // The second line is chosen by expandType with the same mapping as spotType, and it is
        // always drawn in blue.
        String tv2String = "";
        switch (expandType) {
            case 0:
                tv2String = newWordLrcBean.items.get(i).content;
                break;
            case 1:
                tv2String = notesLrcBean.items.get(i).content;
                break;
            case 2:
                tv2String = enLrcBean.items.get(i).content;
                break;
            case 3:
                tv2String = cnLrcBean.items.get(i).content;
                break;
            case 4:
                tv2String = Utils.getX(enLrcBean.items.get(i).content);
                break;
        }
        myHolder.tv2.setTextColor(ContextCompat.getColor(context, R.color.blue));

        myHolder.tv2.setText(Utils.getSpanned(tv2String));
        if (isError.get(i)) {
            myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else if (isRead.get(i)) {
            myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        // The playing row gets a highlighted background and the playing colour for its main text.
        // When sentence numbers are on, the number is mId followed by Utils.getFourDigits(i + 1),
        // so row 0 uses 1.
        if (playPosition == i) {
            myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            if (sentenceIdOpen) {
                myHolder.number.setVisibility(View.VISIBLE);
                myHolder.number.setText(String.valueOf(mId + Utils.getFourDigits(i + 1)));
            }
            myHolder.tv1Bg.setBackground(ContextCompat.getDrawable(context, R.color.FFE56F));
        } else {
            myHolder.tv1Bg.setBackground(ContextCompat.getDrawable(context, R.color.F4F4F4));
            myHolder.number.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged.
     */
    public void initExpandType(int expandType) {
        this.expandType = expandType;
    }

    /**
     * Clears the tapped word so a highlight from the previous mode does not carry into the new
     * one. Does not refresh the list.
     */
    public void initSpotType(int spotType) {
        this.spotType = spotType;
        clickChildPosition = -1;
        clickParentPosition = -1;
    }

    /**
     * Replaces the colour lists and ends the double-tap state, so the word panel closes on the
     * next redraw. The caller must refresh the list.
     */
    public void initPlayPosition(int playPosition, List<Boolean> isError, List<Boolean> isRead) {
        this.playPosition = playPosition;
        this.isError = isError;
        this.isRead = isRead;
        this.isDoubleClick = false;
    }

    /**
     * Reads the saved size index from Utils and redraws every row.
     */
    public void initTypefaceSize() {
        this.typefaceSize = Utils.getSpotReadTypefaceSize(context);
        notifyDataSetChanged();
    }

    public void initSentenceIdOpen() {
        this.sentenceIdOpen = Utils.getSpotReadSentenceId(context);
        notifyDataSetChanged();
    }

    /**
     * For example, a tap at t=1000 sets firstClickTime to 1000 and starts the delay thread. A tap
     * on the same word at t=1150 is 150 ms later, under 200, so it is reported at once as a double
     * tap, and the thread's later message is dropped by the handler. If the second tap comes at
     * t=1250, the thread has already cleared firstClickTime at about t=1200, so the tap starts a
     * new first tap.
     */
    private void OnClick(final String word) {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                firstClickTime = 0;
                isDoubleClick = true;
                if (onSpotReadTagClick != null) {
                    onSpotReadTagClick.onTagClick(clickParentPosition, clickChildPosition, isDoubleClick, word);
                }
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        // Each first tap starts its own thread that sleeps through the double-tap window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // Clearing firstClickTime closes the window, so a later tap is treated as a
                    // new first tap.
                    firstClickTime = 0;
                    Message message = new Message();
                    message.obj = word;
                    handler.sendMessage(message);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Passing null ends the double-tap state, which hides the word panel and the blue highlight.
     * Non-null data is shown under the row at clickParentPosition on the next redraw.
     */
    public void initTagData(OnlineWordUtil onlineWordUtil) {
        if (onlineWordUtil == null) {
            isDoubleClick = false;
        }
        this.onlineWordUtil = onlineWordUtil;

        notifyDataSetChanged();
    }

    public void setOnSpotReadTagClick(OnSpotReadTagClick onSpotReadTagClick) {
        this.onSpotReadTagClick = onSpotReadTagClick;
    }

    /**
     * parent is the row index. child is the word index for a double tap and -1 for a single tap.
     * word is the raw tag or line text.
     */
    public interface OnSpotReadTagClick {
        void onTagClick(int parent, int child, boolean isDoubleClick, String word);
    }

    /**
     * Caches the views of one inflated row; it is stored as the row view's tag.
     */
    class MyHolder {
        TextView tv1, tv2, number;
        View bg;
        TagFlowLayout tagFlowLayout;
        ListView listView;
        LinearLayout onlienWordBg;
        TextView onlineEn, onlineAm, onlineTranslate;
        LinearLayout tv1Bg;
    }
}
