/*
 * Shows a grid of seven training modes for a course and opens the matching practice screen when a
 * tile is tapped. onCreate fills the four string fields from the launching Intent's extras, and
 * onItemClick forwards a subset of them, chosen per mode, to the next activity.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.WordGridViewAdapter;

public class WordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  /**
   * Tile order is the contract with onItemClick: index i is handled by case i there, so reordering
   * or inserting a label means changing the switch as well; position 6 also reuses its label as
   * the next screen's title.
   */
  private static final String[] titles = new String[]{"单项练习", "综合练习", "英汉匹配", "错词本", "听句选词", "听句选义", "听句排序"};

  private String mId;
  private String musicTitle;
  private String musicPath;
  private String path;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_word);
    TextView title = (TextView) findViewById(R.id.base_title);
    GridView gridView = (GridView) findViewById(R.id.word_grid_view);
    WordGridViewAdapter wordGridViewAdapter = new WordGridViewAdapter(getApplicationContext(), titles);
    gridView.setAdapter(wordGridViewAdapter);
    gridView.setOnItemClickListener(this);
    title.setText("课程训练");
    // Extras the caller did not supply leave these fields null, and they are forwarded unchanged.
    path = getIntent().getStringExtra("path");
    mId = getIntent().getStringExtra("mId");
    musicTitle = getIntent().getStringExtra("title");
    musicPath = getIntent().getStringExtra("musicPath");
  }

  /**
   * Takes a View so it can act as a click handler; it only closes this screen.
   */
  public void OnBack(View view) {
    finish();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Stays null for any position outside 0 to 6, in which case nothing is started.
    Intent intent = null;
    switch (position) {
      case 0:
        intent = new Intent(this, ReciteWordsActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", mId);
        // Positions 0 and 1 send type 0, while position 3 sends type 1.
        intent.putExtra("type", 0);
        break;
      case 1:
        intent = new Intent(this, NewOverAllActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", mId);
        intent.putExtra("type", 0);
        break;
      case 2:
        intent = new Intent(this, TranslateActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mId", mId);
        break;
      case 3:
        intent = new Intent(this, ErrorWordAllActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("type", 1);
        break;
      case 4:
        // Positions 4 and 5 open the same sentence screen and differ only in the id (0 or 1) and
        // the title they pass.
        intent = new Intent(this, SentenceActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("musicTitle", musicTitle);
        intent.putExtra("musicPath", musicPath);
        intent.putExtra("id", 0);
        intent.putExtra("title", "听句选词");
        break;
      case 5:
        intent = new Intent(this, SentenceActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("musicTitle", musicTitle);
        intent.putExtra("musicPath", musicPath);
        intent.putExtra("id", 1);
        intent.putExtra("title", "听句选义");
        break;
      case 6:
        intent = new Intent(this, SentenceSortActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("musicTitle", musicTitle);
        intent.putExtra("musicPath", musicPath);
        intent.putExtra("title", titles[position]);
        break;
    }
    if (intent != null) {
      startActivity(intent);
    }
  }
}
