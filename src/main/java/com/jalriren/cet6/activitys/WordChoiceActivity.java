/*
 * Downloads a course's word list, tallies it by difficulty (0 easy, 1 medium, 2 hard, 3 key) and
 * lets the user build a selection, either by tapping single word tags or by toggling a whole
 * difficulty group. onCreate reads the extras and then calls getWords; a successful response hands
 * the list to initWordData, which counts the groups, preselects hard and key words and creates
 * tagAdapter. The loaded list, the selection list, the four group flags and tagAdapter are shared
 * by the tag listener and onClick, and every change is followed by initSelectNum and a tag
 * refresh. Start serializes the selection to JSON and passes it to one of three next screens.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.CourseWordGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.CourseWordUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WordChoiceActivity extends BaseActivity implements View.OnClickListener {

  private RelativeLayout typeBg1;  // 类型1
  private RelativeLayout typeBg2; //  类型2
  private RelativeLayout typeBg3; //  类型3
  private RelativeLayout typeBg4;  // 类型4
  private TextView type1; //  类型1
  private TextView type2; //  类型2
  private TextView type3; //  类型3
  private TextView type4; //  类型4
  private TextView choiceNum; //  选取词数量
  private TagFlowLayout tagFlowLayout; //  标签视图
  private Button start; //  开始按钮
  private List<CourseWordUtil> courseWordUtils; //  单词数组
  private TagAdapter tagAdapter;  // 标签适配器
  /**
   * Tag colours, the count label and the JSON sent on Start all come from this list; contains and
   * remove go through CourseWordUtil.equals.
   */
  private List<CourseWordUtil> seleceCourseWordUtils = new ArrayList<>(); //  选取的单词列表
  private boolean isSelecttype1 = false; // 是否选中类型1
  private boolean isSelecttype2 = false;  // 是否选择类型2
  /**
   * These two start true because initWordData preselects difficulty 2 and 3; changing one side
   * means changing the other, or the first group tap will do the opposite of what its button
   * shows.
   */
  private boolean isSelecttype3 = true; // 是否选择类型3
  private boolean isSelecttype4 = true; // 是否选择类型4
  /**
   * The four counters start at 0 and are only incremented in initWordData, which runs once per
   * successful load.
   */
  private int easyNum; //  简单数
  private int mediumNum; //  中等数
  private int diffNum; // 难数
  private int keynoteNum; //  重点数
  private String courseid; //  课程 id
  private ImageButton back; //  返回按钮
  private int type; //  功能类型
  private int screenType; // 横竖屏 0 横 1 竖
  private String path;
  private String title; //  标题
  private String parentTitle; // 父标题
  /**
   * 0 picks the next screen by screenType, 1 goes to RecommendActivity, and any other value makes
   * Start do nothing.
   */
  private int jumpType; // 跳转类型
  /**
   * The fields from here down are read only when jumpType is 1 and are otherwise null; they are
   * only used when starting RecommendActivity.
   */
  private String cnUrl;
  private String enUrl;
  private String newWordUrl;
  private String notesUrl;
  private String tempUrl;
  private String pIds;
  private String qIds;
  private String musicPath;
  private String mTitles;
  private String questionType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_word_choice);
    // Views must be bound before any response arrives, because the callback writes into the type
    // labels and the tag layout.
    initView();
    courseid = getIntent().getStringExtra("courseid");
    path = getIntent().getStringExtra("path");
    type = getIntent().getIntExtra("type", 0);
    screenType = getIntent().getIntExtra("screenType", 0);
    title = getIntent().getStringExtra("title");
    parentTitle = getIntent().getStringExtra("parentTitle");
    jumpType = getIntent().getIntExtra("jumpType", 0);
    if (jumpType == 1) {
      musicPath = getIntent().getStringExtra("musicPath");
      newWordUrl = getIntent().getStringExtra("newWordUrl");
      cnUrl = getIntent().getStringExtra("cnUrl");
      enUrl = getIntent().getStringExtra("enUrl");
      notesUrl = getIntent().getStringExtra("notesUrl");
      tempUrl = getIntent().getStringExtra("tempUrl");
      pIds = getIntent().getStringExtra("pIds");
      qIds = getIntent().getStringExtra("qIds");
      mTitles = getIntent().getStringExtra("titles");
      questionType = getIntent().getStringExtra("questionType");
    }
    // courseid has to be read before this, since it is sent as the request parameter; the call is
    // asynchronous, so courseWordUtils and tagAdapter stay null until a successful response.
    getWords();
  }


  private void initView() {
    back = (ImageButton) findViewById(R.id.word_choice_back);
    typeBg2 = (RelativeLayout) findViewById(R.id.word_type_2_bg);
    typeBg1 = (RelativeLayout) findViewById(R.id.word_type_1_bg);
    typeBg3 = (RelativeLayout) findViewById(R.id.word_type_3_bg);
    typeBg4 = (RelativeLayout) findViewById(R.id.word_type_4_bg);
    type1 = (TextView) findViewById(R.id.word_type_1);
    type2 = (TextView) findViewById(R.id.word_type_2);
    type3 = (TextView) findViewById(R.id.word_type_3);
    type4 = (TextView) findViewById(R.id.word_type_4);
    choiceNum = (TextView) findViewById(R.id.word_choice_num);
    tagFlowLayout = (TagFlowLayout) findViewById(R.id.word_choice_tag);
    start = (Button) findViewById(R.id.word_choice_start);

    typeBg1.setOnClickListener(this);
    typeBg2.setOnClickListener(this);
    typeBg3.setOnClickListener(this);
    typeBg4.setOnClickListener(this);
    start.setOnClickListener(this);
    back.setOnClickListener(this);
  }

  /**
   * Sends a GET with the course id; the error callback and a bad response both show a toast, and
   * only a response with ret "0" and non-null data reaches initWordData.
   */
  private void getWords() {
    OkHttpUtils.get().url("http://www.cet-words.example/api_product/word")
                   .addParams("courseid", courseid)
                   .build()
                   .execute(new StringCallback() {
                     @Override
                     public void onError(Call call, Exception e, int id) {
                       Toast.makeText(WordChoiceActivity.this.getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                     }

                     @Override
                     public void onResponse(String response, int id) {
                       RequestResult<CourseWordGson> requestResult = GsonUtils.stringToBeanOrNull(response, new TypeToken<RequestResult<CourseWordGson>>() {
                       }.getType());
                       // An empty or unparsable response is reported as a request error.
                       if (requestResult == null) {
                         Toast.makeText(WordChoiceActivity.this.getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                         return;
                       }
                       // Any other ret, or a missing data object, shows the message text the
                       // server returned.
                       if ("0".equals(requestResult.ret) && requestResult.data != null) {
                         // If make is null, initWordData does nothing, tagAdapter stays null and
                         // group taps keep being ignored.
                         courseWordUtils = requestResult.data.make;
                         initWordData();
                       } else {
                         Toast.makeText(WordChoiceActivity.this.getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                       }
                     }
                   });
  }

  /**
   * Counts each difficulty, preselects hard and key words, fills the four group labels and builds
   * the tag view with its click listener.
   */
  private void initWordData() {
    if (courseWordUtils != null) {
      for (CourseWordUtil courseWordUtil : courseWordUtils) {
        //  判断词的类型
        switch (courseWordUtil.getDiff()) {
          case 0:
            easyNum++;
            break;
          case 1:
            mediumNum++;
            break;
          case 2:
            // Example: difficulties [0, 2, 3, 3] give easy 1, medium 0, hard 1, key 2, and three
            // words start out selected.
            seleceCourseWordUtils.add(courseWordUtil);
            diffNum++;
            break;
          case 3:
            seleceCourseWordUtils.add(courseWordUtil);
            keynoteNum++;
            break;
        }
      }
      // The labels show the group counts, for example 难(1) for one hard word.
      type1.setText(String.valueOf("易(" + easyNum + ")"));
      type2.setText(String.valueOf("中(" + mediumNum + ")"));
      type3.setText(String.valueOf("难(" + diffNum + ")"));
      type4.setText(String.valueOf("重(" + keynoteNum + ")"));
      initSelectNum();
      // Built over the full word list rather than the selection, and stored in tagAdapter so taps
      // elsewhere can call notifyDataChanged.
      tagFlowLayout.setAdapter(tagAdapter = new TagAdapter<CourseWordUtil>(courseWordUtils) {

        @Override
        public View getView(FlowLayout parent, int position, CourseWordUtil courseWordUtil) {
          View convertView = LayoutInflater.from(WordChoiceActivity.this.getApplicationContext()).inflate(R.layout.word_choice_tag_item, parent, false);
          TextView titleTv = (TextView) convertView.findViewById(R.id.word_choice_tag_item_word_name);
          TextView wordDiff = (TextView) convertView.findViewById(R.id.word_choice_tag_item_word_diff);
          String word = courseWordUtil.getWord();
          // Keeps only the text before the first '[', trimmed, so "apple [ˈæpl] n." is shown as
          // "apple".
          word = word.substring(0, word.indexOf("[")).trim();
          titleTv.setText(word);
          // Measuring with UNSPECIFIED gives the word's natural width before layout, which places
          // the number badge below.
          int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
          int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
          titleTv.measure(w, h);
          int width = titleTv.getMeasuredWidth();
          wordDiff.setText(String.valueOf(courseWordUtil.getNo()));
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          // The badge's left margin is the word width minus 60 px, so a 200 px word puts its
          // number 140 px in, near the word's right end.
          layoutParams.setMargins(width - 60, 0, 0, 0);
          wordDiff.setLayoutParams(layoutParams);
          // Selection is checked first, so a selected word gets the selected background whatever
          // its difficulty.
          if (seleceCourseWordUtils.contains(courseWordUtil)) {
            titleTv.setBackground(ContextCompat.getDrawable(WordChoiceActivity.this.getApplicationContext(), R.drawable.s81db30_shape));
          } else if (courseWordUtil.getDiff() == 0) {
            titleTv.setBackground(ContextCompat.getDrawable(WordChoiceActivity.this.getApplicationContext(), R.drawable.s9ae15a_shape));
          } else if (courseWordUtil.getDiff() == 1) {
            titleTv.setBackground(ContextCompat.getDrawable(WordChoiceActivity.this.getApplicationContext(), R.drawable.s4ef0ff_shape));
          } else if (courseWordUtil.getDiff() == 2) {
            titleTv.setBackground(ContextCompat.getDrawable(WordChoiceActivity.this.getApplicationContext(), R.drawable.ff9263_shape));
          } else if (courseWordUtil.getDiff() == 3) {
            titleTv.setBackground(ContextCompat.getDrawable(WordChoiceActivity.this.getApplicationContext(), R.drawable.ffde00_shape));
          }
          return convertView;
        }
      });
      // Positions index courseWordUtils because the adapter was built from that list; a tap adds
      // the word if it is absent and removes it otherwise.
      tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
          if (seleceCourseWordUtils.contains(courseWordUtils.get(position))) {
            seleceCourseWordUtils.remove(courseWordUtils.get(position));
          } else {
            seleceCourseWordUtils.add(courseWordUtils.get(position));
          }

          initSelectNum();

          // Rebinds every tag so the backgrounds follow the changed selection.
          tagAdapter.notifyDataChanged();
          return false;
        }
      });
    }
  }

  /**
   * Each group button toggles all words of its difficulty in or out of the selection, then
   * refreshes the count and tags. Group taps are ignored until the word list has loaded.
   */
  @Override
  public void onClick(View view) {
    if (tagAdapter == null && (view == typeBg1 || view == typeBg2 || view == typeBg3 || view == typeBg4)) {
      return;
    }
    // Each branch flips its group flag, then deselecting removes only words of that difficulty and
    // selecting adds the missing ones without duplicates. The flag ignores single-tag taps: after
    // untapping one hard word the hard button still reads selected, and tapping it removes every
    // remaining hard word.
    if (typeBg1 == view) {
      if (isSelecttype1) {
        isSelecttype1 = false;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 0) {
            if (seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.remove(courseWordUtil);
            }
          }
        }
        // word_type_bg_1 with the background colour marks a group as off, and word_type_bg_2 with
        // S21B0FF marks it as on.
        typeBg1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_1));
        type1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
      } else {
        isSelecttype1 = true;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 0) {
            if (!seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.add(courseWordUtil);
            }
          }
        }
        typeBg1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_2));
        type1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FF));
      }
      initSelectNum();
      tagAdapter.notifyDataChanged();
    } else if (view == typeBg2) {
      if (isSelecttype2) {
        isSelecttype2 = false;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 1) {
            if (seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.remove(courseWordUtil);
            }
          }
        }
        typeBg2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_1));
        type2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
      } else {
        isSelecttype2 = true;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 1) {
            if (!seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.add(courseWordUtil);
            }
          }
        }
        typeBg2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_2));
        type2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FF));
      }
      initSelectNum();
      tagAdapter.notifyDataChanged();
    } else if (view == typeBg3) {
      if (isSelecttype3) {
        isSelecttype3 = false;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 2) {
            if (seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.remove(courseWordUtil);
            }
          }
        }
        typeBg3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_1));
        type3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
      } else {
        isSelecttype3 = true;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 2) {
            if (!seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.add(courseWordUtil);
            }
          }
        }
        typeBg3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_2));
        type3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FF));
      }
      initSelectNum();
      tagAdapter.notifyDataChanged();
    } else if (view == typeBg4) {
      if (isSelecttype4) {
        isSelecttype4 = false;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 3) {
            if (seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.remove(courseWordUtil);
            }
          }
        }
        typeBg4.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_1));
        type4.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
      } else {
        isSelecttype4 = true;
        for (CourseWordUtil courseWordUtil : courseWordUtils) {
          if (courseWordUtil.getDiff() == 3) {
            if (!seleceCourseWordUtils.contains(courseWordUtil)) {
              seleceCourseWordUtils.add(courseWordUtil);
            }
          }
        }
        typeBg4.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.word_type_bg_2));
        type4.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FF));
      }
      initSelectNum();
      tagAdapter.notifyDataChanged();
    } else if (view == start) {
      // The JSON keeps list order: preselected words in load order, followed by words added later.
      // Before the list loads the selection is empty, so an empty list is serialized.
      String selectJson = GsonUtils.objectToString(seleceCourseWordUtils);
      if (jumpType == 0) {
        // screenType 0 leads to the horizontal screen, and any other value to ReciteWordsActivity.
        if (screenType == 0) {
          jumpHorizontalScreenOverAllActivity(selectJson);
        } else {
          jumpReciteWordActivity(selectJson);
        }
      } else if (jumpType == 1) {
        startRecommendActivity(courseid, title, musicPath, mTitles, enUrl, cnUrl, newWordUrl, notesUrl, tempUrl, pIds, qIds, selectJson, questionType);
      }
    } else if (view == back) {
      finish();
    }
  }

  /**
   * Shows the current selection size, for example 已选3个 for three words.
   */
  private void initSelectNum() {
    choiceNum.setText(String.valueOf("已选" + seleceCourseWordUtils.size() + "个"));
  }

  /**
   * Sends the course id under the key mId along with the selection; finish removes this screen
   * from the back stack, so the selection is not kept.
   */
  private void jumpReciteWordActivity(String selestJson) {
    Intent intent = new Intent(getApplicationContext(), ReciteWordsActivity.class);
    intent.putExtra("mId", courseid);
    intent.putExtra("path", path);
    intent.putExtra("type", type);
    intent.putExtra("selectJson", selestJson);
    intent.putExtra("title", title);
    intent.putExtra("parentTitle", parentTitle);
    startActivity(intent);
    finish();
  }

  /**
   * Takes the same extras as jumpReciteWordActivity and also ends this screen after starting the
   * next.
   */
  private void jumpHorizontalScreenOverAllActivity(String selectJson) {
    Intent intent = new Intent(getApplicationContext(), HorizontalScreenOverAllActivity.class);
    intent.putExtra("path", path);
    intent.putExtra("mId", courseid);
    intent.putExtra("type", type);
    intent.putExtra("selectJson", selectJson);
    intent.putExtra("parentTitle", parentTitle);
    intent.putExtra("title", title);
    startActivity(intent);
    finish();
  }

  /**
   * Forwards the extras read in onCreate when jumpType is 1, with the selection added.
   */
  private void startRecommendActivity(String mId, String title, String musicPath, String titles, String enUrl, String cnUrl, String newWordUrl,
                                      String notesUrl, String tempUrl, String pIds, String qIds, String selestJson, String questionType) {
    Intent intent = new Intent(getApplicationContext(), RecommendActivity.class);
    intent.putExtra("mId", mId);
    // The screen title is sent under the key musicTitle, while the titles extra carries the
    // separate mTitles value.
    intent.putExtra("musicTitle", title);
    intent.putExtra("musicPath", musicPath);
    intent.putExtra("titles", titles);
    intent.putExtra("pIds", pIds);
    intent.putExtra("qIds", qIds);
    intent.putExtra("newWordUrl", newWordUrl);
    intent.putExtra("enUrl", enUrl);
    intent.putExtra("cnUrl", cnUrl);
    intent.putExtra("notesUrl", notesUrl);
    intent.putExtra("tempUrl", tempUrl);
    intent.putExtra("selectJson", selestJson);
    intent.putExtra("questionType", questionType);
    startActivity(intent);
    finish();
  }
}
