/*
 * Shows a list of words, each with its name, phonetic text and translation, a delete button and a
 * speaker icon. One row is highlighted as selected, and at most one row's speaker animation runs.
 * The owner chooses both rows through initSelectPosition and setStartAnimPosition, and each of
 * these calls redraws the whole list. Delete taps are passed on by position to a listener
 * registered with setOnWordDeleteOnClickListener, which is left to remove the word itself.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllReadFragmentAdapter extends BaseAdapter {

    private List<WordUtil> wordUtils;//单词的集合
    private Context context;
    private int selectPosition;//点击选中的位置
    /**
     * -1 matches no row, so no speaker animates until a position is set.
     */
    private int startAnimPosition = -1;
    private InterfaceUtils.WordDeleteOnClickListener wordDeleteOnClickListener;

    public HorizontalScreenOverAllReadFragmentAdapter(List<WordUtil> wordUtils, Context context, int selectPosition) {
        this.wordUtils = wordUtils;
        this.context = context;
        this.selectPosition = selectPosition;

    }

    @Override
    public int getCount() {
        return wordUtils != null ? wordUtils.size() : 0;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.horizontal_screen_overall_read_fragment_adapter, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.wordName = (TextView) view.findViewById(R.id.word_name);
            viewHolder.wordApi = (TextView) view.findViewById(R.id.word_api);
            viewHolder.wordTranslate = (TextView) view.findViewById(R.id.word_translate);
            viewHolder.wordDelete = (ImageButton) view.findViewById(R.id.word_delete);
            viewHolder.bg = (ImageView) view.findViewById(R.id.horizontal_screen_overall_read_fragment_adapter_bg);
            viewHolder.horn = (ImageButton) view.findViewById(R.id.word_horn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        /**判断当前位置是否被选中*/
        if (selectPosition == i) {
            viewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.horizontal_screen_read_gragment_adapter_bg_true));
        } else {
            viewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.horizontal_screen_read_gragment_adapter_bg_default));
        }

        /**填充数据*/

        viewHolder.wordName.setText(wordUtils.get(i).getWordName());
        viewHolder.wordTranslate.setText(wordUtils.get(i).getWordTranslate());
        viewHolder.wordApi.setText(wordUtils.get(i).getWordPhonogram());


        // Listeners are attached on each bind, not only at inflation, so they capture the current
        // position i of a reused view.
        viewHolder.wordName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "11", Toast.LENGTH_SHORT).show();

            }
        });

        viewHolder.wordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is registered are ignored.
                if (wordDeleteOnClickListener != null) {
                    wordDeleteOnClickListener.onDeleteClick(i);
                }
            }
        });


        // The speaker button's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.horn.getBackground();
        // Start is called again on each bind of the animating row.
        if (startAnimPosition == i) {
            animationDrawable.start();
        } else {
            // A reused view may still be running the animation of an earlier row. Stopping it and
            // swapping in a fresh anim_horn drawable returns the icon to its resting look. A
            // drawable that is not running is left as it is.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                viewHolder.horn.setBackground(null);
                viewHolder.horn.setBackground(ContextCompat.getDrawable(context, R.drawable.anim_horn));
            }
        }

        return view;
    }

    class ViewHolder {
        private TextView wordName;//单词的名字
        private TextView wordApi;//单词的音标
        private TextView wordTranslate;//单词的翻译
        private ImageButton wordDelete;//删除单词的按钮
        private ImageView bg;//背景
        private ImageButton horn;//喇叭

    }

    /**
     * 初始化传递当前的位置，从而调整背景的颜色
     *
     * @param selectPosition 当前选中的位置
     */
    public void initSelectPosition(int selectPosition) {
        // A position outside the list leaves every row unhighlighted.
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    /**
     * 删除事件
     *
     * @param wordDeleteOnClickListener 删除接口
     */
    public void setOnWordDeleteOnClickListener(InterfaceUtils.WordDeleteOnClickListener wordDeleteOnClickListener) {
        this.wordDeleteOnClickListener = wordDeleteOnClickListener;
    }

    public void setStartAnimPosition(int startAnimPosition) {
        // Passing -1 stops the animation: the rebind stops the drawable on each visible row that
        // is running it.
        this.startAnimPosition = startAnimPosition;
        notifyDataSetChanged();
    }
}
