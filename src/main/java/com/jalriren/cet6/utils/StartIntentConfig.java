/*
 * Builds and starts Intents for the app's screens and for the system app-details settings page.
 * Each static method packs its arguments into named extras, and the target screen must read them
 * back under the same keys. Methods that start from a Context add FLAG_ACTIVITY_NEW_TASK so they
 * can launch from a non-Activity context. Methods that take an Activity either start for a result
 * or finish the caller. The MusicBean overloads pull the same fields that their string-parameter
 * twins take directly, and checkToMainShareIntent alone keeps state: a per-user submit counter and
 * date stored through QuestionConfig.
 */
package com.jalriren.cet6.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.activitys.ClozeTestActivity;
import com.jalriren.cet6.activitys.CustomClozeActivity;
import com.jalriren.cet6.activitys.ExplainActivity;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.activitys.QuestionActivity;
import com.jalriren.cet6.activitys.RecommendActivity;
import com.jalriren.cet6.activitys.SilentFillActivity;
import com.jalriren.cet6.activitys.SingleScoreActivity;
import com.jalriren.cet6.activitys.SpotReadActivity;
import com.jalriren.cet6.activitys.StudyRecordActivity;
import com.jalriren.cet6.activitys.VideoExplainActivity;
import com.jalriren.cet6.activitys.WordChoiceActivity;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.setting.SettingActivity;
import com.jalriren.cet6.share.ShareActivity;

/**
 * 页面跳转工具类
 */

public class StartIntentConfig {


    /**
     * 点击分享按钮跳转分享页面
     *
     * @param fatherTitle 分享课程
     * @param sonTile     分享栏目
     */
    public static void startToMainShareIntent(Context context, String fatherTitle, String sonTile,
                                              String mId, String uId,
                                              int screenType, int shareType, int type) {
        // Packs a ShareVo holding fixed share text, an image, a title and a rank-page URL into the
        // bean extra, along with the screenType and shareType ints.
        Intent i = new Intent(context, ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        String shareText = "听力词汇的神器,克服健忘的法宝\n自学者的随身伴侣,教学者的万能课件\n学渣学霸一样容易,懒人学习不用犯困";//分享文案
        shareVo.setShareText(shareText);
        shareVo.setShareImgUrl("http://www.share-host.example/st/img/share.jpg");
        // The title joins the course and column with a dash, then adds a fixed suffix: fatherTitle
        // "Unit" and sonTile "Part2" give "Unit-Part2" followed by that suffix.
        shareVo.setShareTitle(fatherTitle + "-" + sonTile + "成绩排行榜");
        // mId becomes the cid query value, so mId "42" yields the rank address ending in ?cid=42;
        // a null mId would be appended as the text null.
        String url = "http://www.share-host.example/question/rank" + "?cid=" + mId;//排行榜url
        shareVo.setShareUrl(url);
        // The share kind is set to ShareVo.URL, matching the link just built.
        shareVo.setShareType(ShareVo.URL);
        i.putExtra("bean", shareVo);
        i.putExtra("screenType", screenType);
        i.putExtra("shareType", shareType);
        // NEW_TASK is needed because the caller may pass an application or service Context rather
        // than an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Counts question submissions for the current user, and once the count reaches 20 on a day
     * whose stored date differs from today, opens the share page instead of saving the count.
     */
    public static void checkToMainShareIntent(Context context, String sonTile, String mId) {
        // The uid keys both the counter and the stored date in QuestionConfig, so each user has a
        // separate count.
        String uId = MusicApplication.instance.getUserInfo().getUid();
        // shareNum is the stored count plus one: a stored 18 gives 19.
        int shareNum = QuestionConfig.getQuesSubmitNum(context, uId) + 1;
        String nowTime = Utils.getSystemTime(1);
        String oldData = QuestionConfig.getQuesSubmitData(context, uId);
        // When the stored date string equals the current one from Utils.getSystemTime(1), the
        // method does nothing, not even incrementing.
        if (!oldData.equals(nowTime)) {
            // With a stored 19, shareNum is 20, so the share page opens; this branch does not
            // write the counter.
            if (shareNum >= 20) {
                String fatherTitle;
                // A fragment id of 1 picks the VIP course name for the title; any other id picks
                // the free course name.
                if (MusicPlayService.getFragmentId() == 1) {
                    fatherTitle = MusicApplication.instance.getUserInfo().getVipcoursename();
                } else {
                    fatherTitle = MusicApplication.instance.getUserInfo().getFreecoursename();
                }
                // Passes screenType 1 and shareType 2 through to the extras, with mId ending up as
                // the rank URL's cid.
                startToMainShareIntent(context, fatherTitle, sonTile, mId, uId, 1, 2, 1);
            } else {
                // Below the threshold only the incremented count is saved: stored 18 becomes 19.
                QuestionConfig.setQuesSubmitNum(context, shareNum, uId);
            }
        }
    }

    /**
     * 进入单个视频排行榜
     */
    public static void startToSingleScoreActivity(Activity activity, String cId, String type, int jumpType) {
        // Takes an Activity because startActivityForResult delivers the result to that Activity's
        // onActivityResult under RECOMMEND_REQUEST_CODE.
        Intent i = new Intent(activity, SingleScoreActivity.class);
        i.putExtra("cId", cId);
        i.putExtra("type", type);
        i.putExtra("jumpType", jumpType);
        activity.startActivityForResult(i, ActivityResultCodeUtil.RECOMMEND_REQUEST_CODE);
    }

    /**
     * 进入听写编辑器
     */
    public static void startToErrorImageActivity(Context mContext, String musicId, String musicLrc,
                                                 String musicLrcStamp, int screenType, Uri data) {
        Intent i = new Intent(mContext, ImageEditorActivity.class);
        // The lyric argument goes under the key lrcType and the timestamp under time, not under
        // names matching the parameters.
        i.putExtra("mId", musicId);
        i.putExtra("lrcType", musicLrc);
        i.putExtra("time", musicLrcStamp);
        i.putExtra("screenType", screenType);
        // The Uri is set as the Intent's data rather than as an extra, so the editor reads it with
        // getData().
        i.setData(data);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    public static void startToSettingActivity(Context mContext) {
        Intent i = new Intent(mContext, SettingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * 更换年级页面
     */
    public static void startToNewGradeActivity(Activity activity) {
        Intent intent = new Intent(activity, NewGradeActivity.class);
        // Both the VIP and the free course ids come from the application's current user, not from
        // the caller.
        intent.putExtra("vipId", MusicApplication.instance.getUserInfo().getVipcourseid());
        intent.putExtra("freeId", MusicApplication.instance.getUserInfo().getFreecourseid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Finishing the caller removes it from the back stack, so pressing back from the grade
        // page does not return to it.
        activity.finish();
    }


    /**
     * 进入点划阅读界面
     */
    public static void startToSpotReadActivity(Context mContext, String musicId, String musicTitle, String musicPath, String newWordUrl,
                                               String enUrl, String cnUrl, String notesUrl, String tempUrl) {
        Intent i = new Intent(mContext, SpotReadActivity.class);
        // Uses the same extra keys as the MusicBean overload further down, minus questionType.
        i.putExtra("mId", musicId);
        i.putExtra("musicTitle", musicTitle);
        i.putExtra("musicPath", musicPath);
        i.putExtra("newWordUrl", newWordUrl);
        i.putExtra("enUrl", enUrl);
        i.putExtra("cnUrl", cnUrl);
        i.putExtra("notesUrl", notesUrl);
        i.putExtra("tempUrl", tempUrl);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }


    public static void startToExplainActivity(Activity activity, String uId, String pId, String qId) {
        Intent intent = new Intent(activity, ExplainActivity.class);
        intent.putExtra("uId", uId);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        // The result returns to the given Activity under the EXPLAIN request code.
        activity.startActivityForResult(intent, ActivityResultCodeUtil.EXPLAIN);
    }

    public static void startToVideoExplainActivity(Context context, String videoExplain) {
        Intent intent = new Intent(context, VideoExplainActivity.class);
        intent.putExtra("explain", videoExplain);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳到学习记录界面
     */
    public static void startToStudyRecordActivity(Context context, String uId) {
        Intent intent = new Intent(context, StudyRecordActivity.class);
        intent.putExtra("uId", uId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 智能推荐界面
     */
    public static void startRecommendActivity(Context mContext, MusicBean musicBean, String titles, String pIds, String qIds) {
        Intent i = new Intent(mContext, RecommendActivity.class);
        // Reads every field from the bean, so musicBean must not be null.
        i.putExtra("mId", musicBean.getId());
        i.putExtra("musicTitle", musicBean.getTitle());
        // A downloaded copy wins: with downloadEntity set, its fileurl is sent; otherwise the
        // bean's own fileurl is.
        if (musicBean.downloadEntity != null) {
            i.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
        } else {
            i.putExtra("musicPath", musicBean.getFileurl());
        }
        i.putExtra("newWordUrl", musicBean.getSongurl());
        i.putExtra("enUrl", musicBean.getEnsongurl());
        i.putExtra("cnUrl", musicBean.getTran_songurl());
        i.putExtra("notesUrl", musicBean.getMake_songurl());
        i.putExtra("tempUrl", musicBean.getTemp_url());
        // titles, pIds and qIds are passed through as the caller's single strings, unparsed.
        i.putExtra("titles", titles);
        i.putExtra("pIds", pIds);
        i.putExtra("qIds", qIds);
        // This overload sends the question type under questionType.
        i.putExtra("questionType", musicBean.getQuestion_type());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }


    public static void startRecommendActivity(Context mContext, String musicId, String musicTitle, String musicPath,
                                              String newWordUrl,
                                              String enUrl, String cnUrl, String notesUrl, String tempUrl,
                                              String titles, String pIds, String qIds, int questionType) {
        Intent i = new Intent(mContext, RecommendActivity.class);
        i.putExtra("mId", musicId);
        i.putExtra("musicTitle", musicTitle);
        i.putExtra("musicPath", musicPath);
        i.putExtra("newWordUrl", newWordUrl);
        i.putExtra("enUrl", enUrl);
        i.putExtra("cnUrl", cnUrl);
        i.putExtra("notesUrl", notesUrl);
        i.putExtra("tempUrl", tempUrl);
        i.putExtra("titles", titles);
        i.putExtra("pIds", pIds);
        i.putExtra("qIds", qIds);
        // Unlike the MusicBean overload, the question type goes under the key type here, so the
        // receiver must read both keys to handle both callers.
        i.putExtra("type", questionType);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    public static void startToWordChoiceActivity(Context mContext, MusicBean musicBean, String pIds, String qIds, String titles) {
        Intent i = new Intent(mContext, WordChoiceActivity.class);
        // The id and title go under courseid and title, not the mId and musicTitle keys other
        // screens use.
        i.putExtra("courseid", musicBean.getId());
        i.putExtra("title", musicBean.getTitle());
        // Both WordChoice overloads fix jumpType at 1.
        i.putExtra("jumpType", 1);
        // The same downloaded-copy-first rule chooses musicPath as in startRecommendActivity.
        if (musicBean.downloadEntity != null) {
            i.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
        } else {
            i.putExtra("musicPath", musicBean.getFileurl());
        }
        i.putExtra("newWordUrl", musicBean.getSongurl());
        i.putExtra("enUrl", musicBean.getEnsongurl());
        i.putExtra("cnUrl", musicBean.getTran_songurl());
        i.putExtra("notesUrl", musicBean.getMake_songurl());
        i.putExtra("tempUrl", musicBean.getTemp_url());
        i.putExtra("titles", titles);
        i.putExtra("pIds", pIds);
        i.putExtra("qIds", qIds);
        i.putExtra("questionType", musicBean.getQuestion_type());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    public static void startToWordChoiceActivity(Context mContext, String mId, String musicTitle, String musicPath, String newWordUrl,
                                                 String enUrl, String cnUrl, String notesUrl, String tempUrl,
                                                 String questionType,
                                                 String pIds, String qIds, String titles) {
        Intent i = new Intent(mContext, WordChoiceActivity.class);
        i.putExtra("courseid", mId);
        i.putExtra("title", musicTitle);
        i.putExtra("jumpType", 1);
        i.putExtra("musicPath", musicPath);
        i.putExtra("newWordUrl", newWordUrl);
        i.putExtra("enUrl", enUrl);
        i.putExtra("cnUrl", cnUrl);
        i.putExtra("notesUrl", notesUrl);
        i.putExtra("tempUrl", tempUrl);
        i.putExtra("titles", titles);
        i.putExtra("pIds", pIds);
        i.putExtra("qIds", qIds);
        // Here questionType is put as a String extra.
        i.putExtra("questionType", questionType);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * The question type comes from the argument, not from musicBean.
     */
    public static void startToSpotReadActivity(Context mContext, MusicBean musicBean, int questionType) {
        Intent i = new Intent(mContext, SpotReadActivity.class);
        i.putExtra("mId", musicBean.getId());
        i.putExtra("musicTitle", musicBean.getTitle());
        if (musicBean.downloadEntity != null) {
            i.putExtra("musicPath", musicBean.downloadEntity.getFileurl());
        } else {
            i.putExtra("musicPath", musicBean.getFileurl());
        }
        i.putExtra("newWordUrl", musicBean.getSongurl());
        i.putExtra("enUrl", musicBean.getEnsongurl());
        i.putExtra("cnUrl", musicBean.getTran_songurl());
        i.putExtra("notesUrl", musicBean.getMake_songurl());
        i.putExtra("tempUrl", musicBean.getTemp_url());
        i.putExtra("questionType", questionType);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }


    /**
     * 完形填空界面
     */
    public static void startToClozeTestActivity(Context context, String musicId, String musicTitle, String questionType,
                                                String titles, int position) {
        Intent i = new Intent(context, ClozeTestActivity.class);
        i.putExtra("mId", musicId);
        i.putExtra("musicTitle", musicTitle);
        i.putExtra("questionType", questionType);
        i.putExtra("position", position);
        // titles is sent under the key menus, and position tells the cloze screen where to start.
        i.putExtra("menus", titles);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 跳转自定义App的settings
     */

    public static void startAppSettings(Context context) {
        // An implicit Intent for the system's application details page, rather than a screen
        // inside the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme plus this app's package name selects which app's details to show.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void jumpCustomClozeActivity(Context context, MusicBean musicBean) {
        Intent i = new Intent(context, CustomClozeActivity.class);
        i.putExtra("mId", musicBean.getId());
        // The uid comes from the application's current user, not from the caller.
        i.putExtra("uId", MusicApplication.instance.getUserInfo().getUid());
        i.putExtra("musicName", musicBean.getTitle());
        i.putExtra("tempUrl", musicBean.getTemp_url());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 跳转动静填空
     */
    public static void startSilentFillActivity(Context context, String title, String id) {
        Intent i = new Intent(context, SilentFillActivity.class);
        i.putExtra("title", title);
        // The id goes under the plain key id.
        i.putExtra("id", id);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 进入小题
     */
    public static void startQuestionActivity(Context context, String mId) {
        Intent i = new Intent(context, QuestionActivity.class);
        // Only the id is passed under mId; the question screen loads the rest itself.
        i.putExtra("mId", mId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
