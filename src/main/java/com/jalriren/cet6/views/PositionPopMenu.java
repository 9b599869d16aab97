/*
 * Pops up a grid of numbered cells, labeled 1 through positionCount, that is two thirds of the
 * screen wide and as tall as its content. The cell at selectPosition is drawn with the highlighted
 * color and background, and every other cell with the default pair. Tapping a cell makes it the
 * selection, passes its zero-based index to the MenuCallBack, refreshes the grid and dismisses the
 * popup. initselectPosition and initPositionCount change the fields the adapter reads and redraw
 * the grid, so one popup can be reused for lists of different lengths.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalriren.cet6.R;

/**
 * --位置列表弹出框
 */
public class PositionPopMenu extends PopupWindow {
    private Context context;
    private GridView gridView;
    private MenuCallBack menuCallBack;
    private MenuAdapter adapter;
    private int selectPosition;
    private int positionCount;

    /**
     * The context must be an Activity, since it is cast to read the display metrics.
     */
    public PositionPopMenu(Context context,int positionCount) {
        super(context);
        this.context = context;
        this.positionCount = positionCount;
        View view = LayoutInflater.from(context).inflate(R.layout.position_pop_menu,null , false);
        setContentView(view);
        WindowManager manager = ((Activity)context).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division happens first: a width of 1080 pixels gives 1080 / 3 * 2 = 720, and
        // 1081 also gives 720.
        setWidth(outMetrics.widthPixels / 3 * 2);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable, here fully transparent, is set so that outside touches and the
        // back key can dismiss the popup on platform versions that require one.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        initView(view);
    }

    private void initView(View view) {
        gridView = (GridView)view.findViewById(R.id.position_pop_menu_grid);
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before the callback runs, so if the callback calls
                // initselectPosition, the refresh below draws that new value.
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

    /**
     * The index is zero-based; an index outside 0 to positionCount - 1 leaves every cell
     * unhighlighted.
     */
    public void initselectPosition(int position){
        selectPosition = position;
        adapter.notifyDataSetChanged();
    }

    public void initPositionCount(int positionCount){
        this.positionCount = positionCount;
        adapter.notifyDataSetChanged();
    }

    public interface MenuCallBack{
        void sureListener(int position);
    }

    class MenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The cell count is read from the field on each refresh, which is why
            // initPositionCount calls notifyDataSetChanged itself.
            return positionCount;
        }

        @Override
        public Object getItem(int position) {
            // Each item is simply its own index, boxed as an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolderView holderView;
            if (convertView == null){
                // New cells are inflated against the parent without being attached to it; recycled
                // cells reuse the TextView cached in their tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.position_pop_menu_item,parent,false);
                holderView = new MenuHolderView();
                holderView.name = (TextView) convertView.findViewById(R.id.position_pop_menu_item_tv);
                convertView.setTag(holderView);
            }else {
                holderView = (MenuHolderView)convertView.getTag();
            }
            // Labels are one-based, so position 0 shows 1.
            holderView.name.setText(String.valueOf(position+1));

            if(selectPosition == position){
                holderView.name.setTextColor(ContextCompat.getColor(context , R.color.background));
                holderView.name.setBackground(ContextCompat.getDrawable(context,R.drawable.position_pop_menu_bg_true));
            } else {
                holderView.name.setTextColor(ContextCompat.getColor(context , R.color.text_gray5));
                holderView.name.setBackground(ContextCompat.getDrawable(context,R.drawable.position_pop_menu_bg_default));
            }
            return convertView;
        }

        class MenuHolderView{
            TextView name;
        }
    }
}
