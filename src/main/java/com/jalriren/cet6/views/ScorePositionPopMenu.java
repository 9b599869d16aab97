/*
 * Shows a full-width popup with a grid of numbered positions. Each cell is coloured by the result
 * code at its index in isRight (-1, 0 or any other value), and the shared score is shown only for
 * cells with another value. The grid reads isRight, score and selectPosition straight from this
 * class's fields, so initPositionCount and initselectPosition change the grid simply by swapping a
 * field and notifying the adapter. Tapping a cell stores it as the selection, reports the index to
 * the optional MenuCallBack, redraws the grid and closes the popup.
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

import java.util.List;

public class ScorePositionPopMenu extends PopupWindow {
    private List<Integer> isRight;
    private Context context;
    private GridView gridView;
    private MenuAdapter adapter;
    private MenuCallBack menuCallBack;
    /**
     * Starts at 0, so the first cell is highlighted until initselectPosition or a tap changes it.
     */
    private int selectPosition;
    private int score;

    public ScorePositionPopMenu(final Context context, int score, List<Integer> isRight) {
        super(context);
        this.context = context;
        this.score = score;
        this.isRight = isRight;
        View contentView = LayoutInflater.from(context).inflate(R.layout.score_position_pop_menu, null, false);
        setContentView(contentView);
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // A colour of 0 makes the popup background fully transparent, so only the inflated layout
        // is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
        // The adapter is created here, so initselectPosition and initPositionCount can be called
        // on any constructed instance.
        initView(contentView);
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.score_position_pop_menu_grid);
        adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before the callback and the redraw, so both already see
                // the new position.
                selectPosition = position;
                if (menuCallBack != null) {
                    menuCallBack.sureListener(position);
                }
                adapter.notifyDataSetChanged();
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

    /**
     * Takes a zero-based grid index, the same index that sureListener reports.
     */
    public void initselectPosition(int position) {
        selectPosition = position;
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list that drives both the cell count and the colours; the grid is rebuilt from
     * it at once.
     */
    public void initPositionCount(List<Integer> isRight) {
        this.isRight = isRight;
        adapter.notifyDataSetChanged();
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per entry, so a null list fails here on the first layout pass.
            return isRight .size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolderView menuHolderView;
            // Recycled cells keep their holder in the view tag, so the two TextViews are looked up
            // only once per inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.score_position_pop_menu_item, parent, false);
                menuHolderView = new MenuHolderView();
                menuHolderView.name = (TextView) convertView.findViewById(R.id.score_position_pop_menu_item_tv);
                menuHolderView.scoreTv = (TextView) convertView.findViewById(R.id.score_position_pop_menu_item_score);
                convertView.setTag(menuHolderView);
            } else {
                menuHolderView = (MenuHolderView) convertView.getTag();
            }
            // Labels are one-based: position 0 shows "1".
            menuHolderView.name.setText(String.valueOf(position + 1));
            // Comparing the Integer with -1 unboxes it. Codes -1 and 0 both show "0分" and differ
            // only in text colour (gray or red); any other code uses the theme colour and shows
            // the same score for every such cell.
            if (isRight.get(position) == -1) {
                menuHolderView.name.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                menuHolderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
                menuHolderView.scoreTv.setText("0分");
            } else if (isRight.get(position) == 0){
                menuHolderView.name.setTextColor(ContextCompat.getColor(context, R.color.red));
                menuHolderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
                menuHolderView.scoreTv.setText("0分");
            } else {
                menuHolderView.name.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                menuHolderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_default));
                menuHolderView.scoreTv.setText(String.valueOf(score + "分"));
            }

            // This runs after the status styling, so the selected cell always gets the highlight
            // colour and background, but it keeps the score text chosen above.
            if (selectPosition == position) {
                menuHolderView.name.setTextColor(ContextCompat.getColor(context, R.color.background));
                menuHolderView.name.setBackground(ContextCompat.getDrawable(context, R.drawable.position_pop_menu_bg_true));
            }
            return convertView;
        }

        /**
         * Holds the number label and the score label of one recycled cell.
         */
        class MenuHolderView {
            TextView name;
            TextView scoreTv;
        }
    }
}
