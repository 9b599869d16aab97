/*
 * Lists the file paths that FileUtils.getFilePathWav returns for the "path" intent extra and plays
 * whichever entry is tapped, using one MediaPlayer for every tap. The title, list and player are
 * set up only when MusicPlayService reports a current track; otherwise the screen shows an empty
 * list with no click handling. The player is reset after each clip ends or fails to load, so the
 * next tap can give it a new data source. It is released in onDestroy.
 */
package com.jalriren.cet6.record;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.adapter.XFRecordAdapter;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class XFRecordActivity extends BaseActivity {
    private TextView title;
    private List<String> paths;
    private ListView listView;
    private MusicBean musicBean;
    private MediaPlayer mediaPlayer;
    private XFRecordAdapter xfRecordAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfrecord);
        initView();
        musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
        if (musicBean != null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Returns the player to the idle state so the next item click can call
                    // setDataSource on it again.
                    mediaPlayer.reset();
                }
            });
            paths = FileUtils.getFilePathWav(getIntent().getStringExtra("path"));
            title.setText("录音文件");
            xfRecordAdapter = new XFRecordAdapter(paths, getApplicationContext());
            listView.setAdapter(xfRecordAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // MediaPlayer accepts setDataSource only in the idle state, so a clip that
                        // is still playing is reset first.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.reset();
                        }
                        // Position i lines up with the adapter because the adapter was built from
                        // this same paths list.
                        mediaPlayer.setDataSource(paths.get(i));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Resets after a failed load so a later tap starts again from the idle
                        // state.
                        mediaPlayer.reset();
                    }
                }
            });
        }
    }
    private void initView() {
        title =  findViewById(R.id.base_title);
        listView = findViewById(R.id.xfrecord_list);
    }
    public void OnBack(View view) {
        finish();
    }
    @Override
    protected void onDestroy() {
        // The player stays null when no current track was found in onCreate, so there is nothing
        // to release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
