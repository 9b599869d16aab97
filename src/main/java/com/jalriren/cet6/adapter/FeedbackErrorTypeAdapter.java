/*
 * Lists feedback error types, each with a green or gray check icon, and lets any number of them be
 * checked. Checked rows are kept as positions in checkErrors, so getView redraws each row's icon
 * from that set. initCheck toggles one position, getIsCheck reads it, and initcheckErrors clears
 * them all. Each change calls notifyDataSetChanged so the list redraws.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.util.HashSet;
import java.util.Set;

public class FeedbackErrorTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Nine default labels, used unless the constructor receives a non-null array.
     */
    private String[] errors = new String[]{"拼写错误", "词性错误", "词义错误", "音标错误", "断句错误", "翻译错误", "多词", "漏词", "其他"};
    /**
     * Holds positions rather than labels, so a check follows the row index.
     */
    private Set<Integer> checkErrors = new HashSet<>();

    public FeedbackErrorTypeAdapter(Context context, String[] data) {
        this.context = context;
        if (data != null) {
            this.errors = data;
        }
    }

    @Override
    public int getCount() {
        return errors.length;
    }

    @Override
    public Object getItem(int position) {
        return errors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_error_typr_adapter, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.feedback_error_type_iv);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.feedback_error_type_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is set on every call, because a recycled row may carry another row's check
        // state.
        if (checkErrors.contains(position)) {
            viewHolder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.check_green));
        } else {
            viewHolder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.check_gray));
        }
        viewHolder.textView.setText(errors[position]);
        return convertView;
    }

    private class ViewHolder {
        private TextView textView;
        private ImageView imageView;
    }

    /**
     * Toggles one position. Tapping the same row twice leaves it unchecked.
     */
    public void initCheck(int position) {
        if (checkErrors.contains(position)) {
            checkErrors.remove(position);
        } else{
            checkErrors.add(position);
        }
        notifyDataSetChanged();
    }

    public boolean getIsCheck(int position) {
        return checkErrors.contains(position);
    }


    /**
     * Unchecks every row and redraws the list.
     */
    public void initcheckErrors() {
        if (checkErrors != null) {
            checkErrors.clear();
            notifyDataSetChanged();
        }
    }
}
