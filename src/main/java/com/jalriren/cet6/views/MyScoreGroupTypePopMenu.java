/*
 * Pops up a list of score groups and reports the tapped group through MenuCallBack. initData
 * places the caller's groups between a fixed "全部" entry with gid "-1" and a trailing "加载更多" entry
 * with gid "-2", then refreshes the adapter, which renders the names from that list. The adapter
 * uses selectPosition for highlighting, and the click handler updates it. It starts at 0, which is
 * the "全部" entry. Tapping a normal row moves the selection and dismisses the popup, while tapping
 * the last row only fires the callback and leaves the menu open.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Color;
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
import com.jalriren.cet6.utils.GroupUtil;

import java.util.ArrayList;
import java.util.List;

/*
*   我的成绩分组类型
* */

public class MyScoreGroupTypePopMenu extends PopupWindow {

    /**
     * Index of the highlighted row in groupUtils; only rows other than the last one are ever
     * stored here.
     */
    private int selectPosition;
    private MenuCallBack menuCallBack;
    private ListView listView;
    class GroupTypePopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupUtils == null ? 0 : groupUtils.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the group's gid string rather than the GroupUtil object.
            return groupUtils == null ? null : groupUtils.get(i).getGid();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuHolderView holderView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.question_pop_menu_item, viewGroup, false);
                holderView = new MenuHolderView();
                holderView.name = (TextView) view.findViewById(R.id.question_pop_menu_item_name);
                view.setTag(holderView);
            } else {
                holderView = (MenuHolderView) view.getTag();
            }
            // The selected row gets S21B0FF and the others get S5F6371, but the last row is then
            // recolored blue, so the load-more row never shows as selected.
            if (selectPosition == i) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            } else {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.S5F6371));
            }
            if (i == groupUtils.size() - 1) {
                holderView.name.setTextColor(ContextCompat.getColor(context, R.color.blue));
            }
            holderView.name.setText(groupUtils.get(i).getName());
            return view;
        }

        class MenuHolderView {
            TextView name;
        }
    }

    private List<GroupUtil> groupUtils;
    private GroupTypePopAdapter adapter;
    private Context context;

    public MyScoreGroupTypePopMenu(Context context) {
        super(context);
        this.context = context;
        init ();
    }

    private void init() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置外部是否可以点击
        setOutsideTouchable(true);
        // 设置弹出窗口可获取焦点
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(context).inflate(R.layout.my_score_type_pop_menu, null, false);
        initView(view);
        setContentView(view);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.my_score_type_list);
        RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.my_score_type_pop_bg);
        bg.setBackground(ContextCompat.getDrawable(context, R.drawable.my_score_group_pop_bg));
        adapter = new GroupTypePopAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the already-selected row returns early without a callback.
                if (selectPosition == i) return;
                // For example, with three groups the list has five rows and index 4 is the
                // load-more row. Tapping it fires the callback but does not change the selection
                // or dismiss, so the menu stays open for the rows it loads.
                if (i != groupUtils.size() - 1) {
                    selectPosition = i;
                    dismiss();
                }
                if (menuCallBack != null)
                    menuCallBack.sureListener(groupUtils.get(i));
                // Redraws the rows so the new highlight and last-row color show.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setMenuCallBack(MenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    /**
     * groups must not be null, because addAll throws NullPointerException on null. An empty list
     * still yields the two fixed rows. The selection index is not reset here, so it keeps pointing
     * at the same position in the new list.
     */
    public void initData(List<GroupUtil> groups){
        List<GroupUtil> utils = new ArrayList<>();
        GroupUtil base = new GroupUtil();
        base.setGid("-1");
        base.setName("全部");

        GroupUtil last = new GroupUtil();
        last.setGid("-2");
        last.setName("加载更多");
        utils.add(base);
        utils.addAll(groups);
        utils.add(last);

        groupUtils = utils;
        adapter.notifyDataSetChanged();
    }

    public interface MenuCallBack {
        void sureListener(GroupUtil group);
    }

}
