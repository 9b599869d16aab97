/*
 * Shows the current user's course as an expandable list of groups of audio items and sends taps
 * either to inline playback through a bound PlayMusicService or to exercise screens. onCreate
 * fetches the course, caches the raw response in preferences, builds the adapter, expands the last
 * studied item, then binds and starts the service with the serialized list. Type taps from the
 * adapter go through onItemListener and checkMusicBean, which downloads missing audio first;
 * initData then picks the target screen from parentType and childType. The play button tells
 * single from double taps with a 200 ms timer and playSetHandler, and service broadcasts keep
 * sMid, the highlighted row and the download banner in step.
 */
package com.jalriren.cet6.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.DownMusicManager;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.NewClassExpandListAdapter;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.gson.OnlineListGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.services.PlayMusicService;
import com.jalriren.cet6.tree.TreeHelper;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.OnlineUtils;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.UserUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.MessageDialog;
import com.jalriren.cet6.views.PlaySetDialog;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * 列表的显示
 */
public class NewClassActivity extends BaseActivity implements InterfaceUtil.OnDownCompletedListener, InterfaceUtil.OnExpandListTypeListener, View.OnClickListener {
    /**
     * Shown from onCreate and dismissed in both the error and response callbacks of the course
     * request.
     */
    private LoadingDialog loadingDialog;
    private ExpandableListView expandableListView;
    private NewClassExpandListAdapter expandListAdapter;
    /**
     * Passed to the download manager and the service so they can write progress into it; its tag
     * holds the bean being downloaded.
     */
    private TextView downNum;// 下载进度
    /**
     * Null until the course request succeeds; group and child positions from the list view index
     * straight into it.
     */
    private List<OnlineUtils> onlineUtils; //音频列表
    private RelativeLayout downBg;//下载布局
    private DownMusicManager downMusicManager;
    /**
     * Group and child of the last tapped row, read by checkOnlineUtilOnSetType, onComplete,
     * checkMusicBean and toMain. onItemListener updates only parentPosition.
     */
    private int parentPosition, childPosition;
    /**
     * Set in onItemListener and read later by initData, possibly after a download finishes in
     * onComplete.
     */
    private int childType, parentType;
    private String uId;
    /**
     * Checked before any download or playback; without it the permission dialog is shown instead.
     */
    private static String permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MessageDialog messageDialog;
    /**
     * Course id of the class the user started, used as the request id and as part of every study
     * record.
     */
    private String cId;
    private TextView titleTv;
    /**
     * Built together in initData as comma-joined lists of equal length, so the nth pId, nth qId
     * and nth title describe the same question.
     */
    private String pIds;
    private String qIds;
    private String titles;
    private MessageDialog permissionMessageDialog;
    /**
     * Horizontal progress dialog for waveform writing, driven only through handler messages.
     */
    private ProgressDialog mProgressDialog;
    private Button play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_class);
        initView();
        initLoadingDialog();
        registerMyReceiver();
        initProgressDialog();
        // The user id must be read first because the stored current item id is kept per user.
        uId = MusicApplication.instance.getUserInfo().getUid();
        // Id of the last started item; it decides which row initExpand opens and is handed to the
        // service.
        sMid = SharedPreferencesUtil.getUserStartClassMp3Id(getApplicationContext(), uId);
        downMusicManager = new DownMusicManager(getApplicationContext());
        cId = SharedPreferencesUtil.getUserStartClassId(getApplicationContext(), MusicApplication.instance.userInfo.getUid());//获取当前用户 开始学习的 班级id
        // The title is chosen by matching cId against the VIP or the free course id; if neither
        // matches, the layout's default text stays.
        if (cId.equals(MusicApplication.instance.userInfo.getVipcourseid())) {
            titleTv.setText(MusicApplication.instance.userInfo.getVipcoursename());
        } else {
            if (cId.equals(MusicApplication.instance.userInfo.getFreecourseid()))
                titleTv.setText(MusicApplication.instance.userInfo.getFreecoursename());
        }
        // Requests the course tree for cId; the list view stays empty until the response arrives.
        GetBuilder getBuilder = OkHttpUtils.get().url("http://www.course-host.example/api_product/course");
        getBuilder.addParams("id", cId);
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                loadingDialog.dismiss();
                Gson gson = new Gson();
                // The TypeToken keeps the generic RequestResult<OnlineListGson> type so Gson can
                // fill the nested list.
                RequestResult<OnlineListGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());
                // Success means ret is the string "0" and data is present; anything else shows the
                // server's msg.
                if ("0".equals(requestResult.ret) && requestResult.data != null) {
                    UserEntity userEntity = MusicApplication.instance.getDaoSession().getUserEntityDao().load(UserUtil.getCurrentUserId(getApplicationContext()));
                    SharedPreferences preferences = getSharedPreferences("new_music_node", Context.MODE_PRIVATE);
                    // Caches the raw JSON in the "new_music_node" preferences under a key made of
                    // uid, grade name and grade id joined with no separator.
                    preferences.edit().putString(userEntity.getUid() + userEntity.getGrade_name() + userEntity.getGrade_id(), response).apply();
                    onlineUtils = requestResult.data.list;
                    // The loop variable shadows the field; each group's course list gets its
                    // download state checked by TreeHelper.
                    for (OnlineUtils onlineUtils : onlineUtils) {
                        //判断是否下载了音频和日志
                        TreeHelper.checkMusicDownload(onlineUtils.course);
                    }
                    // The adapter gets sMid so it can mark the current item.
                    expandListAdapter = new NewClassExpandListAdapter(onlineUtils, getApplicationContext(), null, sMid);
                    expandableListView.setAdapter(expandListAdapter);
                    expandListAdapter.setOnTypeClickListener(NewClassActivity.this);
                    // Has to run after setAdapter, since it expands groups and selects a child of
                    // the new adapter.
                    initExpand();//初始化 展开上一次听的音频
                    // The service is bound only for a non-empty list, so playBinder and connection
                    // stay null otherwise. Starting it as well as binding keeps it running after
                    // unbindService in onDestroy.
                    if (onlineUtils != null && onlineUtils.size() > 0) {
                        //开启服务
                        connection = new PlayerConnection();
                        playerServiceIntent = new Intent(getApplicationContext(), PlayMusicService.class);
                        // The whole list goes to the service as a JSON string extra, together with
                        // the current item id and the user id.
                        playerServiceIntent.putExtra("onlineUtils", GsonUtils.objectToString(onlineUtils));
                        playerServiceIntent.putExtra("mId", sMid);
                        playerServiceIntent.putExtra("uId", uId);
                        bindService(playerServiceIntent, connection, Context.BIND_AUTO_CREATE);
                        startService(playerServiceIntent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.base_title);
        downBg = (RelativeLayout) findViewById(R.id.new_class_down_bg);
        downNum = (TextView) findViewById(R.id.new_class_down_num);
        expandableListView = (ExpandableListView) findViewById(R.id.new_class_expand_list);
        DragFloatActionButton button = (DragFloatActionButton) findViewById(R.id.new_class_study);
        play = (Button) findViewById(R.id.new_class_play);
        // A plain row tap makes the row the current item (stored id and title, adapter highlight)
        // before its type decides what happens.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int parent, int child, long l) {
                MusicBean musicBean = onlineUtils.get(parent).course.get(child);
                saveMusicBeanId(musicBean.getId());
                saveMusicName(musicBean.getTitle());
                //解决  播发列表里 的item  显示状态
                expandListAdapter.initChildData(musicBean.getId());
                parentPosition = parent;
                childPosition = child;
                // Types 0, 1, 4 and 5 open inline and switch playback only when the service is
                // already playing. Types 2 and 6 pause and open the spot read screen with that
                // type. Type 3 pauses and branches on the question_type string.
                int type = SentenceDataHelperUtil.getQuestionType(musicBean);
                switch (type) {
                    case 0:
                        expandListAdapter.initOpenData(type, parent, child);
                        // When nothing is playing the tap only changes the selection; the next
                        // play press starts from this item through sMid.
                        if (playBinder != null && playBinder.getPlayNow()) {
                            playBinder.playMusic(musicBean.getId());
                        }
                        break;
                    case 1:
                        expandListAdapter.initOpenData(type, parent, child);
                        if (playBinder != null && playBinder.getPlayNow()) {
                            playBinder.playMusic(musicBean.getId());
                        }
                        break;
                    case 2:
                        musicPause();//判断音乐是否播放
                        StartIntentConfig.startToSpotReadActivity(getApplicationContext(), musicBean, 2);
                        break;
                    case 3:
                        musicPause();//判断音乐是否播放
                        switch (musicBean.getQuestion_type()) {
                            case "3"://听写
                                StartIntentConfig.startSilentFillActivity(getApplicationContext(), musicBean.getTitle(), musicBean.getId());
                                break;
                            case "2":
                                StartIntentConfig.startQuestionActivity(getApplicationContext(), musicBean.getId());
                                break;
                            default:
                                // Any question_type other than "3" or "2" opens the cloze test
                                // with an empty extra string and 0.
                                StartIntentConfig.startToClozeTestActivity(getApplicationContext(), musicBean.getId(), musicBean.getTitle(), musicBean.getQuestion_type(), "", 0);
                                break;
                        }
                        break;
                    case 4:
                        expandListAdapter.initOpenData(type, parent, child);
                        if (playBinder != null && playBinder.getPlayNow()) {
                            playBinder.playMusic(musicBean.getId());
                        }
                        break;
                    case 5:
                        expandListAdapter.initOpenData(type, parent, child);
                        if (playBinder != null && playBinder.getPlayNow()) {
                            playBinder.playMusic(musicBean.getId());
                        }
                        break;
                    case 6:
                        musicPause();//判断音乐是否播放
                        StartIntentConfig.startToSpotReadActivity(getApplicationContext(), musicBean, 6);
                        break;
                }
                // Returning false leaves the click unconsumed for the list view.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initMessageDialog();
            }
        });
        play.setOnClickListener(this);
    }


    /**
     * Persists the id per user and updates sMid, so playMusic, onResume and initExpand all see the
     * new current item.
     */
    private void saveMusicBeanId(String mId) {
        SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(), uId, mId);
        sMid = mId;
    }

    private void saveMusicName(String name) {
        SharedPreferencesUtil.setUserStartClassMp3Name(getApplicationContext(), name);
    }

    /**
     * This screen's view of whether audio is playing; it drives the play button label and is
     * refreshed from the binder on connect.
     */
    private boolean isPlay;

    /**
     * 初始化 播放文字
     */
    private void initPlayText() {
        if (isPlay) {
            play.setText("暂停");
        } else {
            play.setText("泛听");
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (view == play) {
            OnClick();
        }
    }

    /**
     * 显示设置 dialog
     */
    private void initPlaySet(int type) {
        // The dialog and its listener are created once and reused. The listener's type argument
        // tells the confirm action (0) from the start-study action.
        if (playSetDialog == null) {
            playSetDialog = new PlaySetDialog(this, uId);
            playSetDialog.setOnSectionListener(new PlaySetDialog.OnSureClickListener() {
                @Override
                public void onSure(int type) {
                    // On confirm, a current item that does not fit the chosen mode only triggers a
                    // notice; the mode is still applied and playMusic runs.
                    if (type == 0) {//确定 设置
                        //如果当前确定类型和 当前音频不符合  就跳过
                        if (!checkOnlineUtilOnSetType()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "音频不符合该设置模式,已帮您自动跳过", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (playBinder != null) {
                            playBinder.setSetType();
                        }
                        playMusic();
                        playSetDialog.dismiss();
                    } else {//开始学习
                        if (checkOnlineUtilOnSetType()) {
                            if (playBinder != null) {
                                playBinder.setSetType();
                            }
                            playSetDialog.dismiss();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "音频不符合该设置模式", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                }
            });
        }
        // The type is set after show: 0 from a single tap while idle, 1 from a double tap.
        playSetDialog.show();
        playSetDialog.setType(type);
    }

    /**
     * 播放音乐音频
     */
    private void playMusic() {
        // Does nothing until the service is bound; without storage permission the permission
        // dialog is shown instead.
        if (playBinder != null) {
            if (!Utils.hasPermission(getApplicationContext(), permissionName)) {
                initPermissionMessageDialog();
            } else {
                // The service is told the current item before anything plays.
                playBinder.setMId(sMid);
                List<OnlineUtils> playOnline = playBinder.getOnlineUtils();
                if (onlineUtils != null && onlineUtils.size() > 0) {
                    playBinder.setPlayerNow(true);//设置已点击播发音频
                    playBinder.setDownTv(downNum);
                    // Compares the first group id of the service's list with this screen's list.
                    // If they match, the service just plays; if they differ, or the service has no
                    // list, the new list goes to it with auto-play after download. For example, a
                    // service still holding another course's list gets setOnlineUtils.
                    if (playOnline != null && playOnline.size() > 0) {
                        String id1 = playOnline.get(0).id;
                        String id2 = onlineUtils.get(0).id;
                        if (id1.equals(id2)) {
                            playBinder.playMusic();
                        } else {
                            playBinder.setDownPlayer(true);//设置下载完成后是否自己播放
                            playBinder.setOnlineUtils(onlineUtils, sMid);
                        }
                    } else {
                        playBinder.setDownPlayer(true);//设置下载完成后是否自己播放
                        playBinder.setOnlineUtils(onlineUtils, sMid);
                    }
                    // The button switches to its pause label as soon as playback is requested,
                    // before any download finishes.
                    isPlay = true;
                    initPlayText();
                }
            }
        }
    }

    /**
     * 根据音频类型 和 播放设置 类型，判断音频是否可播放
     *
     * @return 是否可播放
     */
    private boolean checkOnlineUtilOnSetType() {
        // Returns false when the list is missing or the stored positions are out of range.
        boolean check = false;
        if (onlineUtils != null && onlineUtils.size() > parentPosition && onlineUtils.get(parentPosition) != null && onlineUtils.get(parentPosition).course.size() > childPosition) {
            int setType = SharedPreferencesUtil.getPlayerSet(getApplicationContext(), uId);
            MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
            int type = SentenceDataHelperUtil.getQuestionType(musicBean);
            // Compares the stored play mode with the item's type. Modes 0 and 1 accept types 0, 1,
            // 4 and 5; mode 2 accepts only 0 and 1; any other mode accepts nothing. For example,
            // mode 2 with a type 4 item gives false.
            switch (setType) {
                case 0:
                case 1:
                    if (type == 0 || type == 1 || type == 4 || type == 5) {
                        check = true;
                    }
                    break;
                case 2:
                    if (type == 0 || type == 1) {
                        check = true;
                    }
                    break;
            }
        }
        return check;
    }

    /**
     * 视频or文字讲解
     */
    private void initMessageDialog() {
        // Built once; both choices pass the same "-1" and "02" arguments, one to the text screen
        // and one through getExplain to the video screen.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this, "请选择说明类型", "说明", "视频说明", "文字说明");
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startToExplainActivity(NewClassActivity.this, uId, "-1", "02");//文字说明
                }

                @Override
                public void onCancelClick(int type) {
                    StartIntentConfig.startToVideoExplainActivity(getApplicationContext(), SentenceDataHelperUtil.getExplain("-1", "02"));//视频说明
                }
            });
        }
        messageDialog.show();
    }

    /**
     * Same navigation as the back key in onKeyDown.
     */
    public void OnBack(View view) {
        StartIntentConfig.startToNewGradeActivity(this);
    }


    /**
     * Scans groups, then children, in order; the first child whose id equals sMid has its group
     * expanded and is selected, and the scan stops. If no id matches, nothing changes. Needs
     * onlineUtils to be set.
     */
    private void initExpand() {
        for (int i = 0; i < onlineUtils.size(); i++) {
            for (int k = 0; k < onlineUtils.get(i).course.size(); k++) {
                if (onlineUtils.get(i).course.get(k).getId().equals(sMid)) {
                    expandableListView.expandGroup(i);
                    expandableListView.setSelectedChild(i, k, true);
                    return;
                }
            }
        }
    }

    /**
     * Cannot be cancelled or dismissed by an outside touch, so the screen waits for the course
     * request.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false).setCancelOutside(false);
            loadingDialog = builder.create();
        }
        loadingDialog.show();
    }

    /**
     * 下载完成回调
     */
    @Override
    public void onComplete(MusicBean musicBean) {
        // Called by the download manager after checkMusicBean started a download. It records the
        // study entry and continues with the parentType and childType saved in onItemListener.
        downBg.setVisibility(View.GONE);
        SharedPreferencesUtil.setStudyRecords(getApplicationContext(), uId, cId, onlineUtils.get(parentPosition), musicBean);//保存学习记录
        initData(musicBean);
    }

    /**
     * 重写 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips super.onKeyDown and opens the grade screen instead.
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StartIntentConfig.startToNewGradeActivity(this);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * item 点击选择
     */
    @Override
    public void onExpandListTypeListener(int parentType, int childType, int parentPosition, int childPosition) {
        // Adapter callback for a type button on a row; the positions index into onlineUtils.
        MusicBean musicBean = onlineUtils.get(parentPosition).course.get(childPosition);
        onItemListener(parentType, childType, parentPosition, musicBean);
    }

    /**
     * 选择 类型 判断 音频是否 存在并 下载音频 、日志
     *
     * @param childType  子节点 类型 根据文件audio
     */
    private void onItemListener(int parentType, int childType, int parentPosition, MusicBean musicBean) {
        // Pauses first so a playing track does not continue under the next screen.
        musicPause();//判断音乐是否播放
        this.parentPosition = parentPosition;
        this.childType = childType;
        this.parentType = parentType;
        checkMusicBean(musicBean);
    }

    /**
     * 检查下载
     */
    private void checkMusicBean(MusicBean musicBean) {
        // Three paths. No permission shows the dialog. No download entity, or an entity whose file
        // is gone, starts a single download that ends in onComplete. An existing file records the
        // study entry and goes straight to initData.
        if (!Utils.hasPermission(getApplicationContext(), permissionName)) {//如果没有读写权限
            initPermissionMessageDialog();
        } else if (musicBean.downloadEntity == null) {//如果下载实体为空
            // The bean is put on the progress view's tag before the download starts, so the view
            // is tied to this item.
            downNum.setTag(musicBean);
            downBg.setVisibility(View.VISIBLE);
            // The group id comes from parentPosition, which onItemListener has already set.
            downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downNum, this);
        } else {
            File file = new File(musicBean.downloadEntity.getFileurl());
            if (!file.exists()) {//如果文件不存在
                if (!Utils.hasPermission(getApplicationContext(), permissionName)) {
                    initPermissionMessageDialog();
                } else {
                    downNum.setTag(musicBean);
                    downBg.setVisibility(View.VISIBLE);
                    downMusicManager.startDownOneMusic(musicBean, onlineUtils.get(parentPosition).id, downNum, this);
                }
            } else {
                //保存学习记录里面
                SharedPreferencesUtil.setStudyRecords(getApplicationContext(), uId, cId, onlineUtils.get(parentPosition), musicBean);
                initData(musicBean);
            }
        }
    }


    /**
     * 权限设置提示
     */
    private void initPermissionMessageDialog() {
        // Built once and not closable by an outside touch. onSureClick opens the app settings,
        // while onCancelClick closes this screen.
        if (permissionMessageDialog == null) {
            permissionMessageDialog = new MessageDialog(this, "获取存储权限失败,无法下载音频", "权限说明", "取消", "去设置");
            permissionMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startAppSettings(getApplicationContext());
                }

                @Override
                public void onCancelClick(int type) {
                    finish();
                }
            });
            permissionMessageDialog.setTouchOutside(false);
        }
        permissionMessageDialog.show();
    }


    /**
     * 跳转各个页面   所有类型 都在这里处理
     */
    private void initData(MusicBean musicBean) {
        // Chooses the next screen from parentType and childType. Most paths fill pIds, qIds and
        // titles from Utils.getPIds and getQIds entries; each title is looked up by the
        // concatenated pId and qId. Waveform, custom cloze and spot read paths return early, and
        // parentType 6 does nothing.
        if (parentType == 0) {//一批
            if (childType == 2) {//必刷
                // Three entries; the third qId is index 0, or index 1 when question_type contains
                // "1".
                String id1 = Utils.getPIds()[2];
                String id2 = Utils.getQIds()[0];
                String question_type = musicBean.getQuestion_type();
                if (question_type.contains("1")) {
                    id2 = Utils.getQIds()[1];
                }
                // The first two pairs use getPIds()[1] with qIds 0 and 1, and the third uses id1
                // with id2.
                pIds = Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + id1;
                qIds = Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + id2;
                titles = Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1]) + "," + Utils.getQuestionName(id1 + id2);
            } else if (childType == 3) {//精刷
                // Seven parallel entries; the order of the pId and qId indices must match, because
                // titles pairs them position by position.
                pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[4] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[5] + "," + Utils.getQIds()[0];
                titles = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[4]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[10]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11]) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[5]) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0]);
            } else if (childType == 5) {//句（段）自测
                writeWav(musicBean);//绘制波形并跳转
                return;
            }
        } else if (parentType == 1) {//二批
            if (childType == 2) {//二批 必刷
                // Seven entries again, with different index pairs from the first-group branch
                // above.
                pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
                qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[0] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[0];
                titles = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[1]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2]) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[1]) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2]) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0]);
            } else if (childType == 3) {//二批 精刷
                // Five entries; a sixth pair is appended below when question_type contains "7".
                pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[1] + "," + Utils.getPIds()[0];
                qIds = Utils.getQIds()[3] + "," + Utils.getQIds()[4] + "," + Utils.getQIds()[10] + "," + Utils.getQIds()[11] + "," + Utils.getQIds()[5];
                titles = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[4]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[10]) + "," + Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11]) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[5]);
                if (musicBean.getQuestion_type().contains("7")) {
                    // Appends to all three lists together so they keep the same length.
                    pIds += "," + Utils.getPIds()[2];
                    qIds += "," + Utils.getQIds()[6];
                    titles += "," + Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[6]);
                }
            } else if (childType == 4) {//二批 自定义完型
                StartIntentConfig.jumpCustomClozeActivity(getApplicationContext(), musicBean);
                return;
            } else if (childType == 1) {//二批 预讲
                StartIntentConfig.startToSpotReadActivity(getApplicationContext(), musicBean, 0);
                return;
            } else if (childType == 5) {//二批 句（段）自测
                writeWav(musicBean);//绘制波形并跳转
                return;
            }
        } else if (parentType == 4) {//开腔练习
            if (childType == 5) {//句（段）自测
                writeWav(musicBean);
                return;
            }
            // Every other child type here gets a single pair.
            pIds = Utils.getPIds()[2];
            qIds = Utils.getQIds()[0];
            titles = Utils.getQuestionName(Utils.getPIds()[2] + Utils.getQIds()[0]);
        } else if (parentType == 5) {//句段自测
            writeWav(musicBean);
            return;
        } else if (parentType == 6) {//语言分析
            return;
        }
        // When pIds contains "01" and no recommended words are stored for this item and user, the
        // word choice screen opens first with the same lists; otherwise the recommend screen opens
        // directly.
        if (pIds.contains("01")) {
            List<WordUtil> wordUtils = SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), musicBean.getId(), uId);
            if (wordUtils == null) {
                StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), musicBean, pIds, qIds, titles);
                return;
            }
        }
        StartIntentConfig.startRecommendActivity(getApplicationContext(), musicBean, titles, pIds, qIds);
    }

    /**
     * 波形
     */
    private void writeWav(MusicBean musicBean) {
        //可播放 已绘制
        if (PcmWaveFileHelper.canPlay(musicBean.downloadEntity.getFileurl(), musicBean.getId())) {
            //跳转到主页面
            toMain(musicBean);
        } else {//未绘制
            // Message 2 resets the progress dialog and shows it before writing starts. The
            // listener then sends 0 to dismiss it and calls toMain, sends 1 to report failure, or
            // posts progress as message 3.
            handler.sendEmptyMessage(2);
            // Writes waveform data for the downloaded file, keyed by the item id; the next call's
            // canPlay check then skips this step.
            PcmWaveFileHelper.write(musicBean.downloadEntity.getFileurl(), musicBean.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                @Override
                public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                    handler.sendEmptyMessage(0);
                    //跳转到主页面
                    toMain(musicBean);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void reportProgress(double fractionComplete) {
                    // Progress is sent through the handler rather than touching the dialog here.
                    updateProgressDialogProgress(fractionComplete);
                }
            });
        }
    }

    /**
     * Message codes: 0 dismisses the progress dialog, 1 shows the failure toast, 2 shows the
     * dialog at zero, 3 sets progress to arg1. The no-argument Handler runs on the looper of the
     * thread that builds this activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;
            if (index == 1) {
                Toast.makeText(getApplicationContext(), "绘制波形失败,请重试", Toast.LENGTH_SHORT).show();
            } else if (2 == index) {
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
            } else if (3 == index) {
                mProgressDialog.setProgress(msg.arg1);
            } else if (index == 0) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * 播放暂停
     */
    private void musicPause() {
        // Acts only while the service reports playing. Clearing the download auto-play flag as
        // well stops a pending download from starting audio after the user has moved on.
        if (playBinder != null && playBinder.getPlayNow()) {//播放
            playBinder.setPlayerNow(false);
            playBinder.setDownPlayer(false);
            playBinder.playPause();
            isPlay = false;
            initPlayText();
        }
    }

    /**
     * 重启 更新 播放列表
     */
    @Override
    protected void onResume() {
        // The binder check also guarantees the adapter and list exist, since binding happens only
        // after they are set. The stored id is reloaded and the list re-highlighted.
        super.onResume();
        if (playBinder != null) {
            sMid = SharedPreferencesUtil.getUserStartClassMp3Id(getApplicationContext(), uId);
            expandListAdapter.initChildData(sMid);
            initExpand();
        }
    }

    /**
     * 是否双击
     */
    private boolean isDoubleClick;

    /**
     * Double-tap detection. A first tap stores its time and starts a thread sleeping 200 ms. A
     * second tap 150 ms later gives 150 < 200 and sends 0, and playSetHandler then sets
     * isDoubleClick, so the waking thread sends nothing. With no second tap the thread clears
     * firstClickTime and sends 1.
     */
    private void OnClick() {
        if (firstClickTime > 0) {
            long secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                playSetHandler.sendEmptyMessage(0);
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // Clearing the time makes the next tap count as a first tap again.
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        playSetHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Pauses, then unbinds only when a connection was created, which happens only for a
        // non-empty list. The receiver registered in onCreate is removed here.
        super.onDestroy();
        musicPause();
        if (connection != null) {
            unbindService(connection);
        }
        //解绑广播
        unregisterReceiver(myReceiver);

    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // Receives the service's current-item and download events and its skip notice, so the
        // screen follows automatic track changes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC");//发送音频id事件
        intentFilter.addAction("com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN");//开始下载
        intentFilter.addAction("com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN_COMPLETE");//下载完成
        intentFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.SKIP");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service has moved to another item: it is stored as current and the list is
            // expanded and highlighted to match.
            if (intent.getAction().equals("com.jalriren.cet6.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC")) {//发送音频id
                String mId = intent.getStringExtra("mId");
                sMid = mId;
                saveMusicBeanId(sMid);
                initExpand();
                expandListAdapter.initChildData(sMid);
            } else if (intent.getAction().equals("com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN")) {//开始下载 显示进度
                downBg.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN_COMPLETE")) {//下载完成 隐藏进度
                downBg.setVisibility(View.GONE);
            } else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.SKIP")) {
                Toast.makeText(getApplicationContext(), "音频不符合播放要求,已为您自动跳过", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private PlaySetDialog playSetDialog;
    /**
     * Null until onServiceConnected; every use checks for null first.
     */
    private PlayMusicService.PlayBinder playBinder; //服务提供者
    private PlayerConnection connection;
    /**
     * Current item id; it is updated by row taps, service broadcasts and onResume, and stored per
     * user through saveMusicBeanId.
     */
    private String sMid;
    private Intent playerServiceIntent;

    private class PlayerConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Label and isPlay are taken from the service, so reopening this screen shows the true
            // state.
            playBinder = (PlayMusicService.PlayBinder) service;
            isPlay = playBinder.isPlaying();
            initPlayText();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }


    /**
     * 上次一个点击 时间
     */
    private long firstClickTime = 0;

    /**
     * 处理 点击事件  0、双击  1、单次点击
     */
    @SuppressLint("HandlerLeak")
    private Handler playSetHandler = new Handler() {
        // Message 0 (double tap) opens the settings with type 1 and marks the double tap, so the
        // timer thread stays silent. Anything else (single tap) pauses when playing, or opens the
        // settings with type 0 when idle; confirming there starts playMusic.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                initPlaySet(1);
                firstClickTime = 0;
                isDoubleClick = true;//双击
            } else {
                if (playBinder != null) {
                    if (playBinder.getPlayNow()) {
                        playBinder.setDownPlayer(false);//设置下载完成后是否自己播放
                        playBinder.setPlayerNow(false);
                        playBinder.playPause();
                        isPlay = false;
                        initPlayText();
                    } else {
                        initPlaySet(0);
                    }
                }
            }
        }
    };

    /**
     * Stores the tapped group's item list, then the chosen item as the last played, before
     * MainActivity opens.
     */
    private void toMain(MusicBean musicBean) {
        Utils.setPlayMusicBeans(getApplicationContext(), onlineUtils.get(parentPosition).course);
        MusicUtil.saveLastedMusic(getApplicationContext(), musicBean);
        Utils.setPlayLastMusicBean(getApplicationContext(), musicBean);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化 进度 dialog
     */
    private void initProgressDialog() {
        // Created once in onCreate and reused for every waveform write; it can be cancelled by the
        // user.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Scales the fraction to the dialog's range; with a max of 100 and a fraction of 0.42, arg1 is
     * 42. Sending it through the handler keeps the dialog update on the handler's thread.
     */
    private void updateProgressDialogProgress(double fractionComplete) {
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = (int) (mProgressDialog.getMax() * fractionComplete);
        handler.sendMessage(message);
    }

}
