/*
 * Shows a fixed array of score-type labels as tabs, highlighting the one whose index equals type.
 * setType stores the chosen index and redraws, so every visible row rechecks its highlight. type
 * starts at 0, so the first label is highlighted until setType is called.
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

public class MyScoreTypeAdapter extends BaseAdapter{
    private Context context;
    private String[] types;
    /**
     * Index of the highlighted label; a value outside the array's range highlights none of them.
     */
    private int type;
    public MyScoreTypeAdapter(Context context, String[] types){
        this.context=context;
        this.types=types;
    }
    @Override
    public int getCount() {
        // Reads types.length, so the array passed to the constructor must not be null.
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TypeHolderView holderView;
        if(convertView==null){
            holderView=new TypeHolderView();
            convertView= LayoutInflater.from(context).inflate(R.layout.my_score_type_adapter,parent,false);
            holderView.typeBg=convertView.findViewById(R.id.my_score_type_bg);
            holderView.typeName=convertView.findViewById(R.id.my_score_type_name);
            convertView.setTag(holderView);
        }else {
            holderView= (TypeHolderView) convertView.getTag();
        }
        // Both branches set the background and the text colour, so a recycled view never keeps the
        // highlight of another position.
        if(type==position){
            holderView.typeBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_type2));
            holderView.typeName.setTextColor(ContextCompat.getColor(context,R.color.S21B0FF));
        }else{
            holderView.typeBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_type1));
            holderView.typeName.setTextColor(ContextCompat.getColor(context,R.color.S5F6371));
        }
        holderView.typeName.setText(types[position]);
        return convertView;
    }
    class TypeHolderView{
        ImageView typeBg;
        TextView typeName;
    }

    /**
     * Calling this with the current index still redraws every row.
     */
    public void setType(int type) {
        this.type=type;
        this.notifyDataSetChanged();
    }
}
