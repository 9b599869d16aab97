/*
 * Backs a list view that shows a tree of menu nodes: root menus whose pId is "0", their nested
 * menus, and music entries. setList copies the nodes into allList, which holds every node, and
 * into groupList, the visible rows, which doExpendMenu then rebuilds from allList according to
 * each root's isExpend flag. Tapping a music row gives its sibling tracks to MusicPlayService and
 * either plays at once or first has PcmWaveFileHelper write a wave file, reporting progress and
 * completion through a main-looper Handler to a progress dialog. Rows also toggle favorites,
 * rename the file on long press, and delete it. setList must run before a music tap, because it
 * creates the progress dialog the handler uses.
 */
package com.jalriren.cet6;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter {
    private MusicFragment mFragment;
    /**
     * Rows currently displayed; getCount, getItem and getView index into it, and doExpendMenu
     * clears and refills it in place.
     */
    private ArrayList<MenuNode> groupList = new ArrayList<MenuNode>();
    /**
     * Every node regardless of expansion; it is the source for doExpendMenu and getMusicList.
     */
    private ArrayList<MenuNode> allList = new ArrayList<MenuNode>();

    private LayoutInflater mInflater;
    /**
     * Null until initProgressDialog runs from setList.
     */
    private ProgressDialog mProgressDialog;

    /**
     * emptyView is shown by getCount whenever groupList has no rows.
     */
    public MyAdapter(MusicFragment fragment, View emptyView) {
        this.mFragment = fragment;
        this.empty = emptyView;
        mInflater = LayoutInflater.from(mFragment.getActivity());
    }

    /**
     * The tag is the MusicBean set in getMusicView; "1" becomes "0", and any other value,
     * including null, becomes "1".
     */
    private View.OnClickListener mFavoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicBean m = (MusicBean) v.getTag();
            if (null != m.getIsfav() && "1".equals(m.getIsfav())) {
                m.setIsfav("0");
            } else {
                m.setIsfav("1");
            }

            MusicUtil.addOrDeleteLocalFavority(m);

            notifyDataSetChanged();
        }
    };

    /**
     * Only music nodes open the rename dialog; returning false for menus leaves the long press
     * unconsumed.
     */
    private View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            MenuNode menuNode = (MenuNode) v.getTag();
            if (!menuNode.isMenu) {
                showInputDialog(menuNode);
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuNode menuNode = (MenuNode) v.getTag();
            if (!menuNode.isMenu) {//音乐
                // The playlist holds every non-menu node sharing the tapped node's parent, in
                // allList order, and is started at index 0.
                MusicPlayService.setMusicList(getMusicList(menuNode),0,mFragment.getContext());
                if(PcmWaveFileHelper.canPlay(menuNode.music.getUrl(),menuNode.music.getId())){
                    MusicUtil.startPlay(mFragment.getActivity(), menuNode.music);
                    MusicUtil.saveLastedMusic(mFragment.getContext(),menuNode.music);
                }else {
                    if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(),menuNode.music.getId())) {
                        MusicUtil.startPlay(mFragment.getActivity(), menuNode.music);
                        MusicUtil.saveLastedMusic(mFragment.getContext(),menuNode.music);
                    }else{
                        // Message 1 resets the dialog to zero and shows it before the write
                        // begins.
                        mPlayHandler.sendEmptyMessage(1);
                        // Each callback posts to mPlayHandler instead of touching the dialog
                        // directly, so the UI work runs on the main looper whichever thread
                        // reports back.
                        PcmWaveFileHelper.write(menuNode.music.getUrl(),menuNode.music.getId(),new IPcmWaveFileWriter.WriterProgressListener() {
                            @Override
                            public void onCompelet(PcmWaveFileInfo waveFormInfo) {
                                // Message 2 carries the bean so the handler can dismiss the dialog
                                // and start that track.
                                Message message = Message.obtain();
                                message.obj=menuNode.music;
                                message.what=2;
                                mPlayHandler.sendMessage(message);
                            }


                            @Override
                            public void onFailed() {
                                mPlayHandler.sendEmptyMessage(4);
                            }

                            @Override
                            public void reportProgress(double fractionComplete) {
                                updateProgressDialogProgress(fractionComplete);
                            }
                        });
                    }
                }
            } else {//菜单
                // Only root menus toggle; clicks on nested menu rows do nothing.
                if ("0".equals(menuNode.pId))//根目录
                {
                    // Flipping the flag and rebuilding groupList from allList makes the root's
                    // descendants appear or disappear.
                    menuNode.isExpend = !menuNode.isExpend;
                    doExpendMenu(groupList);
                    notifyDataSetChanged();
                }
            }
        }
    };

    private ImageView xing;
    private ImageView close;
    private View empty;
    private TextView title;

    /**
     * Opens a dialog prefilled with the current title; confirming renames the file on disk,
     * keeping its directory and extension.
     */
    private void showInputDialog(MenuNode menuNode) {
        View contentView = LayoutInflater.from(mFragment.getActivity()).
                inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) contentView.findViewById(R.id.content_et);
        et.setText(menuNode.music.getTitle());
        AlertDialog dialog = new AlertDialog.Builder(mFragment.getActivity())
                .setTitle("重命名文件")
                .setView(contentView)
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
                        // Empty input is ignored and the dialog simply closes.
                        if (!TextUtils.isEmpty(str)) {
                            MusicBean mb = menuNode.music;
                            File file = new File(mb.getFileurl());
                            String name = file.getName();
                            String path = file.getAbsolutePath();
                            // The new path keeps the directory and the old extension, e.g.
                            // "/sdcard/a/song.mp3" renamed to "new" becomes "/sdcard/a/new.mp3".
                            path = path.substring(0, path.lastIndexOf("/"));
                            File newFile = new File(path + "/" + str + name.substring(name.lastIndexOf(".")));
                            if (file.renameTo(newFile)) {
                                Toast.makeText(mFragment.getActivity(), "成功", Toast.LENGTH_SHORT).show();
                                mb.setTitle(str);
                                // Both url and fileurl take the new path, so later playback and
                                // deletion use the renamed file; the bean changes only when the
                                // rename succeeds.
                                mb.setUrl(newFile.getAbsolutePath());
                                mb.setFileurl(newFile.getAbsolutePath());
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(mFragment.getActivity(), "失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * Matches on pId alone, so the tapped node itself is included along with its siblings.
     */
    private ArrayList<MusicBean> getMusicList(MenuNode node) {
        ArrayList<MusicBean> musicList = new ArrayList<MusicBean>();
        for (MenuNode mn : allList) {
            if (mn.pId.equals(node.pId) && !mn.isMenu) {
                musicList.add(mn.music);
            }
        }
        return musicList;
    }

    /**
     * Both lists receive the same nodes, then doExpendMenu cuts groupList down to roots plus the
     * descendants of expanded roots.
     */
    public void setList(List<MenuNode> list) {
        groupList.clear();
        groupList.addAll(list);
        allList.clear();
        allList.addAll(list);

        doExpendMenu(groupList);
        initProgressDialog();
        notifyDataSetChanged();
    }

    /**
     * Root menus show an expanded or collapsed icon; nested menus hide both the add and rename
     * icons and use a second title colour.
     */
    private View getMenuView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (View) LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.music_fragment_expendlist_item, null);
        }

        ImageView addImg = (ImageView) convertView.findViewById(R.id.add_img);
        ImageView rename_img = (ImageView) convertView.findViewById(R.id.rename_img);
        TextView title = (TextView) convertView.findViewById(R.id.title);

        MenuNode menuNode = getItem(position);
        if ("0".equals(menuNode.pId)) {
            if (menuNode.isExpend) {
                addImg.setImageResource(R.drawable.listzhankai);
            } else {
                addImg.setImageResource(R.drawable.listshouqi);
            }
            addImg.setVisibility(View.VISIBLE);
            title.setTextColor(mFragment.getResources().getColor(R.color.title_bar_bg_color));

        } else {
            addImg.setVisibility(View.INVISIBLE);
            rename_img.setVisibility(View.INVISIBLE);
            title.setTextColor(mFragment.getResources().getColor(R.color.title_bar_bg_color2));
        }
        // The empty listener makes the icon clickable, so a tap on it is consumed there instead of
        // reaching the row's mItemClick.
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        title.setText(menuNode.name);
        convertView.setOnClickListener(mItemClick);
        convertView.setTag(menuNode);
        return convertView;
    }

    private View getMusicView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (View) LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.favorite_list_item, null);
        }
        MenuNode menuNode = getItem(position);
        // title, xing and close are fields but are reassigned for every bound row, so they refer
        // only to the most recently bound one.
        title = (TextView) convertView.findViewById(R.id.title);
        MusicBean music = menuNode.music;
        title.setText(music.getTitle());
        title.setSelected(music.getSelected());
        xing = (ImageView) convertView.findViewById(R.id.xing_img);

        xing.setVisibility(View.VISIBLE);
        if (null != music.getIsfav() && "1".equals(music.getIsfav())) {
            xing.setImageResource(R.drawable.xin);
        } else {
            xing.setImageResource(R.drawable.xin_h);
        }


        // The star's tag is the MusicBean, while the close icon and the row carry the MenuNode;
        // mFavoClick and the delete listener cast accordingly.
        xing.setOnClickListener(mFavoClick);
        xing.setTag(music);

        close = (ImageView) convertView.findViewById(R.id.close_img);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuNode m = (MenuNode) v.getTag();
                // Lists change only when the file deletion succeeds; the node is dropped from
                // groupList, allList and the fragment's menuList so a later rebuild cannot bring
                // it back.
                if (MusicUtil.deleteMusicFile(m.music)) {
                    groupList.remove(m);
                    allList.remove(m);
                    mFragment.menuList.remove(m);
                    mFragment.updateSelectedItem();
                    notifyDataSetChanged();
                }
            }
        });
        close.setEnabled(true);
        close.setTag(menuNode);

        convertView.setOnClickListener(mItemClick);
        convertView.setOnLongClickListener(mItemLongClick);

        convertView.setTag(menuNode);
        return convertView;
    }

    @Override
    public int getCount() {
        // Besides counting, this toggles the empty view each time the list asks for its size.
        int count = 0;
        if (null != groupList && groupList.size() > 0) {
            empty.setVisibility(View.GONE);
            count = groupList.size();
        } else {
            empty.setVisibility(View.VISIBLE);
        }
        return count;
    }

    @Override
    public MenuNode getItem(int position) {
        MenuNode menuNode = null;
        // Returns null for any position at or past the end of groupList.
        if (null != groupList && groupList.size() > position) {
            menuNode = groupList.get(position);
        }
        return menuNode;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Menu rows are type 1 and music rows use BaseAdapter's default of 0, matching
        // getViewTypeCount so convertView is only reused for a row with the same layout.
        if (groupList.get(position).isMenu) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (getItemViewType(position) != 1) {
            view = getMusicView(position, convertView, parent);
        } else {
            view = getMenuView(position, convertView, parent);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Replaces allList and rebuilds groupList but does not call notifyDataSetChanged; the caller
     * has to refresh the view.
     */
    public void setDatas(ArrayList<MenuNode> datas) {
        allList.clear();
        allList.addAll(datas);
        doExpendMenu(groupList);
    }

    /**
     * 展开二级菜单
     */
    public void doExpendMenu(ArrayList<MenuNode> data) {
        // Walks allList in order and appends each root, followed by all its descendants when it is
        // expanded, e.g. [A(root, expanded), B(root), a1(child of A)] becomes [A, a1, B].
        ArrayList<MenuNode> allMenu = allList;
        if (null == allMenu
                || null == data) {
            return;
        }
        data.clear();
        for (MenuNode mn : allMenu) {
            if ("0".equals(mn.pId)) {
                data.add(mn);
                if (mn.isExpend) {
                    expendSubMenu(data, mn);
                }
            }
        }
    }

    /**
     * 展开指定菜单
     */
    private void expendSubMenu(ArrayList<MenuNode> data, MenuNode menu) {
        // Recurses depth-first, so every descendant of the given menu is added whatever its own
        // isExpend flag says.
        ArrayList<MenuNode> allMenu = allList;
        if (null == allMenu
                || null == data
                || null == menu) {
            return;
        }
        for (MenuNode mn : allMenu) {
            if (menu.id.equals(mn.pId)) {
                data.add(mn);
                expendSubMenu(data, mn);
            }
        }
    }

    /**
     * Not cancelable, so it stays up during a wave write until message 2 or 4 dismisses it.
     */
    private void initProgressDialog()
    {
        mProgressDialog = new ProgressDialog(mFragment.getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Runs on the main looper; message 1 shows the dialog, 2 dismisses it and plays the bean in
     * obj, 3 sets progress from arg1, 4 dismisses it after a failed write.
     */
    private Handler mPlayHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 1:
                    Log.d("MyAdapter","thread"+Thread.currentThread().getName());
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 2:
                    mProgressDialog.dismiss();
                    MusicBean musicBean=(MusicBean)msg.obj;
                    MusicUtil.startPlay(mFragment.getActivity(),musicBean);
                    MusicUtil.saveLastedMusic(mFragment.getContext(),musicBean);
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 4:
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private void updateProgressDialogProgress(double fractionComplete)
    {
        Message message = Message.obtain();
        message.what=3;
        // The fraction is scaled by the dialog's max and truncated, e.g. a max of 100 and 0.257
        // give 25.
        message.arg1=(int) (mProgressDialog.getMax() * fractionComplete);
        mPlayHandler.sendMessage(message);
    }
}
