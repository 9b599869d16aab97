/*
 * Shows a user's saved search records in a list, each row with a delete control. Deleting a row
 * removes it from the list, joins the remaining records with "!" and writes the result to the
 * "user_search" SharedPreferences file under the userId key. It then refreshes the list.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

    private ArrayList<String> records;

    private Context context;

    private String userId;

    public RecordAdapter(ArrayList<String> records,Context context,String userId){
        this.records = records;
        this.context = context;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // A null record list is shown as empty.
        return records == null ? 0:records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null:records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.record_item,parent,false);
            viewHolder.recordName = convertView.findViewById(R.id.record_item_name);
            viewHolder.deleteRecord = convertView.findViewById(R.id.record_item_delete);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind, because a recycled row's position changes. The
        // position captured here is the one at bind time.
        viewHolder.deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                records.remove(position);

                // Joins the remaining records with "!". For example, [a,b,c] after removing index
                // 1 gives "a!c". An empty list gives "", and a record that is itself empty adds no
                // separator before the next one.
                String result = "";
                for (String s :records){
                    if (TextUtils.isEmpty(result)){
                        result = s;
                    }else {
                        result = result+"!"+s;
                    }
                }

                // commit() writes synchronously, so the stored string matches the list before the
                // refresh.
                context.getSharedPreferences("user_search",Context.MODE_PRIVATE)
                        .edit()
                        .putString(userId, result).commit();

                notifyDataSetChanged();
            }
        });
        viewHolder.recordName.setText(records.get(position));
        return convertView;
    }

    public ArrayList<String> getRecords(){
        // Returns the field itself, so callers see the deletions made by the rows.
        return records;
    }

    public void initData(ArrayList<String> records){
        this.records = records;
        notifyDataSetChanged();
    }

    private static class ViewHolder{
        TextView recordName;
        RelativeLayout deleteRecord;
    }
}
