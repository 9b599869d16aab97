/*
 * Saves a timestamped text note for a point in a track (startTime from the intent) into a per-user
 * note file for musicId and musicName. onClick rejects empty text, then asks checkStartTime
 * whether a note already sits within three seconds. If none does, one line is appended; otherwise
 * a dialog offers to rebuild the whole file with the old entry replaced. Both paths set
 * timeContent, and the rebuild also sets addEnd, before TakeNotes writes them, so those fields
 * must be filled before that call.
 */
package com.jalriren.cet6.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.lrc.LrcTimeItem;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TakeNotesActivity extends BaseActivity implements View.OnClickListener{
	private EditText editText;
	private Button save;
	private TextView title;
	private int startTime;
	private String musicId;
	private String musicName;
	private String timeContent;
	private UserEntity userEntity;
	private LrcBean myLrcBean;
	/**
	 * true makes TakeNotes append to the file; the overwrite path sets it false so the rebuilt
	 * text replaces the file.
	 */
	private boolean addEnd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_notes);
		startTime = getIntent().getIntExtra("startTime", 0);
		musicId = getIntent().getStringExtra("musicId");
		musicName = getIntent().getStringExtra("musicName");
		userEntity = MusicApplication.instance.getUserInfo();
		// Existing notes for this track, used by checkStartTime and the overwrite dialog.
		myLrcBean = LrcParser.playMyLrc(musicId, musicName);
		initView();
		title.setText("记笔记");
		save.setOnClickListener(this);
	}
	
	private void initView() {
		editText = (EditText) findViewById(R.id.take_notes_ed);
		save = (Button) findViewById(R.id.take_notes_save);
		title = (TextView) findViewById(R.id.base_title);
	}
	
	public void OnBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v == save) {
			final String content = editText.getText().toString();
			if(TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				final int newStartTime = checkStartTime();
				// -1 means no note lies within three seconds, so a single line is appended.
				if(newStartTime == -1) {
					timeContent = "[" + Utils.caculateTimeFormat(startTime) + "] " + content + "\r\n";
					TakeNotes();
				} else {
					// This branch is reached only when checkStartTime found an item, which
					// requires myLrcBean to be non-null, so the dialog's loop can use it directly.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle("记笔记");
					alertDialog.setMessage("该时段已有笔记，是否覆盖原笔记?");
					alertDialog.setPositiveButton("覆盖", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Rewrite the whole note file, replacing the entry at the matching time
							StringBuilder stringBuilder = new StringBuilder();
							for (LrcTimeItem lrcTimeItem : myLrcBean.items) {
								// The replaced entry takes the new startTime, not its old time;
								// e.g. replacing a note at 63000 from startTime 65000 writes
								// 65000's timestamp. Other items keep the order myLrcBean lists
								// them in.
								if(lrcTimeItem.time == newStartTime) {
									stringBuilder.append("[" + Utils.caculateTimeFormat(startTime) + "] " +
													content + "\r\n");
								} else {
									stringBuilder.append("[" + Utils.caculateTimeFormat(lrcTimeItem.time) + "] " +
													lrcTimeItem.content + "\r\n");
								}
							}
							addEnd = false;
							timeContent = stringBuilder.toString();
							TakeNotes();
						}
					});
					alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
		}
	}
	
	// Returns the time of an existing note within 3 seconds of startTime, or -1
	private int checkStartTime() {
		if(myLrcBean != null) {
			for (LrcTimeItem lrcTimeItem : myLrcBean.items) {
				// Together the two halves accept any item time within 3000 of startTime on either
				// side; e.g. startTime 65000 matches an item at 63000 (65000 ≤ 66000) or at 67500
				// (65000 ≥ 64500). The first match in list order wins.
				if((startTime >= lrcTimeItem.time && startTime <= (lrcTimeItem.time + 3000)) ||
						(startTime <= lrcTimeItem.time && startTime >= (lrcTimeItem.time - 3000))) {
					return lrcTimeItem.time;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Writes timeContent to the note file and closes the screen. The file name is musicId followed
	 * directly by musicName. A failed write shows an error toast and keeps the screen open.
	 */
	private void TakeNotes() {
		String userDir = MusicUtil.getUserDir() + "lrc/" + userEntity.getUid() + "/lrc/";
		File dirfFile = new File(userDir);
		File file = new File(userDir + musicId + musicName + ".lrc");
		if(!dirfFile.exists()) {
			dirfFile.mkdirs();
		}
		// A createNewFile failure is only logged; the FileOutputStream below also creates a
		// missing file when opened.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedWriter out = null;
		try {
			// The second argument is addEnd: true appends the single new line, false truncates the
			// file first so the rebuilt content does not land after the old text.
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, addEnd), "UTF-8"));
			out.write(timeContent);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "记录失败", Toast.LENGTH_SHORT).show();
			// Returning here skips the success toast and finish, leaving the typed note in place;
			// finally still closes the writer.
			return;
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(getApplicationContext(), "记录成功", Toast.LENGTH_SHORT).show();
		LrcPlayManager.getInstance().setLrcType2(4, 1);
		finish();
	}
}
