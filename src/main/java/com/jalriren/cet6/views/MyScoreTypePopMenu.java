/*
 * Pops up a list of score type names and reports the tapped index through MenuCallBack. The names
 * come from a string array passed to MyScoreTypeAdapter. selectPosition starts at 0. Tapping a
 * different row stores the new index, calls the callback, tells the adapter the new selection and
 * closes the popup.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.MyScoreTypeAdapter;

/*
*   我的成绩类型
* */

public class MyScoreTypePopMenu extends PopupWindow {

    private MenuCallBack menuCallBack;
    /**
     * Index of the last chosen row; it starts at 0, so the first type counts as selected before
     * any tap.
     */
    private int selectPosition;
    private ListView listView;
    private MyScoreTypeAdapter myScoreTypeAdapter;
    private String[] types;

    private Context context;

    public MyScoreTypePopMenu(Context context, String[] types) {
        super(context);
        this.context = context;
        this.types = types;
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
        myScoreTypeAdapter = new MyScoreTypeAdapter(context, types);
        listView.setAdapter(myScoreTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the current row returns early, so the popup stays open and no callback
                // fires.
                if (selectPosition == i) return;
                selectPosition = i;
                if (menuCallBack != null)
                    menuCallBack.sureListener(selectPosition);

                myScoreTypeAdapter.setType(i);

                dismiss();

            }
        });
    }

    public void setMenuCallBack(MenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    public interface MenuCallBack {
        void sureListener(int position);
    }

}
