/*
 * Looks up the title and text for the question type in three parallel string arrays, falling back
 * to defaults, and shows a check box whose state is the inverse of the stored tip flag.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.SharedPreferencesUtil;

/**
 * 文字说明: 按题型(pId + qId)显示做题说明; "不再提示"后 SharedPreferencesUtil 的提示 "ExplainActivity" + pId + qId 关闭。
 * 点"我知道了"返回 RESULT_OK, extra "type" 为 pId + qId(如 "-101"), 打开它的界面据此继续。
 */
public class ExplainActivity extends BaseActivity implements View.OnClickListener {
    private String uId;
    private String type;
    private CheckBox noTips;
    private ImageButton back;
    private TextView sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        uId = getIntent().getStringExtra("uId");
        // The type is the two extras joined; for pId "-1" and qId "01" it is "-101", the key used
        // for the arrays, the stored flag and the result.
        type = getIntent().getStringExtra("pId") + getIntent().getStringExtra("qId");

        TextView title = (TextView) findViewById(R.id.explain_title);
        TextView content = (TextView) findViewById(R.id.explain_content);
        noTips = (CheckBox) findViewById(R.id.explain_no_tips);
        back = (ImageButton) findViewById(R.id.explain_back);
        sure = (TextView) findViewById(R.id.explain_sure);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);

        String[] types = getResources().getStringArray(R.array.explain_types);
        String[] titles = getResources().getStringArray(R.array.explain_titles);
        String[] contents = getResources().getStringArray(R.array.explain_contents);
        title.setText(R.string.explain_default_title);
        content.setText(R.string.explain_default_content);
        // types, titles and contents are matched by index, so the three arrays must share order
        // and length.
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(type)) {
                title.setText(titles[i]);
                content.setText(contents[i]);
                break;
            }
        }
        // The box is checked when the stored flag is false, meaning tips are already off.
        noTips.setChecked(!SharedPreferencesUtil.getTips(getApplicationContext(), uId, "ExplainActivity" + type));
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            // Finishing here sets no result, so the caller receives RESULT_CANCELED and the
            // no-tips choice is not saved.
            finish();
        } else if (view == sure) {
            SharedPreferencesUtil.setTips(getApplicationContext(), !noTips.isChecked(), uId, "ExplainActivity" + type);
            Intent data = new Intent();
            data.putExtra("type", type);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
