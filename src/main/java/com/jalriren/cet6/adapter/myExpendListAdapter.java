/*
 * Feeds an ExpandableListView with folder groups of audio entries and turns taps on its rows into
 * file actions. Groups come from setData, and each group's children are MenuNode items whose music
 * field carries the track. Group rows open a file chooser, toggle expansion, or rename the folder
 * and rewrite the comma-separated "paths" preference. Child rows toggle favorites, delete files,
 * rename through a dialog, or start playback. When playback first needs a wave file,
 * PcmWaveFileHelper.write callbacks post numbered messages to a main-looper Handler, which drives
 * one shared progress dialog and then starts the track.
 */
package com.jalriren.cet6.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.FileChooserListActivity;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.bean.ExpendMusicBean;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.MediaFileUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.utils.PrefSave;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Group positions map straight to indexes of list, and group 0 is treated as an entry row that
 * launches the chooser instead of expanding.
 */
public class myExpendListAdapter extends BaseExpandableListAdapter {

    /**
     * Starts as an empty list so the count methods return 0 before setData is called; setData
     * replaces this reference rather than copying.
     */
    private List<ExpendMusicBean> list = new ArrayList<>();
    /**
     * Holds the most recent folder-rename dialog so its positive button can dismiss it after a
     * rename attempt.
     */
    private AlertDialog alertDialog;
    /**
     * Created once in the constructor and reused for every wave-file write; only the Handler
     * shows, updates and dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Scratch reference overwritten by each getChildView bind and each child click, so it is not a
     * stable per-row value.
     */
    private MenuNode menuNode;
    private Context context;
    public LayoutInflater layoutInflater;
    MusicFragment fragment;
    ExpandableListView expandableListView;

    public myExpendListAdapter(Context context, MusicFragment fragment, ExpandableListView expandableListView) {
        this.fragment = fragment;
        this.context = context;
        this.expandableListView = expandableListView;
        layoutInflater = LayoutInflater.from(context);
        // The dialog needs the context, so it is built once here rather than per click.
        initProgressDialog();
    }

    /**
     * Forces a full redraw; groups and children are read directly from the given list on every
     * later call.
     */
    public void setData(List<ExpendMusicBean> lit) {
        this.list = lit;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's child count is the size of its own list, so removing a node from that list,
        // as the close button does, shrinks the group.
        return list.get(groupPosition).getList().size();
    }

    @Override
    public ExpendMusicBean getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public MenuNode getChild(int groupPosition, int childPosition) {
        // Elements are cast to MenuNode, so the group list must hold only MenuNode instances.
        return (MenuNode) list.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, so child 0 of every group has id 0, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        // Reuses recycled rows through the ViewHolder tag; listeners are reattached on every bind
        // so each one closes over the current groupPosition.
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.music_fragment_expendlist_item, viewGroup, false);
            viewHolder.name = (TextView) view.findViewById(R.id.title);
            viewHolder.addImg = (ImageView) view.findViewById(R.id.add_img);
            viewHolder.view = view;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(list.get(groupPosition).getGroupFileName());

        viewHolder.addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only groups after 0 react. The group's path is stored on the hosting
                // MainActivity before the chooser starts with type "1" and request code 12; the
                // context must be a MainActivity or the cast throws ClassCastException.
                if (groupPosition != 0) {
                    ((MainActivity) context).newPath = getGroup(groupPosition).getPath();
                    Intent intent = new Intent(context, FileChooserListActivity.class);
                    intent.putExtra("type", "1");
                    ((MainActivity) context).startActivityForResult(intent, 12);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group 0 never expands; it opens the chooser with type "2" under request code 11,
                // and needs the context only to be an Activity.
                if (groupPosition == 0) {
                    Intent intent = new Intent(context, FileChooserListActivity.class);
                    intent.putExtra("type", "2");
                    ((Activity) context).startActivityForResult(intent, 11);
                } else {
                    // After each toggle the expansion state is copied into the bean with setExp,
                    // so the bean follows the view.
                    boolean isExp = expandableListView.isGroupExpanded(groupPosition);
                    if (isExp) {
                        expandableListView.collapseGroup(groupPosition);
                        getGroup(groupPosition).setExp(false);
                    } else {
                        expandableListView.expandGroup(groupPosition);
                        getGroup(groupPosition).setExp(true);
                    }
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Group 0 gets no rename dialog, and the final return false leaves the long press
                // unconsumed in every case.
                if (groupPosition > 0) {
                    final EditText editText = new EditText(context);
                    editText.setText(getGroup(groupPosition).getGroupFileName());
                    alertDialog = new AlertDialog.Builder(context).setTitle("请输入新的文件夹名：")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(editText)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Empty input only shows a toast and skips the rename.
                                    if (TextUtils.isEmpty(editText.getText())) {
                                        Toast.makeText(context, "文件夹名不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A group whose current name is exactly "yc_cet6" is
                                        // refused; the check uses the existing name, not the typed
                                        // one.
                                        if (getGroup(groupPosition).getGroupFileName().equals("yc_cet6")) {
                                            Toast.makeText(context, "此目录不可修改", Toast.LENGTH_SHORT).show();
                                        } else {
                                            String path = getGroup(groupPosition).getPath();
                                            String repath = getGroup(groupPosition).getRenamePath();
                                            // The rename works on getRenamePath and keeps its
                                            // parent, so only the last segment changes: repath
                                            // "/sd/a/old" with input "new" gives "/sd/a/new". The
                                            // path value is used only in the log line.
                                            String parent = new File(repath).getParent();

                                            Log.d("sss", "path==" + path + "   repath==" + repath + "    parent==" + parent);

                                            String newFileName = parent + "/" + editText.getText();
                                            boolean flag = MediaFileUtil.rename(repath, newFileName);
                                            if (flag) {
                                                Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                                // Replace the old folder path with the renamed one in the saved list
                                                String them = PrefSave.getString("paths");
                                                // The saved preference is a comma-separated list of
                                                // folder paths.
                                                String[] sy = them.split(",");
                                                List<String> sets = new ArrayList<>();
                                                for (String sss : sy) {
                                                    sets.add(sss);
                                                }
                                                // Removes every entry equal to the old path; i--
                                                // steps back after each removal so the element
                                                // shifted into slot i is checked too, which catches
                                                // adjacent duplicates.
                                                for (int i = 0;i < sets.size();i++) {
                                                    if (sets.get(i).equals(repath)) {
                                                        sets.remove(i);
                                                        i--;
                                                    }
                                                }
                                                // Rebuilds the string with a comma after each kept
                                                // entry and the new path last, so "/x,/sd/a/old,/y"
                                                // with new path "/sd/a/new" becomes
                                                // "/x,/y,/sd/a/new".
                                                StringBuffer sb = new StringBuffer();
                                                for(String s:sets){
                                                    sb.append(s+",");
                                                }
                                                sb.append(newFileName);
                                                PrefSave.saveString("paths",sb.toString());
                                                // Asks the fragment to refresh after the stored
                                                // paths change; this adapter's own list is not
                                                // edited here.
                                                fragment.updateSelectedItem();
                                            } else {
                                                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                                            }
                                            // Reached after both success and failure of the
                                            // rename; the empty-name and protected-name branches
                                            // return without this call.
                                            alertDialog.dismiss();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // Same recycling as group rows; the holder also keeps the bound MenuNode so the shared
        // long-click listener can tell which item was pressed.
        ViewChildHolder viewChildHolder;
        if (view == null) {
            viewChildHolder = new ViewChildHolder();
            view = layoutInflater.inflate(R.layout.music_fragment_list_item_layout, viewGroup, false);
            viewChildHolder.childName = (TextView) view.findViewById(R.id.title);
            viewChildHolder.xing = (ImageView) view.findViewById(R.id.xing_img);
            viewChildHolder.close = (ImageView) view.findViewById(R.id.close_img);
            view.setTag(viewChildHolder);
        } else {
            viewChildHolder = (ViewChildHolder) view.getTag();
        }

        // Overwritten on every bind, so by the time a listener fires this field may point at
        // another row; the listeners below fetch their node again by position.
        menuNode = getChild(groupPosition, childPosition);
        viewChildHolder.node = menuNode;
        viewChildHolder.childName.setText(list.get(groupPosition).getList().get(childPosition).name);

        // The title's selected state follows the track's selected flag in the bean.
        viewChildHolder.childName.setSelected(((MenuNode) getGroup(groupPosition).getList().get(childPosition)).music.getSelected());

        viewChildHolder.xing.setVisibility(View.VISIBLE);
        // An isfav of "1" shows the xin drawable; null or any other value shows xin_h.
        if (menuNode.music.getIsfav() != null && "1".equals(menuNode.music.getIsfav())) {
            viewChildHolder.xing.setImageResource(R.drawable.xin);
        } else {
            viewChildHolder.xing.setImageResource(R.drawable.xin_h);
        }

        viewChildHolder.xing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MenuNode m = menuNode = getChild(groupPosition, childPosition);
                // Toggles between "1" and "0", and a null value becomes "1"; the change is
                // persisted, then the redraw switches the icon.
                if (m.music.getIsfav() != null && "1".equals(m.music.getIsfav())) {
                    m.music.setIsfav("0");
                } else {
                    m.music.setIsfav("1");
                }
                MusicUtil.addOrDeleteLocalFavority(m.music);
                notifyDataSetChanged();

            }
        });
        viewChildHolder.close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MenuNode m = menuNode = getChild(groupPosition, childPosition);
                // The node is removed and the group's number decremented only when deleteMusicFile
                // reports success, so a failed delete leaves the list unchanged.
                if (MusicUtil.deleteMusicFile(m.music)) {
                    getGroup(groupPosition).getList().remove(m);
                    getGroup(groupPosition).setNumber(getGroup(groupPosition).getNumber() - 1);
                    notifyDataSetChanged();
                }
            }
        });

        viewChildHolder.close.setEnabled(true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickedNode is a final copy for the asynchronous write callback, since later
                // binds can reassign the menuNode field before onCompelet runs.
                final MenuNode clickedNode = menuNode = getChild(groupPosition, childPosition);
                // Menu nodes ignore clicks. For a track, the play queue is replaced by every track
                // sharing this node's pId, starting at index 0.
                if (!menuNode.isMenu) {
                    MusicPlayService.setMusicList(getMusicList(menuNode), 0, context);
                    // If a wave file is already playable, playback starts at once and the track is
                    // saved as the latest; otherwise the wave file is written first.
                    if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                        MusicUtil.startPlay(context, menuNode.music);
                        MusicUtil.saveLastedMusic(context, menuNode.music);
                    } else if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                        MusicUtil.startPlay(context, menuNode.music);
                        MusicUtil.saveLastedMusic(context, menuNode.music);
                    } else {
                        // Message 1 resets and shows the progress dialog before the write begins.
                        mPlayHandler.sendEmptyMessage(1);
                        PcmWaveFileHelper.write(menuNode.music.getUrl(), menuNode.music.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                            @Override
                            public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                                // Message 2 carries the track in obj so the Handler can start it
                                // and save it once the file is complete.
                                Message message = Message.obtain();
                                message.obj = clickedNode.music;
                                message.what = 2;
                                mPlayHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailed() {
                                mPlayHandler.sendEmptyMessage(4);
                            }

                            @Override
                            public void reportProgress(double progress) {
                                // Progress fractions are converted and posted rather than applied
                                // to the dialog here, so the dialog is only changed on the main
                                // looper.
                                updateProgressDialogProgress(progress);
                            }
                        });
                    }
                }
            }
        });
        // One shared long-click listener serves every child row and finds its node through the
        // view's tag.
        view.setOnLongClickListener(mItemLongClick);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child taps are handled instead by the click listener set on each child view in
        // getChildView.
        return false;
    }

    private View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The node comes from the holder tag set in getChildView, not from the menuNode field,
            // so it matches the pressed row; only tracks return true and consume the long press.
            MenuNode menuNode = ((ViewChildHolder) v.getTag()).node;

            boolean handle = false;
            if (!menuNode.isMenu) {
                showInputDialog(menuNode);
                handle = true;
            }
            return handle;
        }
    };

    private ArrayList<MusicBean> getMusicList(MenuNode node) {
        ArrayList<MusicBean> musicList = new ArrayList<>();
        // Walks every group, not only the node's own, so tracks with the same pId from any group
        // join the queue, in group-then-child order, including the clicked track.
        for (ExpendMusicBean mn : list) {
            for (MenuNode child : mn.getList()) {
                if (child.pId.equals(node.pId) && !child.isMenu) {
                    musicList.add(child.music);
                }
            }
        }
        return musicList;
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // Not cancelable, so it stays up during a write until message 2 or 4 closes it.
        mProgressDialog.setCancelable(false);
    }

    private void updateProgressDialogProgress(double fractionComplete) {
        Message message = Message.obtain();
        message.what = 3;
        // Scales the 0..1 fraction to the dialog's range and truncates: with a max of 100, 0.427
        // becomes 42.
        message.arg1 = (int) (mProgressDialog.getMax() * fractionComplete);

        mPlayHandler.sendMessage(message);
    }

    // 1: show progress, 2: finished and play, 3: update progress, 4: failed
    private Handler mPlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the main looper, so messages posted from the writer
            // callbacks are handled on the UI thread, where the dialog may be touched.
            switch (msg.what) {
                case 1:
                    Log.d("MyAdapter", "thread" + Thread.currentThread().getName());
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 2:
                    mProgressDialog.dismiss();
                    // The dialog closes before playback, and the track arrives in obj from
                    // onCompelet.
                    MusicUtil.startPlay(context, (MusicBean) msg.obj);
                    MusicUtil.saveLastedMusic(context, (MusicBean) msg.obj);
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 4:
                    // On failure the dialog closes and nothing plays.
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };

    private void showInputDialog(MenuNode localMenuNode) {
        // The inflated layout's content_et field is prefilled with the track title below.
        View cententView = LayoutInflater.from(context).inflate(R.layout.dialog_input,
                null);
        final EditText et = cententView.findViewById(R.id.content_et);
        et.setText(localMenuNode.music.getTitle());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd")
                .setView(cententView)
                .setNeutralButton("\u0221\ufffd\ufffd",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The neutral button only closes the dialog.
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("\u0237\ufffd\ufffd",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String str = et.getText().toString();
                                // Empty input leaves the file and bean untouched.
                                if (!TextUtils.isEmpty(str)) {
                                    MusicBean mb = localMenuNode.music;
                                    File file = new File((mb.getFileurl()));
                                    String name = file.getName();
                                    String path = file.getAbsolutePath();
                                    // Builds the new file in the same folder and keeps the old
                                    // extension: fileurl "/sd/a/old.mp3" with input "new" gives
                                    // "/sd/a/new.mp3".
                                    path = path.substring(0, path.lastIndexOf("/"));
                                    File newFile = new File(path + "/" + str
                                            + name.substring(name.lastIndexOf(".")));
                                    // Only after a successful renameTo are title, url and fileurl
                                    // moved to the new path, so later playback and renames use it;
                                    // on failure the bean is unchanged.
                                    if (file.renameTo(newFile)) {
                                        Toast.makeText(context, "\ufffd\u07b8\u0133\u0279\ufffd", Toast.LENGTH_SHORT)
                                                .show();
                                        mb.setTitle(str);
                                        mb.setUrl(newFile.getAbsolutePath());
                                        mb.setFileurl(newFile.getAbsolutePath());
                                        notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(context, "\ufffd\u07b8\ufffd\u02a7\ufffd\ufffd",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }).create();
        dialog.show();
    }


    /**
     * Holder for a group row, stored as the row view's tag.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView addImg;
        public View view;
    }

    /**
     * Holder for a child row; node is refreshed on every bind and read by mItemLongClick.
     */
    public class ViewChildHolder {
        public TextView childName;
        public ImageView xing, close;
        public MenuNode node;
    }
}
