/*
 * Lets the user view and edit one kind of lyric file for a song while a chosen line plays in a
 * loop. onCreate reads the intent extras, parses the local lyric file into lines and prepares the
 * audio asynchronously. Once the audio is ready it builds the adapter and fetches the server's
 * feedback list, which rebuilds the rows with per-line feedback counts. Tapping a kind button
 * downloads that kind's file, re-parses it and fetches feedback again. While a download is in
 * flight, the url field is non-null and blocks submit. Submit joins the edited lines and posts
 * them.
 */
package com.jalriren.cet6.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.UserEditAdapter;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserFedBackGson;
import com.jalriren.cet6.gson.UserFedBackListGson;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.utils.LrcEditUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EditActivity extends BaseActivity implements UserEditAdapter.UserEditOnPlayListener, View.OnClickListener {

    private MediaPlayer mediaPlayer;
    /**
     * Raw lines parsed from the current path. Row i in the adapter comes from line i here, so play
     * times are read from this list by row index.
     */
    private List<String> editLrcList;
    /**
     * Rows handed to the adapter; rebuilt by initData after every feedback fetch.
     */
    private List<LrcEditUtil> myLrcEditUtils;
    /**
     * lrcType is the server field name for the current kind, set by initType and sent with both
     * submit and feedback requests; time, when present, picks the row to select in initData.
     */
    private String path, musicTitle, id, lrcType, time;
    private String makeUrl, commentUrl, enUrl, cnUrl,tempUrl;
    private TextView title;
    private ListView editListView;
    /**
     * startTime and endTime are the loop bounds in milliseconds. index is the last row played; it
     * starts at -1 so the first tap always plays. type is the kind code: 0, 1, 2, 3 or 5.
     */
    private int startTime, endTime, position, index = -1, type;
    private UserEditAdapter userEditAdapter;
    private Button editSc, editEn, editZs, editFy, editTemp;
    /**
     * Kept so the anonymous prepared listener can pass this activity to the adapter as its play
     * listener.
     */
    private EditActivity instance;
    /**
     * Set in onStop so that the next onResume refetches feedback, for example after returning from
     * the feedback screen.
     */
    private boolean isBack;
    /**
     * Non-null only while a kind-switch download is pending; cleared on both completion and error.
     */
    private String url;
    /**
     * lastType and lastPath hold the kind and file in use before a switch, so a failed download
     * can restore them.
     */
    private int lastType;
    private String lastPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        instance = this;
        initView();
        id = getIntent().getStringExtra("id");
        path = getIntent().getStringExtra("path");
        String musicPath = getIntent().getStringExtra("musicPath");

        position = getIntent().getIntExtra("index", 0);
        musicTitle = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        makeUrl = getIntent().getStringExtra("makeUrl");
        commentUrl = getIntent().getStringExtra("commentUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        time = getIntent().getStringExtra("time");

        initType(type);

        // The flag tells the parser whether a ".tmp" file exists next to the lyric file.
        editLrcList = LrcParser.getUserEditLrc(path, new File(path + ".tmp").exists());

        title.setText("用户编辑");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // With a null feedback list, every row gets zero counts; this call also moves
                    // position to the row matching time.
                    myLrcEditUtils = initData(null);
                    userEditAdapter = new UserEditAdapter(getApplicationContext(), myLrcEditUtils, position, instance, true, type, id);
                    editListView.setAdapter(userEditAdapter);
                    editListView.setSelection(position);
                    // Fetched only here, after the adapter exists, because the feedback response
                    // calls userEditAdapter.initData directly.
                    getFedBack();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();

            Toast.makeText(getApplicationContext(), "读取音频字幕出错,请重试", Toast.LENGTH_LONG).show();
            finish();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume, since isBack is only set by onStop; the initial fetch comes
        // from onPrepared instead.
        if (isBack) {
            getFedBack();
            isBack = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isBack = true;
    }

    // Loops playback of the selected line between startTime and endTime
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // Checked only every 500 ms, so playback can run up to about half a second
                        // past the next line before jumping. For example, with startTime 12000 and
                        // endTime 15500, a poll at 15600 seeks back to 12000.
                        if (mediaPlayer.getCurrentPosition() >= endTime) {
                            mediaPlayer.pause();
                            mediaPlayer.start();
                            mediaPlayer.seekTo(startTime);
                        }
                        // Clearing pending messages first keeps one poll chain alive even if
                        // several plays are started. The chain ends once the player is no longer
                        // playing, because no new message is posted.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 500);
                    }

                    break;
            }
        }
    };

    public void initView() {

        title = (TextView) findViewById(R.id.base_title);
        editListView = (ListView) findViewById(R.id.user_edit);
        Button editSubmit = (Button) findViewById(R.id.edit_submit);
        editSc = (Button) findViewById(R.id.edit_sc);
        editEn = (Button) findViewById(R.id.edit_en);
        editZs = (Button) findViewById(R.id.edit_zs);
        editFy = (Button) findViewById(R.id.edit_fy);
        editTemp = (Button) findViewById(R.id.edit_temp);
        editEn.setOnClickListener(this);
        editSc.setOnClickListener(this);
        editFy.setOnClickListener(this);
        editZs.setOnClickListener(this);
        editTemp.setOnClickListener(this);
        editListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Remembered so the list can scroll back to this row after the next feedback
                // refresh.
                position = i;
                if (userEditAdapter != null)
                    userEditAdapter.initSelect(i);

            }
        });
        editSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored before the adapter exists and while a kind switch is still downloading.
                if (userEditAdapter == null || url != null)
                    return;
                List<LrcEditUtil> list = userEditAdapter.getEditLrcList();
                String lrcText = "";
                for (LrcEditUtil l : list) {
                    // Each row ends with CRLF, so the rows "a" and "b" become "a\r\nb\r\n".
                    lrcText += l.getContent() + "\r\n";
                }
                Log.d("Edit", lrcText);
                postLrc(lrcText);
            }
        });
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onPlayListener(int i, int type) {
        switch (type) {
            case 0:
                // Tapping the row that is already playing pauses it; any other tap starts a loop
                // on the tapped row.
                if (i == index && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    index = i;
                    position = i;
                    // The loop starts at the time in the line's header. A result of -1 means no
                    // usable time was found, and nothing plays.
                    startTime = LrcParser.convertTime(LrcParser.getHeaderContent(editLrcList.get(i)));
                    if (startTime == -1) break;
                    // The last line loops until the end of the track; any other line loops until
                    // the next line's header time.
                    if (i == editLrcList.size() - 1) {
                        endTime = mediaPlayer.getDuration();
                    } else {
                        endTime = LrcParser.convertTime(LrcParser.getHeaderContent(editLrcList.get(i + 1)));
                    }
                    // The player is started before seeking, and the handler poll then keeps it
                    // inside the bounds.
                    mediaPlayer.start();
                    mediaPlayer.seekTo(startTime);
                    handler.sendEmptyMessage(1);
                }
                break;
            //用户反馈
            case 1:
                // Type 1 pauses playback and opens the feedback screen with this line's text, the
                // current kind and the index reported by LrcPlayManager.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                Intent intent = new Intent(this, UserFedBackActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("lrcType", lrcType);
                intent.putExtra("path", path);
                intent.putExtra("type",type);
                intent.putExtra("index", LrcPlayManager.getLrcIndex());
                intent.putExtra("title", musicTitle);
                intent.putExtra("lrcContent",myLrcEditUtils.get(i).getContent());
                intent.putExtra("fedBackType",1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Saved only when no switch is pending, so rapid switches still restore the kind that was
        // in use before the first one.
        if (url == null) {
            lastType = type;
            lastPath = path;
        }
        if (view == editEn) {
            // Pressing the active kind does nothing and starts no download.
            if (type == 2)
                return;
            type = 2;
            url = enUrl;
        } else if (view == editFy) {
            if (type == 3)
                return;
            type = 3;
            url = cnUrl;
        } else if (view == editSc) {
            if (type == 0)
                return;
            type = 0;
            url = makeUrl;
        } else if (view == editZs) {
            if (type == 1)
                return;
            type = 1;
            url = commentUrl;
        }
        else if (view == editTemp) {
            if (type == 5)
                return;
            type = 5;
            url = tempUrl;
        }
        // Playback pauses, the buttons and lrcType update to the new kind, and then the new file
        // is downloaded.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        initType(type);
        initPath(type);
    }

    /**
     * Sends the song id, the kind and the full text. A success toast appears only when ret is "0";
     * onError and other ret values show nothing.
     */
    private void postLrc(String lrcText) {
        OkHttpUtils
                .post()
                .url("http://api.example/api_product/savesong")
                .addParams("id", id)
                .addParams("type", lrcType)
                .addParams("content", lrcText)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        RequestResult result = gson.fromJson(s, new TypeToken<RequestResult>() {
                        }.getType());
                        Log.d("Edit", s);
                        if (result.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Maps a kind code to its server field name and marks only the matching button as selected.
     * Codes outside 0, 1, 2, 3 and 5 leave both unchanged.
     */
    private void initType(int type) {
        switch (type) {
            case 0:
                lrcType = "make_url";
                editSc.setSelected(true);
                editEn.setSelected(false);
                editZs.setSelected(false);
                editFy.setSelected(false);
                editTemp.setSelected(false);
                break;
            case 1:
                lrcType = "comment_url";
                editSc.setSelected(false);
                editEn.setSelected(false);
                editZs.setSelected(true);
                editFy.setSelected(false);
                editTemp.setSelected(false);
                break;
            case 2:
                lrcType = "en_url";
                editSc.setSelected(false);
                editEn.setSelected(true);
                editZs.setSelected(false);
                editFy.setSelected(false);
                editTemp.setSelected(false);
                break;
            case 3:
                lrcType = "cn_url";
                editSc.setSelected(false);
                editEn.setSelected(false);
                editZs.setSelected(false);
                editFy.setSelected(true);
                editTemp.setSelected(false);
                break;
            case 5:
                lrcType = "temp_url";
                editSc.setSelected(false);
                editEn.setSelected(false);
                editZs.setSelected(false);
                editFy.setSelected(false);
                editTemp.setSelected(true);
                break;
        }
    }

    private void initPath(int type) {
        // The file name joins the title, the kind's name from LrcParser and the id, so each kind
        // of the same song has its own local file.
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(type) + id + ".lrc";
        downLrcFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the player to null also stops the handler loop, whose check requires a non-null
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }


    /**
     * Requests the feedback list for this song and the current kind. On ret "0" it rebuilds the
     * rows with counts and reloads the adapter at the remembered position; otherwise it shows the
     * server's msg.
     */
    private void getFedBack() {

        OkHttpUtils
                .get()
                .url("http://api.example/api_product/errorlist")
                .addParams("id", id)
                .addParams("type", lrcType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(getApplicationContext(), "删除失败,请检查网络是否连接", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.d("errorLrc", s);

                        Gson gson = new Gson();
                        RequestResult<UserFedBackListGson> result = gson.fromJson(s, new TypeToken<RequestResult<UserFedBackListGson>>() {
                        }.getType());
                        if (result.ret.equals("0")) {

                            List<UserFedBackGson> userFedBackGsonList = result.data.list;
                            myLrcEditUtils = initData(userFedBackGsonList);
                            userEditAdapter.initData(myLrcEditUtils, position, EditActivity.this.type);
                            editListView.setSelection(position);

                        } else {
                            Toast.makeText(getApplicationContext(),result.msg,Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * Builds one row per parsed line. Every row's errorCount is the size of the whole feedback
     * list. num counts the entries whose times text appears in the line, and only when the line
     * starts with "[". For example, with 3 entries, one of them matching "[00:12.00]hello", that
     * row gets errorCount 3 and num 1.
     */
    private List<LrcEditUtil> initData(List<UserFedBackGson> userFedBackGsonList) {
        List<LrcEditUtil> lrcEditUtils = new ArrayList<>();
        if (editLrcList != null) {
            for (int i = 0; i < editLrcList.size(); i++) {
                String s = editLrcList.get(i);
                LrcEditUtil lrcEditUtil = new LrcEditUtil();
                if (!TextUtils.isEmpty(time)) {
                    // Later matches overwrite earlier ones, so the last line containing time
                    // becomes the selected row.
                    if (s.contains(time)) {
                        position = i;
                    }
                }
                int num = 0;
                int errorCount = 0;
                if (userFedBackGsonList != null) {

                    errorCount = userFedBackGsonList.size();
                    for (UserFedBackGson u : userFedBackGsonList) {

                        if (s.contains(u.getTimes())) {
                            if (s.indexOf("[") == 0)
                                num++;
                        }
                    }
                }

                lrcEditUtil.setErrorCount(errorCount);
                lrcEditUtil.setContent(s);
                lrcEditUtil.setNum(num);
                lrcEditUtils.add(lrcEditUtil);
            }
        }
        return lrcEditUtils;
    }


    private void downLrcFile() {
        // Force re-download replaces any existing file at path, so the shown text always comes
        // from the server's copy of the new kind.
        FileDownloader.getImpl().create(url).setPath(path).setForceReDownload(true).setListener(new
                FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The file is processed by encodeLrc and then re-parsed before feedback is
                        // fetched, so the rebuilt rows use the new lines; until that response
                        // arrives, the adapter still shows the old rows.
                        LrcParser.encodeLrc(path);
                        editLrcList = LrcParser.getUserEditLrc(path, new File(path + ".tmp").exists());
                        getFedBack();
                        // Cleared last, which keeps submit blocked for the whole switch.
                        url = null;
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Restores the previous kind and file. initType also resets lrcType and
                        // the button highlight, so later requests use the old kind.
                        url = null;
                        type = lastType;
                        path = lastPath;
                        initType(type);
                        Toast.makeText(getApplicationContext(), "下载字幕文件出错,请检查网络是否连接", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

}
