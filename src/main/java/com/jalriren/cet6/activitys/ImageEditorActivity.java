/*
 * Loads the image named by the intent's data URI, scaled down so neither side exceeds about 1024
 * pixels, and lets the user mark it up with doodles, rectangles, arrows and text stickers in a
 * chosen color and pen width. Holding the record button captures an mp3. Tapping save writes the
 * edited bitmap to a PNG. Either file then goes through two chained requests. submitMp3 uploads
 * the file, and on success submitError posts the returned URL with the course id, type and time
 * taken from the launching intent. One loading dialog is shared across both requests. modeType and
 * colorType track which tool and color buttons are shown as selected.
 */
package com.jalriren.cet6.activitys;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.SyntheticAudioGson;
import com.jalriren.cet6.gson.UserFedBackListGson;
import com.jalriren.cet6.share.ShareActivity;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.imageedit.ImageEditSeekbar;
import com.jalriren.cet6.views.imageedit.core.IMGMode;
import com.jalriren.cet6.views.imageedit.core.IMGText;
import com.jalriren.cet6.views.imageedit.core.util.IMGUtils;
import com.jalriren.cet6.views.imageedit.view.IMGTextEditDialog;
import com.jalriren.cet6.views.imageedit.view.IMGView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * 描述：图片编辑
 */

public class ImageEditorActivity extends BaseActivity implements View.OnClickListener,IMGTextEditDialog.Callback, IMGView.OnDownListener{
    
    private ImageButton back;
    private IMGView imageEditView;
    private ImageButton share;
    private ImageButton editDoodle;
    private ImageButton editText;
    private ImageButton editSquare;
    private ImageButton editArrow;
    private ImageButton editBack;
    private ImageButton editSave;
    /**
     * 0 requests landscape and any other value portrait; the same value is passed on to
     * ShareActivity.
     */
    private int screenType;
    private LinearLayout colorBg;
    private CircleImageView color1;
    private CircleImageView color2;
    private CircleImageView color3;
    private CircleImageView color4;
    private CircleImageView color5;
    private CircleImageView color6;
    private CircleImageView color7;
    private TextView editColorCancal;
    private TextView editColorSure;
    /**
     * Index of the highlighted tool button: 0 doodle, 1 rectangle, 2 arrow, -1 none. Its default
     * of 0 treats doodle as selected before any tap.
     */
    private int modeType;
    /**
     * Index into colors of the highlighted swatch. Its default of 0 treats the first swatch as
     * selected at start.
     */
    private int colorType;
    
    private ImageView colorBg1;
    private ImageView colorBg2;
    private ImageView colorBg3;
    private ImageView colorBg4;
    private ImageView colorBg5;
    private ImageView colorBg6;
    private ImageView colorBg7;
    
    private IMGTextEditDialog mTextDialog;
    /**
     * Color resource ids in the same order as color1..color7 and colorBg1..colorBg7, so index i in
     * initColor maps swatch i to its entry here.
     */
    private int[] colors = {R.color.red,R.color.black,R.color.background,R.color.FFE56F,R.color.S85F9AD,R.color.blue,R.color.C188D0};
    private MP3Recorder mp3Recorder;
    private File mp3File;
    /**
     * Created on the first upload and reused for later ones; it stays open across both chained
     * requests.
     */
    private LoadingDialog dialog;
    /**
     * Filesystem path of the loaded image, kept so onDestroy can remove its media store row.
     */
    private String path;
    private String mId;
    private String lrcType;
    private String time;
    /**
     * Timestamp shared by the ACTION_DOWN and ACTION_UP branches so the uploaded name matches the
     * recorded file.
     */
    private String systemTime;
    private static final int MAX_WIDTH=1024;
    private static final int MAX_HEIGHT=1024;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        screenType = getIntent().getIntExtra("screenType", 0);
        if (screenType == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mId = getIntent().getStringExtra("mId");
        lrcType = getIntent().getStringExtra("lrcType");
        time = getIntent().getStringExtra("time");
        initView();
        /************* 设置编辑图片 ************/
        Bitmap bitmap = null;
        // The first decode only fills outWidth and outHeight, without allocating pixels, so a
        // sample size can be chosen before the real decode.
        path = Utils.getRealFilePath(getApplicationContext(), getIntent().getData());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;//设置为true
        BitmapFactory.decodeFile(path, opts);
        // Each axis is checked on its own and the larger factor wins. A 3000x800 image gives
        // round(3000/1024) = 3 passed to IMGUtils.inSampleSize, and the height check is skipped
        // because 800 ≤ 1024.
        if (opts.outWidth > MAX_WIDTH) {
            opts.inSampleSize = IMGUtils.inSampleSize(Math.round(opts.outWidth * 1.0f / MAX_WIDTH));
        }
        if (opts.outHeight > MAX_HEIGHT) {
            opts.inSampleSize = Math.max(opts.inSampleSize, IMGUtils.inSampleSize(Math.round(opts.outHeight * 1.0f / MAX_HEIGHT)));
        }
        opts.inJustDecodeBounds = false;//真正解码
        bitmap = BitmapFactory.decodeFile(path, opts);
        // decodeFile returns null if the path can't be decoded; the view is then left without an
        // image.
        if (bitmap != null) {
            imageEditView.setImageBitmap(bitmap);
        }
    }

    /**
     * Finds every view and routes all button and swatch clicks to onClick. The record button uses
     * a touch listener instead, so recording lasts as long as the finger is held down.
     */
    private void initView() {
        imageEditView = (IMGView) findViewById(R.id.image_editor_view);
        back = (ImageButton) findViewById(R.id.image_editor_back);
        share = (ImageButton) findViewById(R.id.image_editor_share);
        editDoodle = (ImageButton) findViewById(R.id.edit_doodle);
        editText = (ImageButton) findViewById(R.id.edit_text);
        editSquare = (ImageButton) findViewById(R.id.edit_square);
        editArrow = (ImageButton) findViewById(R.id.edit_arrow);
        ImageButton editRecord = (ImageButton) findViewById(R.id.edit_record);
        editSave = (ImageButton) findViewById(R.id.edit_save);
        editBack = (ImageButton) findViewById(R.id.edit_back);
        ImageEditSeekbar editSeekbar = (ImageEditSeekbar) findViewById(R.id.edit_seekbar);
        colorBg = (LinearLayout)findViewById(R.id.edit_color_bg);
        editColorCancal = (TextView) findViewById(R.id.edit_color_cancal);
        editColorSure = (TextView) findViewById(R.id.edit_color_sure);
        color1 = (CircleImageView)findViewById(R.id.edit_color_1);
        color2 = (CircleImageView)findViewById(R.id.edit_color_2);
        color3 = (CircleImageView)findViewById(R.id.edit_color_3);
        color4 = (CircleImageView)findViewById(R.id.edit_color_4);
        color5 = (CircleImageView)findViewById(R.id.edit_color_5);
        color6 = (CircleImageView)findViewById(R.id.edit_color_6);
        color7 = (CircleImageView)findViewById(R.id.edit_color_7);

        colorBg1 = (ImageView) findViewById(R.id.edit_color_bg_1);
        colorBg2 = (ImageView) findViewById(R.id.edit_color_bg_2);
        colorBg3 = (ImageView) findViewById(R.id.edit_color_bg_3);
        colorBg4 = (ImageView) findViewById(R.id.edit_color_bg_4);
        colorBg5 = (ImageView) findViewById(R.id.edit_color_bg_5);
        colorBg6 = (ImageView) findViewById(R.id.edit_color_bg_6);
        colorBg7 = (ImageView) findViewById(R.id.edit_color_bg_7);

        share.setOnClickListener(this);
        back.setOnClickListener(this);
        editDoodle.setOnClickListener(this);
        editText.setOnClickListener(this);
        editSquare.setOnClickListener(this);
        editArrow.setOnClickListener(this);
        editRecord.setOnClickListener(this);
        editSave.setOnClickListener(this);
        editBack.setOnClickListener(this);
        color1.setOnClickListener(this);
        color2.setOnClickListener(this);
        color3.setOnClickListener(this);
        color4.setOnClickListener(this);
        color5.setOnClickListener(this);
        color6.setOnClickListener(this);
        color7.setOnClickListener(this);
        editColorCancal.setOnClickListener(this);
        editColorSure.setOnClickListener(this);
        editSeekbar.setOnSeekbarListener(new ImageEditSeekbar.OnSeekbarListener() {
            @Override
            public void onProgress(float progress) {
                // The seekbar's float progress is passed straight through as the pen width.
                imageEditView.setPenWidth(progress);
            }
        });
        // IMGView reports touches through onDown, which closes the color panel or clears the tool
        // selection.
        imageEditView.setOnDownListener(this);
        editRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so ACTION_UP is delivered after ACTION_DOWN
                // and the button's click listener isn't triggered by this touch.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        //按下事件发生后执行:开始录音
                        Toast.makeText(getApplicationContext(),"开始录音",Toast.LENGTH_SHORT).show();
                        systemTime = Utils.getSystemTime(0);
                        File file = new File(MusicUtil.getUserDir() + "Record");//创建文件夹
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The file name is built from mId and the press timestamp, for example
                        // "12_" followed by the time and ".mp3". ACTION_UP rebuilds the same name
                        // for the upload.
                        mp3File = new File(MusicUtil.getUserDir() + "Record", mId+ "_" + systemTime + ".mp3");
                        mp3Recorder = new MP3Recorder(mp3File);
                        try {
                            // A failed start is only printed; the upload on release still runs
                            // with whatever file exists.
                            mp3Recorder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //松开事件发生后执行代码的区域:结束录音
                        mp3Recorder.stop();
                        submitMp3(mId+ "_" + systemTime + ".mp3",mp3File,"录音");
                        break;
                }
                return true;
            }
        });
    }
    
    //初始化上传文件对话框
    private void initLoadingDialog1() {
        // The dialog can't be cancelled by back or an outside tap. It closes only through the
        // upload callbacks.
        LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(ImageEditorActivity.this)
                .setMessage("上传中....")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = loadBuilder.create();
        dialog.show();
    }
    

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by reference. Tool buttons change highlighting and
        // IMGView mode, swatches change the pen color, and save and share both write the current
        // bitmap first.
        if (v == editDoodle){
            initModeBg(0);
            imageEditView.setMode(IMGMode.DOODLE);
        }else if (v == editBack){
            imageEditView.undoMode();
        }else if (v == editText){
            if (mTextDialog == null) {
                mTextDialog = new IMGTextEditDialog(this, this);
            }
            mTextDialog.show();
        }else if (v == editSquare){
            initModeBg(1);
            imageEditView.setMode(IMGMode.RECT);
        }else if (v == editArrow){
            initModeBg(2);
            imageEditView.setMode(IMGMode.ARROW);
        } else if (v == editSave){
            // Saving uploads the PNG under the image label. After a successful report, submitError
            // finishes the activity.
            String path = saveBitmap();
            File file = new File(path);
            submitMp3(file.getName(),file,"图片");
        }else if (v == color1){
            initColor(0);
        }else if (v == color2){
            initColor(1);
        }else if (v == color3){
            initColor(2);
        }else if (v == color4){
            initColor(3);
        }else if (v == color5){
            initColor(4);
        }else if (v == color6){
            initColor(5);
        }else if (v == color7){
            initColor(6);
        }else if (v == share){
            // Sharing writes a fresh PNG and passes its path to ShareActivity with request code 8;
            // the image is not uploaded here.
            String path = saveBitmap();
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            shareVo.setShareImgUrl(path);
            shareVo.setShareType(ShareVo.IMAGE);
            intent.putExtra("bean", shareVo);
            intent.putExtra("screenType",screenType);
            startActivityForResult(intent,8);
        }else if (v == editColorSure || v == editColorCancal){
            // Both confirm and cancel only hide the panel. The pen color was already applied when
            // the swatch was tapped.
            colorBg.setVisibility(View.GONE);
        }else if (v == back){
            finish();
        }
    }
    
    @Override
    public void onText(IMGText text) {
        // Callback from IMGTextEditDialog once text is entered; the text is added to the image as
        // a sticker.
        imageEditView.addStickerText(text);
    }
    
    /**
     * Tapping the swatch that is already selected does nothing. Otherwise the old swatch's ring is
     * hidden, the new one is shown and the pen color is updated. Example: colorType 0, tap color4
     * (type 3): colorBg1 hidden, colorBg4 shown, colorType = 3, pen set from colors[3].
     */
    private void initColor(int type) {
        if (type != colorType){
            switch (colorType){
                case 0:
                    colorBg1.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    colorBg2.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    colorBg3.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    colorBg4.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    colorBg5.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    colorBg6.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    colorBg7.setVisibility(View.INVISIBLE);
                    break;
            }
            switch (type){
                case 0:
                    colorBg1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    colorBg2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    colorBg3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    colorBg4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    colorBg5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    colorBg6.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    colorBg7.setVisibility(View.VISIBLE);
                    break;
            }
            colorType = type;
            imageEditView.setPenColor(colors[colorType]);
        }
        
    }



    /**
     * Tapping a different tool reverts the old button to its _1 drawable, shows the new one as _2
     * and records it. Tapping the current tool again toggles the color panel instead. Example:
     * modeType 1, tap arrow: square reverts, arrow highlighted, modeType = 2; tap arrow again:
     * panel shows or hides. With modeType -1 the first branch is always taken, so no panel toggle
     * happens until a tool is picked.
     */
    private void initModeBg(int mType) {
        if (modeType != mType || modeType == -1){
            switch (modeType){
                case 0:
                    editDoodle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.edit_doodle_1));
                    break;
                case 1:
                    editSquare.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.edit_square_1));
                    break;
                case 2:
                    editArrow.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.edit_arrow_1));
                    break;
            }
            // mType -1 matches no case, so no button is highlighted and only the previous one
            // reverts.
            switch (mType){
                case 0:
                    editDoodle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.edit_doodle_2));
                    break;
                case 1:
                    editSquare.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.edit_square_2));
                    break;
                case 2:
                    editArrow.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.edit_arrow_2));
                    break;
            }
            modeType = mType;
        }else {
            if (colorBg.getVisibility() == View.VISIBLE){
                colorBg.setVisibility(View.GONE);
            }else {
                colorBg.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Writes the IMGView bitmap as a PNG named by the current time into the errorImages folder
     * under the user directory. It returns whatever path Utils.saveBitmap reports.
     */
    private String saveBitmap() {
        Bitmap mResultBit = imageEditView.saveBitmap();
        String absolutePath = MusicUtil.getUserDir() + "errorImages";
        String systemTime1 = Utils.getSystemTime(0);
        String fileName = systemTime1 + ".png";
        String path = Utils.saveBitmap(mResultBit,absolutePath,fileName);
        return path;
    }

    @Override
    public void onDown(int mode) {
        // -1 only hides the color panel if it is showing. 6 clears the tool highlight and puts
        // IMGView in NONE mode. Other values are ignored.
        if (mode == -1){
            if (colorBg.getVisibility() == View.VISIBLE){
                colorBg.setVisibility(View.GONE);
            }
        }else if (mode == 6){
            initModeBg(-1);
            imageEditView.setMode(IMGMode.NONE);
        }
        
    }
    
    /**
     * Uploads the file under fileId as its name. content is the label, recording or image, that is
     * passed on to submitError. The dialog stays open on success because submitError's callbacks
     * dismiss it.
     */
    private void submitMp3(String fileId, File file,final String content) {
        if (dialog == null){
            initLoadingDialog1();
        }else {
            dialog.show();
        }
        OkHttpUtils.post()
                .url("http://www.app-service.example/api_upload/service")
                .addParams("file", "file")
                .addFile("file", fileId, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                    }
                    
                    @Override
                    public void onResponse(String fileResult, int id) {
                        Log.d("uploadFile",fileResult);
                        Gson gson = new Gson();
                        RequestResult<SyntheticAudioGson> tRequestResult = gson.fromJson(fileResult, new TypeToken<RequestResult<SyntheticAudioGson>>() {}.getType());
                        // A ret of "0" counts as success, and data.url is the uploaded file's
                        // address that is forwarded to the report request.
                        if (tRequestResult.ret.equals("0")) {
                            String fileUrl = tRequestResult.data.url;
                            submitError(fileUrl,content);
                        }else {
                            Toast.makeText(getApplicationContext(),"上传"+content+"错误",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                });
    }
    

    
    /**
     * Sends the report with the intent's mId, lrcType and time. The file URL goes under "picture"
     * for the image label and under "fileurl" otherwise.
     */
    private void submitError(String fileUrl, final String content) {
        String fileName = "fileurl";
        String filePic = "picture";
        if (content.equals("图片")){
            fileName=filePic;
        }
        OkHttpUtils.post()
                .url("http://www.app-service.example/api_product/error")
                .addParams("courseid", mId)
                .addParams("type", lrcType)
                .addParams("times", time)
                .addParams("content", content)
                .addParams(fileName, fileUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(),"提交失败,请检查网络是否连接",Toast.LENGTH_SHORT).show();
                    }
                    
                    @Override
                    public void onResponse(String response, int id) {
                        // Closes the shared dialog, which is the last step of both chained
                        // requests.
                        dialog.dismiss();
                        Gson gson = new Gson();
                        RequestResult<UserFedBackListGson> tRequestResult = gson.fromJson(response, new TypeToken<RequestResult<UserFedBackListGson>>() {}.getType());
                        if (tRequestResult.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(),"已提交,谢谢您的反馈",Toast.LENGTH_SHORT).show();
                            // An image report is the final step and closes the editor. A recording
                            // report leaves it open so editing can continue.
                            if (content.equals("图片")){
                                finish();
                            }
                        }else {
                            Toast.makeText(getApplicationContext(),"报错失败,"+tRequestResult.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(path)) {
            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = getContentResolver();
            String url = MediaStore.Images.Media.DATA + "=?";
            resolver.delete(external, url, new String[]{path});
        }
    }
}
