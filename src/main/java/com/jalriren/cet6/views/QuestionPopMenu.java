/*
 * Pops up a list of the given menu labels in a popup that wraps its content, highlighting the
 * selected row and optionally adding a count to its label. A tap stores that row as the selection,
 * hands its index to the MenuCallBack, refreshes the list and dismisses the popup. Owners steer
 * the adapter through shared fields: initSeletePosition picks the highlighted row, initCount sets
 * the number shown beside it, and setvisibilityPosition hides one row's label. Passing any type
 * other than -1 to the second constructor switches the popup to an alternate background.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;

public class QuestionPopMenu extends PopupWindow {

    private Context context;
    private ListView listView;
    /**
     * The array length sets the row count, so it must not be null.
     */
    private String[] menus;

    private MenuAdapter adapter;
    private MenuCallBack menuCallBack;

    /**
     * Starts at 0, so the first row is highlighted until another is chosen.
     */
    private int selectPosition;
    /**
     * -1 means no type was given; the field initializer runs before the constructor body, so the
     * two-argument constructor keeps this value.
     */
    private int type = -1;
    /**
     * -1 matches no row, so every label is shown until setvisibilityPosition picks one.
     */
    private int visibilityPosition = -1;
    /**
     * 0 means no count is shown beside the selected label.
     */
    private int count;

    public QuestionPopMenu(Context context,String[] menus) {
        super(context);
        this.context = context;
        this.menus = menus;
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = LayoutInflater.from(context).inflate(R.layout.question_pop_menu, null, false);
        initView(view);
        this.setContentView(view);
    }

    public QuestionPopMenu(Context context, String[] menus,int type) {
        super(context);
        this.context = context;
        this.menus = menus;
        // type is assigned before initView runs, so the background check there sees it.
        this.type = type;
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = LayoutInflater.from(context).inflate(R.layout.question_pop_menu, null, false);
        initView(view);
        this.setContentView(view);
    }

    private void initView(View view) {
        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.question_pop_menu_bg);
        if(type != -1){
            relativeLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.position_menu_bg));
        }
        listView = (ListView)view.findViewById(R.id.question_pop_menu_list);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                selectPosition = position;
                if(menuCallBack != null){
                    menuCallBack.sureListener(position);
                }
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    public void setMenuCallBack(MenuCallBack menuCallBack){
        this.menuCallBack = menuCallBack;
    }

    public void initSeletePosition(int position){
        selectPosition = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * This does not refresh the list, so the hidden label changes only when the adapter next
     * redraws, for instance after initSeletePosition or initCount.
     */
    public void setvisibilityPosition(int position){
        visibilityPosition = position;
    }

    public void initCount(int count){
        this.count = count;
        adapter.notifyDataSetChanged();
    }

    public interface MenuCallBack{
        void sureListener(int position);
    }

    class MenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return menus.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; rows are addressed only by index.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolderView holderView;
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.question_pop_menu_item,parent,false);
                holderView = new MenuHolderView();
                holderView.name = (TextView) convertView.findViewById(R.id.question_pop_menu_item_name);
                convertView.setTag(holderView);
            }else {
                holderView = (MenuHolderView)convertView.getTag();
            }

            if(visibilityPosition == position){
                // Only the label view is set to GONE; the row view returned to the list is left as
                // it is.
                holderView.name.setVisibility(View.GONE);
            } else {
                holderView.name.setVisibility(View.VISIBLE);
            }

            if(selectPosition == position){
                holderView.name.setTextColor(ContextCompat.getColor(context , R.color.S21B0FF));
                // Example: the label Listening with count 5 reads Listening (5); with count 0 only
                // the label is shown.
                if(count != 0){
                    holderView.name.setText(String.valueOf(menus[position] + " (" + count + ")"));
                }else {
                    holderView.name.setText(String.valueOf(menus[position]));
                }
            } else {
                holderView.name.setTextColor(ContextCompat.getColor(context , R.color.S5F6371));
                // Unselected rows always show the bare label, so the count moves with the
                // selection.
                holderView.name.setText(menus[position]);
            }
            return convertView;
        }

        class MenuHolderView{
            TextView name;
        }

    }


}
