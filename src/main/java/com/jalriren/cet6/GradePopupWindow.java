/*
 * Shows a drop-down with grades on one side and the presses of the chosen grade on the other, and
 * reports the chosen pair through SureCallBack when confirm is pressed. show loads the grade list
 * and picks the starting grade, showPress fills the press list for a grade and keeps a press
 * selected only if its cid equals the stored pressId, and press clicks set the current press. The
 * grade, press and pressId fields carry this state between the list listeners and the confirm
 * button, and the grade list stays empty until show is called.
 */
package com.jalriren.cet6;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.adapter.GradeRecylerAdapter;
import com.jalriren.cet6.adapter.PressRecylerAdapter;
import com.jalriren.cet6.gson.PressGson;
import com.jalriren.cet6.interances.OnRecylerViewItemClickListener;
import com.jalriren.cet6.utils.PressUtils;

import java.util.ArrayList;

/**
 * 选择年级和教材版本的弹出框：左边年级分类，右边所选年级下的版本，确定后回调所选的名称和id。
 */
public class GradePopupWindow extends PopupWindow {

    public interface SureCallBack {
        void sureListener(String grade, String press, String gradeId, String pressId);
    }

    private Context context;
    private GradeRecylerAdapter gradeAdapter;
    private PressRecylerAdapter pressAdapter;
    private SureCallBack sureCallBack;
    private ArrayList<PressGson> grades;
    private PressGson grade;// 当前显示版本的年级
    private PressUtils press;// 已选的版本
    private String pressId;

    public GradePopupWindow(Context context, String gradeId, String pressId) {
        super(context);
        this.context = context;
        this.pressId = pressId;
        View view = LayoutInflater.from(context).inflate(R.layout.grade_popup_window, null, false);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A transparent background is set so touches outside the window dismiss it on older
        // Android releases, where outside touches are ignored without one.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        RecyclerView gradeList = (RecyclerView) view.findViewById(R.id.grade_popup_grade_list);
        RecyclerView pressList = (RecyclerView) view.findViewById(R.id.grade_popup_press_list);
        gradeList.setLayoutManager(new LinearLayoutManager(context));
        pressList.setLayoutManager(new LinearLayoutManager(context));
        gradeAdapter = new GradeRecylerAdapter(context, notNull(gradeId), null);
        pressAdapter = new PressRecylerAdapter(context, notNull(pressId), null);
        gradeAdapter.setOnItemClickLitener(new OnRecylerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showPress(grades.get(position));
            }
        });
        pressAdapter.setOnItemClickLitener(new OnRecylerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Relies on grade being set, which showPress has done before any press rows exist.
                press = grade.child.get(position);
                pressAdapter.initData(grade.child, press.cid);
            }
        });
        gradeList.setAdapter(gradeAdapter);
        pressList.setAdapter(pressAdapter);

        TextView sure = (TextView) view.findViewById(R.id.grade_popup_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (grade == null || press == null) {
                    Toast.makeText(GradePopupWindow.this.context, "请选择教材版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kept so any later showPress call before the next show highlights the confirmed
                // press.
                GradePopupWindow.this.pressId = press.cid;
                if (sureCallBack != null) {
                    sureCallBack.sureListener(grade.catname, press.catname, grade.cid, press.cid);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.grade_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setSureCallBack(SureCallBack sureCallBack) {
        this.sureCallBack = sureCallBack;
    }

    /**
     * 显示在 anchor 下方，选中当前的年级和版本
     */
    public void show(RelativeLayout anchor, ArrayList<PressGson> grades, String gradeName, String pressName,
                     String gradeId, String pressId) {
        this.grades = grades;
        this.pressId = pressId;
        // Both selections are cleared first so nothing from the previous showing survives; confirm
        // then refuses until a press is picked or matched.
        grade = null;
        press = null;
        if (grades != null) {
            for (PressGson g : grades) {
                // There is no break, so if several grades share the cid the last one wins.
                if (g.cid != null && g.cid.equals(gradeId)) {
                    grade = g;
                }
            }
        }
        // With no match the first grade is shown; for example a null gradeId with three grades
        // opens the first grade's presses.
        if (grade == null && grades != null && grades.size() > 0) {
            grade = grades.get(0);
        }
        if (grade != null) {
            showPress(grade);
        } else {
            // With a null or empty grade list both adapters are cleared and nothing is
            // highlighted.
            gradeAdapter.initData(grades, "");
            pressAdapter.initData(null, "");
        }
        showAsDropDown(anchor);
    }

    /**
     * 显示一个年级下的版本；当前已选的版本在其中时保持选中
     */
    private void showPress(PressGson g) {
        grade = g;
        gradeAdapter.initData(grades, notNull(g.cid));
        // Switching grade drops the press unless the new grade contains the stored pressId, so
        // confirming cannot pair a grade with another grade's press.
        press = null;
        if (g.child != null) {
            for (PressUtils p : g.child) {
                if (p.cid != null && p.cid.equals(pressId)) {
                    press = p;
                }
            }
        }
        pressAdapter.initData(g.child, press == null ? "" : press.cid);
    }

    private static String notNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }
}
