/*
 * Shows a grid of purchasable grades fetched from the server and refreshes it after a successful
 * payment. The adapter starts with no data. requestGrade posts a form with the common parameters,
 * and a response whose ret is "0" hands its grade list to the adapter. Purchases started from the
 * adapter come back through onActivityResult under request code 900.
 */
package com.jalriren.cet6.onlinemall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.gson.ForediteGson;
import com.jalriren.cet6.gson.GradeGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;

import okhttp3.Call;

public class OnlineMallActivity extends BaseActivity {
    private GridView gridView;
    private OnlineMallAdapter onlineMallAdapter;
    private ArrayList<GradeGson> gradeGsons;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_mall);
        initView();
        onlineMallAdapter = new OnlineMallAdapter(this, null);
        gridView.setAdapter(onlineMallAdapter);
        requestGrade();
    }

    private void initView() {
        gridView = (GridView)findViewById(R.id.online_mall_gridView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // setMargins takes pixels, so the 20 on the left and right are raw pixels, not dp.
        params.setMargins(20, 0, 20, 0);
        gridView.setLayoutParams(params);
    }

    private void requestGrade() {
        String uri = "http://www.app.example/api_user/foredit";
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(uri);
        MusicOkHttpUtil.addCommonParams(postFormBuilder);
        postFormBuilder.build().execute(new RequestStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Log.i("class", response);
                // The TypeToken keeps the generic type so Gson builds data as ForediteGson, which
                // makes the cast below valid. Any ret other than "0" leaves the grid unchanged and
                // shows no message.
                RequestResult rr = new Gson().fromJson(response, new TypeToken<RequestResult<ForediteGson>>(){}.getType());
                if("0".equals(rr.ret)) {
                    ForediteGson fg = (ForediteGson)rr.data;
                    gradeGsons = fg.grade;
                    onlineMallAdapter.initData(gradeGsons);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 900 is the request code the adapter uses to start PayActivity. Only result 902 with
        // isPaySuccess true triggers a reload, so the grid then shows the bought state reported by
        // the server.
        if(requestCode == 900) {
            if(resultCode == 902){
                boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
                if(isPaySuccess) {
                    Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    requestGrade();
                }
            }
        }
    }

    public void OnBack(View view) {
        finish();
    }
}
