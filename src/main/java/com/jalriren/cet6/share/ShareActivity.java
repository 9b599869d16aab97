/*
 * Offers share targets for a ShareVo passed in the intent and hands the chosen one to a UMeng
 * ShareAction. onCreate reads the "screenType", "shareType" and "bean" extras; shareType 2 or 3
 * shows an explanatory title and hides the QQ, QZONE and WEIXIN rows, leaving WEIXIN_CIRCLE and
 * face-to-face. A platform click calls share with the ShareVo's own type, which picks image or
 * web-link content. shareListener reports the outcome, and onActivityResult must forward results
 * to UMShareAPI for those callbacks to arrive. The face-to-face row fetches an upload token and
 * uploads a local file with it.
 */
package com.jalriren.cet6.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.gson.QiNiuTokenGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.QuestionConfig;
import com.jalriren.cet6.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout share_weixinf, share_wenxin, share_qzone, share_qq, share_face_to_face;
    private Button cancel;

    public static final int SCREEN_ORIENTATION_PORTRAIT = 2;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    private int screen_orient = SCREEN_ORIENTATION_LANDSCAPE;
    private ShareVo shareVo;

    private UploadManager uploadManager;


    private int screenType;
    /**
     * Layout mode from the intent, 0 by default; only 2 and 3 change which rows are shown. It is
     * separate from shareVo.getShareType(), which picks the content form inside share.
     */
    private int shareType;
    private Context mContext;
    private TextView shareTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadManager = new UploadManager();
        mContext = this;
        setContentView(R.layout.activity_share_portrait);
        screenType = getIntent().getIntExtra("screenType", 0);
        shareType = getIntent().getIntExtra("shareType", 0);
        initData();
        initView();
        // Example: shareType 3 shows the leaderboard title and leaves only the WEIXIN_CIRCLE and
        // face-to-face rows; any value other than 2 or 3 shows all four platform rows and hides
        // the title.
        if (shareType == 2) {
            shareTitle.setText("将成绩分享到朋友圈或者好友，并查看本课总分排行榜");
            shareTitle.setVisibility(View.VISIBLE);
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
            share_wenxin.setVisibility(View.GONE);
        } else if (shareType == 3) {
            shareTitle.setText("将本课习题分享给好友，可查看本课榜，总分榜，昨日榜，上周榜和上月榜");
            shareTitle.setVisibility(View.VISIBLE);
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
            share_wenxin.setVisibility(View.GONE);
        } else {
            shareTitle.setVisibility(View.GONE);
            share_qq.setVisibility(View.VISIBLE);
            share_qzone.setVisibility(View.VISIBLE);
            share_wenxin.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Callers must supply a ShareVo under "bean"; each platform click dereferences it without
        // a null check.
        shareVo = (ShareVo) getIntent().getSerializableExtra("bean");
    }

    private void initView() {
        share_weixinf = (LinearLayout) findViewById(R.id.share_weixinf);
        share_wenxin = (LinearLayout) findViewById(R.id.share_weixin);
        share_qzone = (LinearLayout) findViewById(R.id.share_qzone);
        share_qq = (LinearLayout) findViewById(R.id.share_qq);
        share_face_to_face = (LinearLayout) findViewById(R.id.share_face_to_face);
        cancel = (Button) findViewById(R.id.cancel);
        shareTitle = (TextView) findViewById(R.id.share_title);


        share_weixinf.setOnClickListener(this);
        share_wenxin.setOnClickListener(this);
        share_qzone.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        cancel.setOnClickListener(this);
        share_face_to_face.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each platform row maps to its SHARE_MEDIA constant; the content form comes from the
        // ShareVo, not from the activity's shareType field.
        switch (v.getId()) {
            case R.id.share_weixin:
                share(SHARE_MEDIA.WEIXIN, shareVo.getShareType());
                break;
            case R.id.share_weixinf:
                share(SHARE_MEDIA.WEIXIN_CIRCLE, shareVo.getShareType());
                break;
            case R.id.share_qzone:
                share(SHARE_MEDIA.QZONE, shareVo.getShareType());
                break;
            case R.id.share_qq:
                share(SHARE_MEDIA.QQ, shareVo.getShareType());
                break;
            case R.id.share_face_to_face:
                getQiNiuToken();
                break;
            case R.id.cancel:
                // 0 is RESULT_CANCELED, so the caller sees that nothing was shared.
                setResult(0);
                finish();
                break;
        }
    }

    /**
     * Posts with no body to the token endpoint. Only a parsed result whose ret is "0" goes on: its
     * data.token authorizes uploading a file under the user directory with the key "test.mp3". The
     * completion handler toasts the ResponseInfo and logs data.domain joined to the stored key.
     */
    private void getQiNiuToken() {
        OkHttpUtils.post().url("http://www.share-host.example/api_upload/token")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The anonymous TypeToken subclass keeps the generic type
                        // RequestResult<QiNiuTokenGson> at runtime, so Gson can fill data with a
                        // QiNiuTokenGson instead of a map.
                        RequestResult<QiNiuTokenGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<QiNiuTokenGson>>() {
                        }.getType());
                        if ("0".equals(requestResult.ret)) {
                            // Arguments are the local file path, the storage key, the token, the
                            // completion handler and null options.
                            uploadManager.put(MusicUtil.getUserDir() + "/down/AAAAA/507/The future.mp3", "test.mp3", requestResult.data.token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    Toast.makeText(getApplicationContext(), "上传完成" + info, Toast.LENGTH_SHORT).show();
                                    Log.i("iii", requestResult.data.domain + key);
                                }
                            }, null);
                        }
                    }
                });
    }

    /**
     * true clears fullscreen and shows the system bars; false hides the status and navigation bars
     * in sticky immersive mode, where a swipe shows them only for a moment.
     */
    public void showSystemUi(boolean flag) {
        if (flag) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Shared by every ShareAction built in share; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            //成功取消分享窗口
            QuestionConfig.setQuesSubmitNum(getApplicationContext(), 0, MusicApplication.instance.getUserInfo().getUid());
            QuestionConfig.setQuesSubmitData(getApplicationContext(), Utils.getSystemTime(1), MusicApplication.instance.getUserInfo().getUid());
            Toast.makeText(ShareActivity.this, "成功了", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * The shareType parameter shadows the field of the same name, so the switch tests the
     * ShareVo's value. Example: 0 sends text with a local image, 1 sends a web link, and any other
     * value adds no content before share() runs.
     */
    private void share(SHARE_MEDIA share_media, int shareType) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(share_media);
        shareAction.setCallback(shareListener);

        switch (shareType) {
            case 0:
                // getShareImgUrl is treated as a local file path; the same file serves as both
                // image and thumbnail.
                File file = new File(shareVo.getShareImgUrl());
                UMImage image = new UMImage(getApplicationContext(), file);
                UMImage thumb = new UMImage(getApplicationContext(), file);
                image.setThumb(thumb);
                shareAction.withText(shareVo.getShareText());
                shareAction.withMedia(image);
                break;
            case 1:
                UMWeb web = new UMWeb(shareVo.getShareUrl());
                // Link shares use the bundled share_icon drawable as thumbnail, the ShareVo text
                // as description, and the ShareVo title.
                UMImage webThumb = new UMImage(getApplicationContext(), R.drawable.share_icon);
                if (shareType == 2) {
                    web.setTitle("听力词汇的神器,克服健忘的法宝\n自学者的随身伴侣,教学者的万能课件" + "\n" + "学渣学霸一样容易,懒人学习不用犯困");
                } else {
                    web.setTitle(shareVo.getShareTitle());
                }

                web.setThumb(webThumb);
                web.setDescription(shareVo.getShareText());
                shareAction.withMedia(web);
                break;
        }
        shareAction.share();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform apps return through this activity's result; UMShareAPI needs it to invoke
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
