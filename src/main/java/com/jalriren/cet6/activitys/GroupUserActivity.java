/*
 * Lists the members of the group whose id arrives as the gId intent extra. onCreate builds the
 * views and the loading dialog, binds a FriendAdapter over a list and an id set held by this
 * activity, and then fetches the members once. The request shows a non-cancelable dialog that each
 * callback dismisses. A ret of "0" appends the returned list and refreshes the adapter; otherwise
 * the server's msg is toasted.
 */
package com.jalriren.cet6.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.FriendAdapter;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.gson.FriendGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

public class GroupUserActivity extends BaseActivity {

    private ListView listView;
    private String gId;
    private FriendAdapter groupUserAdapter;
    /**
     * Shared by reference with the adapter; fetched members are appended here, and this same list
     * is then passed to initData.
     */
    private List<UserEntity> userEntities = new ArrayList<>();
    private HashSet<String> userIds = new HashSet<>();
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_user);
        initView();
        // The dialog must exist before getGroupUsers runs, because that method shows it straight
        // away.
        initLoadingDialog();
        gId = getIntent().getStringExtra("gId");
        groupUserAdapter = new FriendAdapter(userEntities, getApplicationContext(), userIds);
        listView.setAdapter(groupUserAdapter);
        getGroupUsers();
    }

    private void initView() {
        ((TextView) findViewById(R.id.base_title)).setText("群成员");
        listView = (ListView) findViewById(R.id.group_user_list);
    }

    public void OnBack(View v) {
        finish();
    }

    private void getGroupUsers() {
        dialog.show();
        OkHttpUtils.get().url("http://www.course-service.example/api_group/user")
                .addParams("gid", gId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Dismissed first so the blocking dialog does not stay up after a failed
                        // request.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(),R.string.intent_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                       dialog.dismiss();
                        RequestResult<FriendGson> rr = new Gson().fromJson(response, new TypeToken<RequestResult<FriendGson>>() {
                        }.getType());
                        if (rr.ret.equals("0")) {
                            // Appends rather than replaces; the list starts empty because the
                            // fetch runs once per onCreate.
                            userEntities.addAll(rr.data.list);
                            groupUserAdapter.initData(userEntities);
                        }else {
                            Toast.makeText(getApplicationContext(),rr.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    @Override
    protected void onDestroy() {
        // Dismissing here stops a dialog that is still showing from outliving the activity if it
        // closes mid-request.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(GroupUserActivity.this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }
}
