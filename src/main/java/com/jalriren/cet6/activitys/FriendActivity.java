package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.FriendAdapter;
import com.jalriren.cet6.adapter.FriendGroupAdapter;
import com.jalriren.cet6.adapter.GroupMessageAdapter;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.gson.FriendGson;
import com.jalriren.cet6.gson.GroupMessageUtilGson;
import com.jalriren.cet6.gson.GroupUtilGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.scan.ScanActivity;
import com.jalriren.cet6.utils.CenterDialogUtils;
import com.jalriren.cet6.utils.GroupMessageUtil;
import com.jalriren.cet6.utils.GroupUtil;
import com.jalriren.cet6.utils.RequestCodeUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.QuestionPopMenu;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * 好友页面
 */
public class FriendActivity extends BaseActivity implements View.OnClickListener {

    private static final int ps = 25;
    private int messagePage = 1;
    private int friendPage = 1;
    private int groupPage = 1;
    private int groupMessagePage = 1;
    private Button message;//新朋友
    private Button myFriend;//我的好友
    private Button qun;//我的群

    private Button delete;
    private Button creatGroup;
    private Button exitGroup;

    private ListView messageListView;
    private ListView friendListView;
    private ListView groupListView;

    private LinearLayout friendTypeBg;
    private LinearLayout messageTopBg;
    private Button agree;
    private Button refuse;

    private List<UserEntity> messageUsers = new ArrayList<>();
    private List<UserEntity> friendUsers = new ArrayList<>();
    private List<GroupUtil> groupUtils = new ArrayList<>();
    private List<GroupMessageUtil> groupMessageUtils = new ArrayList<>();

    private FriendAdapter messageAdapter;
    private FriendAdapter friendAdapter;
    private FriendGroupAdapter groupAdapter;

    private SwipeRefreshView messageSwipe;
    private SwipeRefreshView friendSwipe;
    private SwipeRefreshView groupSwipe;

    private int titleType;//0为消息页面，1为好友页面，2为群页面
    private int messageType;//0为好友消息，1为群消息

    private HashSet<GroupMessageUtil> groupMessageIds = new HashSet<>();
    private HashSet<String> messageIds = new HashSet<>();
    private HashSet<String> friendIds = new HashSet<>();
    private HashSet<String> groupIds = new HashSet<>();

    private CenterDialogUtils creatGroupDialog;
    private GroupMessageAdapter groupMessageAdapter;
    private ListView groupMessageListView;
    private LoadingDialog dialog;

    private TextView addTv;//添加加好友，群

    private TextView message1;//好友申请
    private TextView message2;//群通知
    private CenterDialogUtils addGroupDialoh;

    private static final String[] menus = new String[]{"加群", "加好友"};

    private QuestionPopMenu questionPopMenu;//添加弹出菜单

    private ImageButton back;//返回按钮
    private SwipeRefreshView groupMessageSwipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        initView();
        messageAdapter = new FriendAdapter(messageUsers, getApplicationContext(), messageIds);
        friendAdapter = new FriendAdapter(friendUsers, getApplicationContext(), friendIds);
        groupAdapter = new FriendGroupAdapter(groupUtils, getApplicationContext(), groupIds);
        groupMessageAdapter = new GroupMessageAdapter(groupMessageUtils, getApplicationContext(), groupMessageIds);
        groupMessageListView.setAdapter(groupMessageAdapter);
        messageListView.setAdapter(messageAdapter);
        friendListView.setAdapter(friendAdapter);
        groupListView.setAdapter(groupAdapter);
        setSwipeRefreshViewListener();
        initLoadingDialog();
        initFriendBg();
        getUsers();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.friend_back);
        agree = (Button) findViewById(R.id.friend_agree);
        delete = (Button) findViewById(R.id.friend_delete);
        refuse = (Button) findViewById(R.id.friend_refuse);
        message = (Button) findViewById(R.id.friend_message);
        myFriend = (Button) findViewById(R.id.my_friend);
        qun = (Button) findViewById(R.id.my_qun);
        creatGroup = (Button) findViewById(R.id.creat_group);
        messageListView = (ListView) findViewById(R.id.friend_message_list_view);
        messageSwipe = (SwipeRefreshView) findViewById(R.id.friend_message_swipe_refresh);
        friendListView = (ListView) findViewById(R.id.friend_list_view);
        friendSwipe = (SwipeRefreshView) findViewById(R.id.friend_swipe_refresh);
        friendTypeBg = (LinearLayout) findViewById(R.id.friend_type_bg);
        exitGroup = (Button) findViewById(R.id.exit_group);
        groupSwipe = (SwipeRefreshView) findViewById(R.id.group_swipe_refresh);
        groupListView = (ListView) findViewById(R.id.group_list_view);
        addTv = (TextView) findViewById(R.id.my_friend_add);
        messageTopBg = (LinearLayout) findViewById(R.id.friend_message_top_bg);
        message1 = (TextView) findViewById(R.id.friend_message_1);
        message2 = (TextView) findViewById(R.id.friend_message_2);
        groupMessageSwipe = (SwipeRefreshView) findViewById(R.id.group_message_swipe_refresh);
        groupMessageListView = (ListView) findViewById(R.id.group_message_list_view);
        back.setOnClickListener(this);
        agree.setOnClickListener(this);
        delete.setOnClickListener(this);
        refuse.setOnClickListener(this);
        message.setOnClickListener(this);
        myFriend.setOnClickListener(this);
        qun.setOnClickListener(this);
        creatGroup.setOnClickListener(this);
        exitGroup.setOnClickListener(this);
        addTv.setOnClickListener(this);
        message1.setOnClickListener(this);
        message2.setOnClickListener(this);

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(messageIds.contains(messageAdapter.getItem(position))){
                    messageIds.remove(messageAdapter.getItem(position));
                }else {
                    messageIds.add((String) messageAdapter.getItem(position));
                }
                initFriendTypeBg(messageIds);
                messageAdapter.initIds(messageIds);
            }
        });

        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(friendIds.contains(friendAdapter.getItem(position))){
                    friendIds.remove(friendAdapter.getItem(position));
                }else {
                    friendIds.add((String) friendAdapter.getItem(position));
                }
                initFriendTypeBg(friendIds);
                friendAdapter.initIds(friendIds);
            }
        });

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                groupIds.clear();//打开的群，退群时用
                groupIds.add((String) groupAdapter.getItem(position));
                groupAdapter.initIds(groupIds);
                initFriendTypeBg(groupIds);
                Intent intent = new Intent(getApplicationContext(), GroupUserActivity.class);
                intent.putExtra("gId", (String) groupAdapter.getItem(position));
                startActivity(intent);
            }
        });

        groupMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (groupMessageIds.contains(groupMessageAdapter.getItem(position))) {
                    groupMessageIds.clear();
                } else {
                    groupMessageIds.clear();
                    groupMessageIds.add((GroupMessageUtil) groupMessageAdapter.getItem(position));
                }
                groupMessageAdapter.initIds(groupMessageIds);
                initFriendTypeBg(messageIds);
            }
        });
    }

    /**
     * 初始化好友切换
     */
    private void initFriendBg() {
        switch (titleType) {
            case 0:
                message.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                myFriend.setBackground(null);
                qun.setBackground(null);

                delete.setVisibility(View.GONE);
                creatGroup.setVisibility(View.GONE);
                exitGroup.setVisibility(View.GONE);

                agree.setVisibility(View.VISIBLE);
                refuse.setVisibility(View.VISIBLE);

                initFriendTypeBg(messageIds);
                initMessageBg();

                friendSwipe.setVisibility(View.GONE);
                groupSwipe.setVisibility(View.GONE);
                messageTopBg.setVisibility(View.VISIBLE);
                break;
            case 1:
                myFriend.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                message.setBackground(null);
                qun.setBackground(null);

                delete.setVisibility(View.VISIBLE);
                creatGroup.setVisibility(View.VISIBLE);
                exitGroup.setVisibility(View.GONE);

                agree.setVisibility(View.GONE);
                refuse.setVisibility(View.GONE);

                initFriendTypeBg(friendIds);

                messageSwipe.setVisibility(View.GONE);
                groupMessageSwipe.setVisibility(View.GONE);
                friendSwipe.setVisibility(View.VISIBLE);
                groupSwipe.setVisibility(View.GONE);
                messageTopBg.setVisibility(View.GONE);
                break;
            case 2:
                qun.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                message.setBackground(null);
                myFriend.setBackground(null);

                delete.setVisibility(View.GONE);
                creatGroup.setVisibility(View.GONE);
                exitGroup.setVisibility(View.VISIBLE);

                agree.setVisibility(View.GONE);
                refuse.setVisibility(View.GONE);

                initFriendTypeBg(groupIds);

                messageSwipe.setVisibility(View.GONE);
                friendSwipe.setVisibility(View.GONE);
                groupSwipe.setVisibility(View.VISIBLE);
                messageTopBg.setVisibility(View.GONE);
                groupMessageSwipe.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化消息背景
     */
    private void initMessageBg() {
        if (messageType == 0) {
            messageSwipe.setVisibility(View.VISIBLE);
            groupMessageSwipe.setVisibility(View.GONE);
            message1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
            message2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        } else {
            messageSwipe.setVisibility(View.GONE);
            groupMessageSwipe.setVisibility(View.VISIBLE);
            message2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
            message1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
        }
    }

    /**
     * 初始化顶部布局条目背景
     */
    private void initFriendTypeBg(HashSet<String> ids) {
        if (titleType == 0) {
            if (messageType == 0) {
                if (ids.size() == 0) {
                    friendTypeBg.setVisibility(View.GONE);
                } else {
                    friendTypeBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (groupMessageIds.size() == 0) {
                    friendTypeBg.setVisibility(View.GONE);
                } else {
                    friendTypeBg.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (ids.size() == 0) {
                friendTypeBg.setVisibility(View.GONE);
            } else {
                friendTypeBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加监听事件
     */
    private void setSwipeRefreshViewListener() {
        messageSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                messagePage = 1;
                messageUsers.clear();
                messageAdapter.notifyDataSetChanged();
                getUsers();
            }
        });

        messageSwipe.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                messagePage++;
                getUsers();
            }
        });

        friendSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                friendPage = 1;
                friendUsers.clear();
                friendAdapter.notifyDataSetChanged();
                getUsers();
            }
        });

        friendSwipe.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                friendPage++;
                getUsers();
            }
        });

        groupSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                groupPage = 1;
                groupUtils.clear();
                groupAdapter.notifyDataSetChanged();
                getGroups();
            }
        });

        groupSwipe.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                groupPage++;
                getGroups();
            }
        });

        groupMessageSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                groupMessagePage = 1;
                groupMessageIds.clear();
                groupMessageUtils.clear();
                groupMessageAdapter.notifyDataSetChanged();
                initFriendTypeBg(messageIds);
                getGroupMessage();
            }
        });

        groupMessageSwipe.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                groupMessagePage++;
                getGroupMessage();
            }
        });
    }

    /**
     * 请求用户数据
     */
    private void getUsers() {
        int state = 0;
        int p = 0;
        switch (titleType) {
            case 0:
                state = 2;
                p = messagePage;
                break;
            case 1:
                state = 1;
                p = friendPage;
                break;
        }
        OkHttpUtils.get().url("http://www.cet6-app.example/api_friend/list")
                .addParams("state", Integer.toString(state))
                .addParams("p", Integer.toString(p))
                .addParams("ps", Integer.toString(ps))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                initSweipe();
            }

            @Override
            public void onResponse(String s, int i) {
                Gson gson = new Gson();
                RequestResult<FriendGson> rr = gson.fromJson(s, new TypeToken<RequestResult<FriendGson>>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    if (rr.data.list != null && rr.data.list.size() != 0) {
                        if (titleType == 0) {
                            messageUsers.addAll(rr.data.list);
                            messageAdapter.initData(messageUsers);
                        } else {
                            friendUsers.addAll(rr.data.list);
                            friendAdapter.initData(friendUsers);
                        }
                    } else {
                        if (titleType == 0) {
                            if (messagePage != 1) {
                                Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            }
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            if (friendPage != 1) {
                                Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            }
                            friendAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
                initSweipe();
            }
        });
    }

    /**
     * 处理好友消息的请求
     */
    private void handleFriend(String state) {
        String uid = "";
        for (String s : messageIds) {
            uid += s + ",";
        }
        uid = uid.substring(0, uid.length() - 1);//去掉最后的逗号
        OkHttpUtils.get().url("http://www.cet6-app.example/api_friend/handle")
                .addParams("state", state)
                .addParams("uid", uid)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                Gson gson = new Gson();
                RequestResult rr = gson.fromJson(s, new TypeToken<RequestResult>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "处理成功", Toast.LENGTH_SHORT).show();
                    messagePage = 1;
                    messageUsers.clear();
                    messageIds.clear();
                    initFriendTypeBg(messageIds);
                    getUsers();
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 删除好友的请求
     */
    private void deleteFriend() {
        String uid = "";
        for (String s : friendIds) {
            uid += s + ",";
        }
        uid = uid.substring(0, uid.length() - 1);//去掉最后的逗号
        OkHttpUtils.get().url("http://www.cet6-app.example/api_friend/delete")
                .addParams("uid", uid)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                Gson gson = new Gson();
                RequestResult rr = gson.fromJson(s, new TypeToken<RequestResult>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "处理成功", Toast.LENGTH_SHORT).show();
                    friendPage = 1;
                    friendUsers.clear();
                    friendIds.clear();
                    initFriendTypeBg(friendIds);
                    getUsers();
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 初始化swrefresh
     */
    private void initSweipe() {
        if (titleType == 0) {
            if (messageType == 0) {
                messageSwipe.setRefreshing(false);
                messageSwipe.setLoading(false);
            } else {
                groupMessageSwipe.setRefreshing(false);
                groupMessageSwipe.setLoading(false);
            }
        } else if (titleType == 1) {
            friendSwipe.setRefreshing(false);
            friendSwipe.setLoading(false);
        } else {
            groupSwipe.setRefreshing(false);
            groupSwipe.setLoading(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == delete) {//删除好友
            deleteFriend();
        } else if (v == refuse) {//拒绝好友请求
            if (messageType == 0) {
                handleFriend("2");
            } else {
                hanldeGroupMessage("2");
            }
        } else if (v == agree) {//同意好友请求
            if (messageType == 0) {
                handleFriend("1");
            } else {
                hanldeGroupMessage("1");
            }
        } else if (v == message) {
            titleType = 0;
            initFriendBg();
            initMessageData();
        } else if (v == myFriend) {
            titleType = 1;
            initFriendBg();
            initFriendTypeBg(friendIds);
            if (friendUsers.size() == 0) {
                getUsers();
            }
        } else if (v == qun) {
            titleType = 2;
            initFriendBg();
            initFriendTypeBg(groupIds);
            if (groupUtils.size() == 0) {
                getGroups();
            }
        } else if (v == creatGroup) {//创建群
            if (creatGroupDialog == null) {
                creatGroupDialog = new CenterDialogUtils(FriendActivity.this,
                        R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                        new int[]{R.id.creat_group_dialog_name},
                        4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请填写群名称");
                creatGroupDialog.setOnCenterItemClickListener(new CenterDialogUtils.OnCenterItemClickListener() {
                    @Override
                    public void OnCenterItemClick(CenterDialogUtils dialog, View view) {
                        if (view.getId() == R.id.creat_group_cancel) {
                            dialog.dismiss();
                        } else if (view.getId() == R.id.creat_group_sure) {
                            String name = dialog.getText(0);
                            if (TextUtils.isEmpty(name)) {
                                Toast.makeText(getApplicationContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                creatGroup(name);
                            }
                        }
                    }
                });
            }

            creatGroupDialog.show();

        } else if (v == exitGroup) {//退出群
            exitGroup();
        } else if (v == addTv) {//添加群或者好友
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        questionPopMenu.initSeletePosition(-1);
                        if (position == 0) {//加群
                            if (addGroupDialoh == null) {
                                addGroupDialoh = new CenterDialogUtils(FriendActivity.this,
                                        R.layout.creat_group_dialog, new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                                        new int[]{R.id.creat_group_dialog_name},
                                        4, R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入群号");
                                addGroupDialoh.setOnCenterItemClickListener(new CenterDialogUtils.OnCenterItemClickListener() {
                                    @Override
                                    public void OnCenterItemClick(CenterDialogUtils dialog, View view) {
                                        if (view.getId() == R.id.creat_group_cancel) {
                                            dialog.dismiss();
                                        } else if (view.getId() == R.id.creat_group_sure) {
                                            String name = dialog.getText(0);
                                            if (TextUtils.isEmpty(name)) {
                                                Toast.makeText(getApplicationContext(), "群号不能为空", Toast.LENGTH_SHORT).show();
                                            } else {
                                                dialog.dismiss();
                                                addGroup(name);
                                            }
                                        }
                                    }
                                });
                            }
                            addGroupDialoh.show();
                        } else {//加好友
                            startActivityForResult(new Intent(FriendActivity.this, ScanActivity.class), RequestCodeUtils.FriendToScanCode);
                        }
                    }
                });
                questionPopMenu.initSeletePosition(-1);
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            int distofx = v.getWidth() - questionPopMenu.getContentView().getMeasuredWidth();
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, distofx + 5, 5, Gravity.START | Gravity.END);
        } else if (v == message1) {//显示好友请求
            messageType = 0;
            initMessageBg();
            initMessageData();
            initFriendTypeBg(messageIds);
        } else if (v == message2) {//显示群请求
            messageType = 1;
            initMessageBg();
            initMessageData();
            initFriendTypeBg(messageIds);
        }
    }

    /**
     * 判断请求数据类别而后进行请求
     */
    private void initMessageData() {
        if (messageType == 0) {//初始化好友请求数据
            if (messageUsers.size() == 0) {
                messagePage = 1;
                getUsers();
            }
        } else {//初始化群消息数据
            if (groupMessageUtils.size() == 0) {
                groupMessagePage = 1;
                getGroupMessage();
            }
        }
    }

    /**
     * 请求群消息
     */
    private void getGroupMessage() {
        OkHttpUtils.post().url("http://www.cet6-app.example/api_group/request")
                .addParams("p", String.valueOf(groupMessagePage))
                .addParams("ps", String.valueOf(ps))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                initSweipe();
            }

            @Override
            public void onResponse(String s, int i) {
                Gson gson = new Gson();
                RequestResult<GroupMessageUtilGson> rr = gson.fromJson(s, new TypeToken<RequestResult<GroupMessageUtilGson>>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    if (rr.data.list == null || rr.data.list.size() == 0) {
                        if (groupMessagePage != 1) {
                            Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        }
                        groupMessageAdapter.notifyDataSetChanged();
                    } else {
                        if (groupMessagePage == 1) {
                            groupMessageUtils.clear();
                        }
                        groupMessageUtils.addAll(rr.data.list);
                        groupMessageAdapter.initData(groupMessageUtils);
                    }
                }
                initSweipe();
            }
        });
    }

    /**
     * 初始化进度条
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
    }

    /**
     * 创建群的请求
     */
    private void creatGroup(String name) {
        dialog.show();
        String uid = "";
        for (String s : friendIds) {
            uid += s + ",";
        }
        uid = uid.substring(0, uid.length() - 1);//去掉最后的逗号
        OkHttpUtils.post().url("http://www.cet6-app.example/api_group/create")
                .addParams("name", name)
                .addParams("uid", uid)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                dialog.dismiss();
                Gson gson = new Gson();
                RequestResult rr = gson.fromJson(s, new TypeToken<RequestResult>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
                    friendIds.clear();
                    friendAdapter.initIds(friendIds);
                    initFriendTypeBg(friendIds);
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 请求群列表
     */
    private void getGroups() {
        OkHttpUtils.get().url("http://www.cet6-app.example/api_group/list")
                .addParams("p", String.valueOf(groupPage))
                .addParams("ps", String.valueOf(ps))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                initSweipe();
            }

            @Override
            public void onResponse(String s, int i) {
                Gson gson = new Gson();
                RequestResult<GroupUtilGson> rr = gson.fromJson(s, new TypeToken<RequestResult<GroupUtilGson>>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    if (rr.data.list == null || rr.data.list.size() == 0) {
                        if (groupPage != 1) {
                            Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                        }
                        groupAdapter.notifyDataSetChanged();
                    } else {
                        groupUtils.addAll(rr.data.list);
                        groupAdapter.initData(groupUtils);
                    }
                }
                initSweipe();
            }
        });
    }

    /**
     * 请求加入群
     */
    private void addGroup(String gid) {
        dialog.show();
        OkHttpUtils.get().url("http://www.cet6-app.example/api_group/join").addParams("gid", gid).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                dialog.dismiss();
                Gson gson = new Gson();
                RequestResult rr = gson.fromJson(s, new TypeToken<RequestResult>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 退出群
     */
    private void exitGroup() {
        dialog.show();
        OkHttpUtils.get().url("http://www.cet6-app.example/api_group/exit")
                .addParams("uid", MusicApplication.instance.getUserInfo().getUid())
                .addParams("gid", groupIds.iterator().next())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                dialog.dismiss();
                Gson gson = new Gson();
                RequestResult rr = gson.fromJson(s, new TypeToken<RequestResult>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    groupPage = 1;
                    groupUtils.clear();
                    groupIds.clear();
                    groupAdapter.initIds(groupIds);
                    initFriendTypeBg(groupIds);
                    getGroups();
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 处理群消息
     */
    private void hanldeGroupMessage(String state) {
        dialog.show();
        String uId = groupMessageIds.iterator().next().getUid();
        String gId = groupMessageIds.iterator().next().getGid();
        OkHttpUtils.get().url("http://www.cet6-app.example/api_group/check")
                .addParams("uid", uId)
                .addParams("gid", gId)
                .addParams("state", state)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                dialog.dismiss();
                Gson gson = new Gson();
                RequestResult rr = gson.fromJson(s, new TypeToken<RequestResult>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    groupMessagePage = 1;
                    groupMessageUtils.clear();
                    groupMessageIds.clear();
                    initFriendTypeBg(messageIds);
                    getGroupMessage();
                    Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodeUtils.FriendToScanCode && data != null) {
            String result = data.getStringExtra("codedContent");
            if (result.contains("code_uid")) {
                OkHttpUtils.get().url("http://www.cet6-app.example/api_friend/add")
                        .addParams("uid", result.substring(8, result.length()))
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        RequestResult rr = gson.fromJson(s, new TypeToken<RequestResult>() {
                        }.getType());
                        if (rr.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "已发送请求", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
