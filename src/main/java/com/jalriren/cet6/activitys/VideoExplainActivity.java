/*
 * Plays a remote explanation video named after the explain extra, with standard media controls,
 * and closes at once when no explanation is given.
 */
package com.jalriren.cet6.activitys;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalriren.cet6.R;

/**
 * 视频说明: extra "explain" 为打开它的代码给的说明(SentenceDataHelperUtil.getExplain, 如 "听句选词说明"),
 * 播放课程文件所在主机上该说明的视频 explain/<说明>.mp4。
 */
public class VideoExplainActivity extends BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_explain);
        String explain = getIntent().getStringExtra("explain");
        TextView title = (TextView) findViewById(R.id.video_explain_title);
        back = (ImageButton) findViewById(R.id.video_explain_back);
        videoView = (VideoView) findViewById(R.id.video_explain_video);
        back.setOnClickListener(this);
        if (TextUtils.isEmpty(explain)) {
            Toast.makeText(getApplicationContext(), "暂无视频说明", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        title.setText(explain);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "视频加载失败,请检查网络", Toast.LENGTH_SHORT).show();
                // Returning true marks the error handled, so the player shows no default error
                // dialog and does not call a completion listener.
                return true;
            }
        });
        // The explanation text is percent-encoded so Chinese characters and spaces form a valid
        // path segment; a space, for example, becomes %20.
        videoView.setVideoPath("http://www.app.example/explain/" + Uri.encode(explain) + ".mp4");
        videoView.start();
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stopping playback on destroy releases the player and ends the network stream.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
