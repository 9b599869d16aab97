/*
 * Binds a list of MenuNode rows to a ListView and turns row taps into playback. Each row shows a
 * name, a favourite toggle, a delete button and an icon. A tap on a non-menu row gives
 * MusicPlayService every row's music, then either plays at once or first writes a wave file
 * through PcmWaveFileHelper. The writer's callbacks post codes to mPlayHandler, so the one shared
 * progress dialog is shown, advanced and closed on the main thread. A long press on a non-menu row
 * opens a rename dialog that renames the file on disk and updates the bean. setList supplies the
 * rows, and deletes remove entries from that same list object.
 */
package com.jalriren.cet6.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ListView适配器
 */

public class MyMusicListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<MenuNode> list = new ArrayList<>();
    /**
     * Reassigned on every bind and every click, so it holds whichever node was bound or tapped
     * last, not a fixed row.
     */
    private MenuNode menuNode;
    /**
     * One dialog shared by all rows; it is built in the constructor, so the handler can use it
     * from the first message on.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so dialog and playback calls run on the UI thread even when the
     * writer callbacks arrive on another thread. Codes: 1 resets progress to 0 and shows the
     * dialog, 2 closes it and plays the bean in msg.obj, 3 sets progress to arg1, 4 closes it
     * after a failed write. Any other code is ignored.
     */
    private Handler mPlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("MyAdapter", "thread" + Thread.currentThread().getName());
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 2:
                    mProgressDialog.dismiss();
                    // Playback starts first, then the same bean is recorded as the last played
                    // music.
                    MusicUtil.startPlay(context, (MusicBean) msg.obj);
                    MusicUtil.saveLastedMusic(context, (MusicBean) msg.obj);
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 4:
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Reads the row's node from the ViewHolder tag set in getView. It returns true, consuming the
     * press, only for non-menu rows after opening the rename dialog. For menu rows it returns
     * false, so the press is not consumed.
     */
    private View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MenuNode node = ((ViewHolder) view.getTag()).node;
            boolean isChange = false;
            if (!node.isMenu) {
                showInputDialog(node);
                isChange = true;
            }
            return isChange;
        }
    };

    public MyMusicListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        initProgressDialog();

    }

    /**
     * Keeps the caller's list reference rather than a copy, so the delete handler's list.remove
     * changes the caller's list too.
     */
    public void setList(List<MenuNode> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is the position, so every id after a deleted row shifts down by one.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * 手写组装视图(加载item的布局)
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the view tag, so the four findViewById lookups
        // run only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.music_fragment_list_item_layout, parent, false);//child布局

            viewHolder.childName = (TextView) convertView.findViewById(R.id.title);
            viewHolder.xing = (ImageView) convertView.findViewById(R.id.xing_img);
            viewHolder.close = (ImageView) convertView.findViewById(R.id.close_img);
            viewHolder._icon = (ImageView) convertView.findViewById(R.id._icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        menuNode = list.get(position);
        // Rebinding the node on every call keeps the long-press handler pointed at the current row
        // when a view is recycled.
        viewHolder.node = menuNode;

        viewHolder.childName.setText(list.get(position).name);
        if (list.get(position).music != null) {
            // Mirrors the bean's selected flag in the title view's selected state; rows without
            // music leave that state as it was.
            viewHolder.childName.setSelected((list.get(position).music.getSelected() == true));
        }

        viewHolder.xing.setVisibility(View.VISIBLE);
        // The favourite flag is a string: only "1" shows the xin image, and "0", null or any other
        // value shows xin_h.
        if (menuNode.music.getIsfav() != null && "1".equals(menuNode.music.getIsfav())) {
            viewHolder.xing.setImageResource(R.drawable.xin);
        } else {
            viewHolder.xing.setImageResource(R.drawable.xin_h);
        }

        // Listeners are created on each bind and capture position, and the row is read from list
        // again at click time.
        viewHolder.xing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag between "1" and "0", passes the bean to
                // MusicUtil.addOrDeleteLocalFavority, then redraws every row so the heart image
                // follows.
                MenuNode m = menuNode = list.get(position);
                if (m.music.getIsfav() != null && "1".equals(m.music.getIsfav())) {
                    m.music.setIsfav("0");
                } else {
                    m.music.setIsfav("1");
                }
                MusicUtil.addOrDeleteLocalFavority(m.music);
                notifyDataSetChanged();
            }
        });

        viewHolder.close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuNode m = menuNode = list.get(position);
                // The row leaves the list only when deleteMusicFile returns true; otherwise the
                // list and the view stay as they were.
                if (MusicUtil.deleteMusicFile(m.music)) {
                    list.remove(m);
                    MyMusicListAdapter.this.notifyDataSetChanged();
                }
            }
        });
        viewHolder.close.setEnabled(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNode = list.get(position);
                // Menu rows ignore taps.
                if (!menuNode.isMenu) {
                    // The queue is every row's music in list order, handed over with index 0.
                    MusicPlayService.setMusicList(getMusicList(menuNode), 0, context);
                    //如果已下载
                    if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                        MusicUtil.startPlay(context, menuNode.music);
                        MusicUtil.saveLastedMusic(context, menuNode.music);
                    } else {
                        if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                            MusicUtil.startPlay(context, menuNode.music);
                            MusicUtil.saveLastedMusic(context, menuNode.music);
                        } else {
                            // Not yet playable, so the wave file is written first; the dialog is
                            // shown through the handler, and completion sends code 2 with
                            // the tapped row's music, captured before the write starts.
                            final MusicBean tappedMusic = menuNode.music;
                            // Code 1 makes the handler reset and show the dialog before the write
                            // starts, and each later progress message updates that shown dialog.
                            mPlayHandler.sendEmptyMessage(1);
                            PcmWaveFileHelper.write(menuNode.music.getUrl(), menuNode.music.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                                @Override
                                public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                                    Message message = Message.obtain();
                                    message.obj = tappedMusic;
                                    message.what = 2;
                                    mPlayHandler.sendMessage(message);
                                }

                                @Override
                                public void onFailed() {
                                    mPlayHandler.sendEmptyMessage(4);
                                }

                                @Override
                                public void reportProgress(double fractionComplete) {
                                    // Progress fractions are turned into dialog units and posted
                                    // as code 3 rather than set directly, keeping the dialog call
                                    // on the main thread.
                                    updateProgressDialogProgress(fractionComplete);
                                }
                            });
                        }
                    }
                }
            }
        });

        convertView.setOnLongClickListener(mItemLongClick);

        return convertView;
    }

    /**
     * Collects the music of every row, in list order, including rows whose music is null.
     */
    private ArrayList<MusicBean> getMusicList(MenuNode node) {
        ArrayList<MusicBean> musicList = new ArrayList<>();
        for (MenuNode mn : list) {
            musicList.add(mn.music);
        }
        return musicList;
    }

    /**
     * Row cache stored in each row view's tag; node is rewritten on every bind.
     */
    public class ViewHolder {
        public TextView childName;
        public ImageView xing;
        public ImageView close;
        public ImageView _icon;
        // 当前行绑定的节点，供长按时使用
        public MenuNode node;
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while a write runs; only handler codes 2
        // and 4 close it.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Converts a 0 to 1 fraction into dialog units, truncating. With the default progress maximum
     * of 100, a fraction of 0.375 gives (int) 37.5 = 37.
     */
    private void updateProgressDialogProgress(double fractionComplete) {
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = (int) (mProgressDialog.getMax() * fractionComplete);
        mPlayHandler.sendMessage(message);
    }

    private void showInputDialog(final MenuNode node) {
        View cententView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) cententView.findViewById(R.id.content_et);

        // The input is prefilled with the current title.
        et.setText(node.music.getTitle());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("生命名文件")
                .setView(cententView)
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String str = et.getText().toString();
                        // An empty entry does nothing, and the dialog closes as for cancel.
                        if (!TextUtils.isEmpty(str)) {
                            MusicBean mb = node.music;
                            File file = new File(mb.getFileurl());
                            String name = file.getName();
                            String path = file.getAbsolutePath();
                            // Builds the new path from the old directory, the typed name and the
                            // old extension. For fileurl "/sdcard/music/a.wav" and input "b", path
                            // becomes "/sdcard/music", and the new file is "/sdcard/music/b.wav".
                            // The old name must contain a dot, because the extension is cut from
                            // the last one.
                            path = path.substring(0, path.lastIndexOf("/"));
                            File newFile = new File(path + "/" + str + name.substring(name.lastIndexOf(".")));
                            // Only a successful rename changes the bean: title, url and fileurl
                            // then all point to the new name. A failed rename leaves the bean
                            // untouched and shows the failure toast.
                            if (file.renameTo(newFile)) {
                                Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                mb.setTitle(str);
                                mb.setUrl(newFile.getAbsolutePath());
                                mb.setFileurl(newFile.getAbsolutePath());
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).create();
        dialog.show();
    }
}
