/*
 * Shows the device's music files, taken from MusicLoader in mode 0 or LessionMusicLoader
 * otherwise, in a selectable list, and the back button finishes the choice. In mode 0 the selected
 * entries are merged with the comma-joined "paths" preference and the activity returns RESULT_OK.
 * In the other mode the selected audio files, then their matching lrc files, are uploaded one at a
 * time. Each step is driven by handler message 1, and each successful upload posts the next
 * message, so musicIndex, musicLrcIndex and the URL strings are shared state across callbacks.
 * After the last file, submitAudio sends the unit id, the joined names and the comma-separated
 * URLs, while the loading dialog covers the whole chain.
 */
package com.jalriren.cet6;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.jalriren.cet6.gson.QiNiuTokenGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.SyntheticAudioGson;
import com.jalriren.cet6.utils.LessionMusicLoader;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.MusicInfo;
import com.jalriren.cet6.utils.MusicLoader;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PrefSave;
import com.jalriren.cet6.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @Description:文件选择器，列出所有music文件
 */
public class FileChooserListActivity extends Activity {
    private ListView mGridView;
    private Button mBackView;
    private TextView mTvPath;

    private String mSdcardRootPath;

    private FileChooserListAdapter mAdatper;

    private String mLastFilePath;

    private List<MusicInfo> mFileLists;
    private int fileChooserType; //0:正常文件选择器；1:发音评测
    private String unitid;

    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filechooser_showlist);
        type = getIntent().getStringExtra("type");

        fileChooserType = getIntent().getIntExtra("fileChooserType", 0);
        unitid = getIntent().getStringExtra("unitid");

        // 这里是定义初始位置
        mSdcardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Must exist before a back tap in upload mode, because the lrc paths are built with its
        // hash of each file URL.
        nameGenerator = new Md5FileNameGenerator();

        mBackView = (Button) findViewById(R.id.imgBackFolder);
        mBackView.setOnClickListener(mClickListener);
        mTvPath = (TextView) findViewById(R.id.tvPath);

        mGridView = (ListView) findViewById(R.id.gvFileChooser);
        mGridView.setEmptyView(findViewById(R.id.tvEmptyHint));
        mGridView.setOnItemClickListener(mItemClickListener);
        mGridView.setOnItemLongClickListener(onItemLongClickListener);

        // Fills the list from the loader chosen by fileChooserType.
        setGridViewAdapter(mSdcardRootPath);

        // The dialog is built here and shown only when an upload chain starts.
        initLoadingDialog1();
    }

    /**
     * @Description:加載適配器
     * @Param:
     */
    private void setGridViewAdapter(String filePath) {
        if (fileChooserType == 0) {
            mFileLists = MusicLoader.instance(getContentResolver()).getMusicList();
        } else {
            mFileLists = LessionMusicLoader.instance(getContentResolver(), getApplicationContext()).getMusicList();
        }
        mAdatper = new FileChooserListAdapter(this, mFileLists);
        mGridView.setAdapter(mAdatper);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.imgBackFolder:
                    if (fileChooserType == 0) {
                        // Stored ids are appended after the new selection, so selected [a,b] with
                        // stored "1,2" saves "a,b,1,2"; duplicates are kept.
                        List<String> list = mAdatper.getSelectList();
                        if (list != null && !list.isEmpty()) {
                            //获取prf,id之间用","相连接 如：1236,444,333
                            String id = PrefSave.getString("paths");
                            if (!TextUtils.isEmpty(id)) {
                                String[] ids = id.split(",");
                                for (String strid : ids) {
                                    list.add(strid);
                                }
                            }

                            StringBuffer buffer = new StringBuffer();
                            for (String ids1 : list) {
                                buffer.append(ids1 + ",");
                            }
                            // The list is non-empty here, so the buffer always ends with exactly
                            // one trailing comma to remove.
                            buffer.deleteCharAt(buffer.length() - 1);
                            System.out.println(buffer.toString());
                            PrefSave.saveString("paths", buffer.toString());

                        }
                        Intent intent = new Intent();
                        // The result carries an empty path; the selection itself is persisted in
                        // the "paths" preference.
                        intent.putExtra("path", "");
                        FileChooserListActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        musicInfos = mAdatper.getSelectMusicInfo();
                        musicNames = new ArrayList<>();
                        musicLrcPaths = new ArrayList<>();
                        audio_ur = "";
                        temp_url = "";
                        name = "";
                        // All chain state is reset before each run so that a second tap starts
                        // from the first file with empty accumulators. The name field is reset
                        // here too, so a second run starts with no names.
                        musicLrcIndex = 0;
                        musicIndex = 0;
                        if (musicInfos.size() > 0) {
                            //上传音频文件
                            dialog1.show();
                            for (MusicInfo musicInfo : musicInfos) {
                                // A title "a.mp3" gives the name "a" and the lrc path user dir +
                                // "lrc/a_temp" + hash of the URL + ".lrc", so names and lrc paths
                                // share indexes with musicInfos.
                                String name = musicInfo.getTitle().replace(".mp3", "");
                                musicNames.add(name);
                                musicLrcPaths.add(MusicUtil.getUserDir() + "lrc/" + name + "_temp" + nameGenerator.generate(musicInfo.getUrl()) + ".lrc");
                            }
                            // Message 1 starts the chain at the first audio file.
                            handler.sendEmptyMessage(1);
                        } else {
                            // With nothing selected, the activity closes without uploading.
                            FileChooserListActivity.this.finish();
                        }
                    }

                    break;
            }
        }
    };

    // 创造生产歌曲
    private List<String> musicNames;
    /**
     * Index of the next audio file to upload; the handler moves on to lrc files once it equals the
     * selection size.
     */
    private int musicIndex;
    private List<MusicInfo> musicInfos;
    private List<String> musicLrcPaths;
    /**
     * Index of the next lrc path; reaching the list size triggers submitAudio.
     */
    private int musicLrcIndex;
    private Md5FileNameGenerator nameGenerator;

    private AdapterView.OnItemClickListener mItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                }

            };

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            return true;
        }
    };

    private void toast(CharSequence hint) {
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }


    //上传音频文件
    private String audio_ur = "";
    //上传的字幕文件
    private String temp_url = "";
    //音频名称
    private String name = "";

    //获取七牛token
    private String qiNiuToken;

    private String urlHttp;

    /**
     * On ret "0" stores the token and URL prefix and posts 1 to continue; any other ret or a
     * network error posts 0, which closes the dialog.
     */
    private void getQiNiuToken() {
        OkHttpUtils.post()
                .url("http://www.audio-service.example/api_upload/token")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<QiNiuTokenGson> qiNiuTokenGson = new Gson().fromJson(response, new TypeToken<RequestResult<QiNiuTokenGson>>() {
                        }.getType());
                        if ("0".equals(qiNiuTokenGson.ret)) {
                            qiNiuToken = qiNiuTokenGson.data.token;
                            urlHttp = qiNiuTokenGson.data.domain;
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    //上传文件到七牛
    private UploadManager uploadManager;

    /**
     * The upload manager is created on first use; on success the prefix plus key goes to the audio
     * or lrc string by extension and 1 is posted, while on failure the dialog closes and nothing
     * is posted, so the chain stops.
     */
    private void uploadQiNiu(String filePath, String path) {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        uploadManager.put(filePath, path, qiNiuToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    if (key.contains(".mp3")) {
                        audio_ur = audio_ur + urlHttp + key + ",";
                    } else if (key.contains(".lrc")) {
                        temp_url = temp_url + urlHttp + key + ",";
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    toast("上传文件错误" + info.error);
                    dialog1.dismiss();
                }
            }
        }, null);
    }

    //上传文件到服务器
    private void uploadFile(String filePath, final String key, final String name) {
        OkHttpUtils.post()
                .url("http://www.audio-service.example/api_upload/service")
                .addParams("course_name", name)
                .addParams("file", "file")
                .addFile("file", key, new File(filePath))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        dialog1.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("uploadFile", response);
                        RequestResult<SyntheticAudioGson> syntheticAudioGson = new Gson().fromJson(response, new TypeToken<RequestResult<SyntheticAudioGson>>() {
                        }.getType());
                        if (syntheticAudioGson.ret.equals("0")) {
                            if (key.contains(".mp3")) {
                                audio_ur = audio_ur + syntheticAudioGson.data.url + ",";
                            } else if (key.contains(".lrc")) {
                                temp_url = temp_url + syntheticAudioGson.data.url + ",";
                            }
                            handler.sendEmptyMessage(1);
                        } else {
                            toast("上传文件错误" + syntheticAudioGson.msg);
                            dialog1.dismiss();
                        }

                    }
                });
    }

    /**
     * The dialog is closed on any response, but the activity only finishes when ret is "0".
     */
    private void submitAudio() {
        Log.d("submitAudio", unitid + "--" + name + "--" + audio_ur + "--" + temp_url);
        OkHttpUtils.post().url("http://www.audio-service.example/api_product/add")
                .addParams("unitid", unitid)
                .addParams("name", name)
                .addParams("audio_url", audio_ur)
                .addParams("temp_url", temp_url)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                toast("上传失败");
                dialog1.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                dialog1.dismiss();
                RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    toast("上传成功");
                    FileChooserListActivity.this.finish();
                } else {
                    toast("上传失败");
                }
            }
        });
    }


    /**
     * Handles message 0 as failure. Message 1 uploads audio until musicIndex reaches the size,
     * then lrc files, then submits; with two files the order is audio0, audio1, lrc0, lrc1,
     * submit, each started by the previous upload's callback.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dialog1.dismiss();
                toast("获取七牛SDK出错");
            } else if (msg.what == 1) {
                if (musicIndex == musicInfos.size()) {
                    //上传字幕文件
                    if (musicLrcIndex == musicLrcPaths.size()) {
                        for (String audioName : musicNames) {
                            name = name + audioName + ",";
                        }
                        // Each join leaves a trailing comma to trim; for example "u1,u2," becomes
                        // "u1,u2", and the names "a","b" become "a,b".
                        name = name.substring(0, name.length() - 1);
                        temp_url = temp_url.substring(0, temp_url.length() - 1);
                        audio_ur = audio_ur.substring(0, audio_ur.length() - 1);
                        //上传数据到服务器
                        submitAudio();
                    } else {
                        String filePath = musicLrcPaths.get(musicLrcIndex);
                        // A missing lrc still adds an empty slot so positions line up with names:
                        // names a,b with only b having a subtitle give ",ub," and then ",ub".
                        if (!new File(filePath).exists()) {
                            temp_url = temp_url + ",";
                            // 没有字幕文件时跳过，继续下一个
                            musicLrcIndex++;
                            handler.sendEmptyMessage(1);
                        } else {
                            uploadFile(filePath, musicNames.get(musicLrcIndex) + "_temp.lrc", musicNames.get(musicLrcIndex) + "_temp");
                            // The index moves on now; the upload callback runs later and posts the
                            // message for the next file.
                            musicLrcIndex++;
                        }
                    }
                } else {
                    //上传音频
                    uploadFile(musicInfos.get(musicIndex).getUrl(), musicInfos.get(musicIndex).getTitle(), musicNames.get(musicIndex));
                    // Advanced after starting the upload, so the callback's next message handles
                    // the following file.
                    musicIndex++;
                }
            }
        }
    };

    private LoadingDialog dialog1;

    //加载中弹出框
    private void initLoadingDialog1() {
        // Not cancelable, so the user cannot dismiss it while the upload chain runs.
        LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this)
                .setMessage("上传音频中....")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog1 = loadBuilder.create();
    }


}
