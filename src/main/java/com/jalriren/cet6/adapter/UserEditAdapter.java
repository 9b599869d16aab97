/*
 * Backs a list of editable lines, one row per LrcEditUtil, and writes typed text straight back
 * into that list so getEditLrcList returns the edited items. Each row shows a label built from the
 * id prefix and its 1-based index, zero-padded to four digits. The position field marks the
 * highlighted row; play and error taps report to the listener with a kind code and move the
 * highlight there. When type is 5, a per-row toggle recorded in the see set opens an HTML preview
 * of the line.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.LrcEditUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserEditAdapter extends BaseAdapter {

    private Context context;
    private List<LrcEditUtil> editLrcList;
    /**
     * Index of the highlighted row; set by the constructor, initData, initSelect and row taps.
     */
    private int position;
    /**
     * Display mode; only the value 5 enables the preview toggle in getView.
     */
    private int type;
    private UserEditOnPlayListener onPlayListener;
    private boolean showPlay;
    private String id;
    /**
     * Row indexes whose preview is open; toggled by the row's see button.
     */
    private Set<Integer> see = new HashSet<>();

    public UserEditAdapter(Context context, List<LrcEditUtil> editLrcList,
                           int position, UserEditOnPlayListener onPlayListener, boolean showPlay, int type, String id) {
        this.context = context;
        this.editLrcList = editLrcList;
        this.position = position;
        this.onPlayListener = onPlayListener;
        this.showPlay = showPlay;
        this.id = id;
        this.type = type;
    }

    @Override
    public int getCount() {
        return editLrcList != null ? editLrcList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return editLrcList != null ? editLrcList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each bind starts
        // from a fresh layout.
        View view = LayoutInflater.from(context).inflate(R.layout.user_edit_adapter, parent, false);
        final EditText editContent = (EditText) view.findViewById(R.id.edit_content);
        final RelativeLayout editSee = (RelativeLayout) view.findViewById(R.id.user_edit_see);
        final TextView lrcSee = (TextView) view.findViewById(R.id.lrc_see);
        LinearLayout editBg = (LinearLayout) view.findViewById(R.id.edit_bg);
        RelativeLayout play = (RelativeLayout) view.findViewById(R.id.user_edit_play);
        TextView errorNum = (TextView) view.findViewById(R.id.user_edit_error);
        RelativeLayout errorRl = (RelativeLayout) view.findViewById(R.id.user_edit_error_rl);
        TextView lrcIdTv = (TextView) view.findViewById(R.id.lrc_id);
        String content = editLrcList.get(position).getContent();
        // The text is set before the watcher is attached, so filling the row does not write back
        // into the list.
        editContent.setText(content);
        final int num = editLrcList.get(position).getNum();
        String lrcId;
        // Pads the 1-based index to four digits: position 41 gives 42, which takes the "00" branch
        // to give id + "0042", while position 999 gives 1000 with no padding.
        if (position + 1 > 999) {
            lrcId = id + (position + 1);
        } else if (position + 1 > 99) {
            lrcId = id + "0" + (position + 1);
        } else if (position + 1 > 9) {
            lrcId = id + "00" + (position + 1);
        } else {
            lrcId = id + "000" + (position + 1);
        }
        lrcIdTv.setText(lrcId);
        // The error label is filled only for a nonzero count, as "num/errorCount": 3 and 10 give
        // "3/10".
        if (num != 0)
            errorNum.setText(Integer.toString(num) + "/" + editLrcList.get(position).getErrorCount());
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the item's content in the shared list.
                editLrcList.get(position).setContent(s.toString());
            }
        });
        if (showPlay)
            play.setVisibility(View.VISIBLE);
        else
            play.setVisibility(View.GONE);
        editSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips this row's preview state, then rebinds all rows so the preview opens or
                // closes.
                if (see.contains(position)) see.remove(position);
                else see.add(position);
                notifyDataSetChanged();
            }
        });
        if (type == 5) {
            editSee.setVisibility(View.VISIBLE);
            if (see.contains(position)) {
                lrcSee.setVisibility(View.VISIBLE);
                // Builds the preview from the parsed content. "<>" becomes a line break and "[]"
                // is dropped. "##" is replaced before "#", so a doubled mark becomes a closing tag
                // and is not read as two openings: "#word##" gives "<u>word</u>". Line breaks then
                // become <br/> for HTML.
                String lrc = LrcParser.getTureTempLrc(content);
                if (lrc.contains("<>")) lrc = lrc.replace("<>", "\r\n");
                if (lrc.contains("[]")) lrc = lrc.replace("[]", "");
                if (lrc.contains("#") && lrc.contains("##")) lrc = lrc.replace("##", "</u>").replace("#", "<u>");
                if (lrc.contains("\r\n")) lrc = lrc.replace("\r\n", "<br/>");
                // API 24 and later take the flags overload of Html.fromHtml; older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    lrcSee.setText(Html.fromHtml(lrc, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    //noinspection deprecation
                    lrcSee.setText(Html.fromHtml(lrc));
                }
            } else lrcSee.setVisibility(View.GONE);
        } else {
            lrcSee.setVisibility(View.GONE);
            editSee.setVisibility(View.GONE);
        }

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kind 0 marks a play tap; the row also becomes the highlighted one.
                onPlayListener.onPlayListener(position, 0);
                UserEditAdapter.this.position = position;
                notifyDataSetChanged();
            }
        });
        errorRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kind 1 is reported only when the row has a nonzero error count.
                if (num != 0) {
                    onPlayListener.onPlayListener(position, 1);
                    UserEditAdapter.this.position = position;
                    notifyDataSetChanged();
                }
            }
        });
        if (UserEditAdapter.this.position == position) {
            editBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
        } else {
            editBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
        }
        return view;
    }

    /**
     * Replaces the list, the highlighted row and the mode in one refresh; the see set is kept, so
     * previews opened earlier stay open by index.
     */
    public void initData(List<LrcEditUtil> data, int position,int type) {
        this.editLrcList = data;
        this.position = position;
        this.type = type;
        notifyDataSetChanged();
    }

    public void initSelect(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    /**
     * Returns the list held by the adapter, including text typed into rows.
     */
    public List<LrcEditUtil> getEditLrcList() {
        return editLrcList;
    }

    public interface UserEditOnPlayListener {
        /**
         * position is the row index; type is 0 for play and 1 for the error area.
         */
        void onPlayListener(int position, int type);
    }

}
