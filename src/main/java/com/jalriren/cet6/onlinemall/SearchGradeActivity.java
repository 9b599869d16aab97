/*
 * Lets the user choose a search term, returns it to the calling activity through setResult and
 * then closes. A term comes from a fixed hot list (grade names or teacher names, picked by
 * searchType), from typed input or from the per-user history list. Hot and typed terms are first
 * prepended to the history kept in the "user_search" SharedPreferences under the user's uid.
 * Tapping a history entry returns it without saving it again. The history is read once in
 * onCreate, so new saves appear the next time the screen opens.
 */
package com.jalriren.cet6.onlinemall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.adapter.HotSearchAdapter;
import com.jalriren.cet6.adapter.RecordAdapter;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.utils.RequestCodeUtils;
import com.jalriren.cet6.utils.Utils;

import java.util.ArrayList;

public class SearchGradeActivity extends BaseActivity implements View.OnClickListener{
    private ImageView deleteSearch;
    private RelativeLayout search;
    private EditText serarchContent;
    private GridView hotSearchGrid;
    private ListView recordList;
    private ImageView deleteRecord;
    private HotSearchAdapter hotSearchAdapter;
    private RecordAdapter recordAdapter;
    private UserEntity userEntity;
    private String[] hotSearchs = new String[]{"新概念英语", "人教版小学英语", "人教版初中英语",
                                                "人教版高中英语", "上教版小学英语", "上教版初中英语",
                                                "外研版高中英语"};
    private String[] hotSearchTeacher = new String[]{"朱老师", "李老师", "彭老师", "陈老师",
            "艾老师", "潘老师", "丞老师"};
    /**
     * History entries in stored order, newest first because saveRecord prepends; shared with
     * RecordAdapter and emptied by the delete button.
     */
    private ArrayList<String> recordSearchs = new ArrayList<>();
    private int searchType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_grade);
        // 0 means a grade search and any other value means a teacher search. This value picks the
        // hot list and also the result code, HotSearchCode or HotTeacherSearchCode.
        searchType = getIntent().getIntExtra("searchType", 0);
        userEntity = MusicApplication.instance.getUserInfo();
        // Search history is stored per user as a "!"-separated string
        String searchString = getSharedPreferences("user_search", MODE_PRIVATE).getString(userEntity.getUid(), null);
        if(!TextUtils.isEmpty(searchString)) {
            String[] searches = searchString.split("!");
            if(searches != null) {
                for (String search : searches) {
                    // Skips empty pieces, such as those produced by doubled, leading or trailing
                    // separators.
                    if(!TextUtils.isEmpty(search))
                    recordSearchs.add(search);
                }
            }
        }
        initView();
        if(searchType == 0)
            hotSearchAdapter = new HotSearchAdapter(hotSearchs, getApplicationContext());
        else
            hotSearchAdapter = new HotSearchAdapter(hotSearchTeacher, getApplicationContext());
        hotSearchGrid.setAdapter(hotSearchAdapter);
        recordAdapter = new RecordAdapter(recordSearchs, getApplicationContext(), userEntity.getUid());
        recordList.setAdapter(recordAdapter);
    }

    private void initView() {
        deleteSearch = (ImageView)findViewById(R.id.delete_search);
        search = (RelativeLayout)findViewById(R.id.search);
        serarchContent = (EditText)findViewById(R.id.search_content);
        hotSearchGrid = (GridView)findViewById(R.id.hot_search_grid);
        recordList = (ListView)findViewById(R.id.record_list);
        deleteRecord = (ImageView)findViewById(R.id.delete_record);
        hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String serachString = null;
                // position indexes the same array the adapter was built from in onCreate, since
                // both choose by searchType.
                if(searchType == 0)
                    serachString = hotSearchs[position];
                else
                    serachString = hotSearchTeacher[position];
                saveRecord(serachString);
            }
        });
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own record list so the tapped position lines up with
                // what the list shows.
                ArrayList<String> records = recordAdapter.getRecords();
                getIntentToResult(records.get(position));
            }
        });
        deleteRecord.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v == deleteRecord) {
            // Stores "" rather than removing the key, since onCreate and saveRecord treat an empty
            // string the same as no history. The in-memory list is then cleared and handed to the
            // adapter to redraw.
            getSharedPreferences("user_search", MODE_PRIVATE).edit().putString(userEntity.getUid(), "").commit();
            recordSearchs.clear();
            recordAdapter.initData(recordSearchs);
        } else if(v == search) {
            String searchString = serarchContent.getText().toString();
            // "!" is the history separator, so it is removed from typed text; otherwise one search
            // would split into several entries when read back. A term made only of "!" becomes
            // empty and is rejected.
            searchString = searchString.replace("!", "");
            if(TextUtils.isEmpty(searchString)) {
                Toast.makeText(getApplicationContext(), "搜索结果不能为空", Toast.LENGTH_SHORT).show();
            } else {
                saveRecord(searchString);
            }
        }
    }

    private void saveRecord(String searchString) {
        String temp = getSharedPreferences("user_search", MODE_PRIVATE).getString(userEntity.getUid(), null);
        // Prepends the new term; e.g. stored "a!b" plus "c" becomes "c!a!b". Duplicates are not
        // checked, so repeating a search stores it again. commit writes synchronously before the
        // screen finishes.
        if(TextUtils.isEmpty(temp)) {
            getSharedPreferences("user_search", MODE_PRIVATE).edit().putString(userEntity.getUid(), searchString).commit();
        } else {
            getSharedPreferences("user_search", MODE_PRIVATE).edit().putString(userEntity.getUid(), searchString + "!" + temp).commit();
        }
        getIntentToResult(searchString);
    }

    private void getIntentToResult(String searchString) {
        // The caller reads the term from the "name" extra and tells grade searches from teacher
        // searches by the result code.
        Intent intent = new Intent();
        intent.putExtra("name", searchString);
        if(searchType == 0)
            setResult(RequestCodeUtils.HotSearchCode, intent);
        else
            setResult(RequestCodeUtils.HotTeacherSearchCode, intent);
        finish();
    }

    private void setHotSerarch() {
        for(int i = 0;i < hotSearchs.length - 1;i ++) {
            ViewGroup.MarginLayoutParams layoutParams;
            int ranHeight = Utils.dp2px(this, 30);
            layoutParams =new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ranHeight);
            layoutParams.setMargins(Utils.dp2px(this, 10), 0, Utils.dp2px(this,10), 0);
            TextView tv = new TextView(this);
            tv.setPadding(Utils.dp2px(this, 15), 0, Utils.dp2px(this, 15), 0);
            tv.setTextColor(Color.parseColor("#FF3030"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(hotSearchs[i]);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setLines(1);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), tv.getText(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
