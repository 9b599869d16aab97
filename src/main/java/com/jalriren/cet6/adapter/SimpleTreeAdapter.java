/*
 * Binds tree nodes to rows of a music list, passing the tree data, the expand level and the
 * selected indices to TreeListViewAdapter. Each row's look depends on whether the node carries a
 * music entry and whether it has an icon. Rows with music show a star that hands the entry to the
 * inherited onFaceToFaceListener. The close button either deletes the music file and asks the
 * media scanner to rescan it, or, for other nodes, confirms and then recursively deletes the
 * node's path. After a successful deletion, the owning MusicFragment is told to refresh through
 * updateSelectedItem.
 */
package com.jalriren.cet6.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.bean.FileBean;
import com.jalriren.cet6.bean.bean.Node;
import com.jalriren.cet6.bean.bean.TreeListViewAdapter;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;

import java.io.File;
import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
    private Context context;
    /**
     * Kept so the delete handlers can make the fragment refresh its list after files change.
     */
    private MusicFragment fragment;

    public SimpleTreeAdapter(ListView mTree, MusicFragment musicFragment,
                             Context context, List<FileBean> datas, int defaultExpandLevel, List<Integer> select)
            throws IllegalArgumentException, IllegalAccessException {
        // The FileBean list is passed on through an unchecked cast to List<T>, so T must match
        // what the superclass expects of these beans.
        super(mTree, musicFragment, context, (List<T>) datas, defaultExpandLevel, select);
        this.context = context;
        this.fragment = musicFragment;
    }

    @Override
    public View getConvertView(final Node node, int position, View convertView,
                               ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.music_fragment_list_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            viewHolder.xing = (ImageView) convertView.findViewById(R.id.xing_img);
            viewHolder.close = (ImageView) convertView.findViewById(R.id.close_img);
            viewHolder._icon = (ImageView) convertView.findViewById(R.id._icon);
            viewHolder.lean = convertView.findViewById(R.id.lean);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // An icon value of -1 marks a node with no icon. Such rows hide the icon and show the
        // close button and _icon instead.
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.close.setVisibility(View.VISIBLE);
            viewHolder._icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.close.setVisibility(View.GONE);
            viewHolder._icon.setVisibility(View.INVISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.title_bar_bg_color2));
        }
        // Music nodes take their label colour and selected state from the music entry. Other nodes
        // get a different background and colour, show the close button and hide the star.
        if (node.getMusic() != null) {
            viewHolder.label.setSelected(node.getMusic().getSelected());
            if (node.getMusic().getSelected()) {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.list_item_text_color_2));
            } else {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.text_gray5));
            }
            viewHolder.lean.setBackgroundResource(R.color.type_bkgnd_unsupported);
            viewHolder.xing.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lean.setBackgroundResource(R.color.title_bar_bg_color);
            viewHolder.close.setVisibility(View.VISIBLE);
            viewHolder.xing.setVisibility(View.GONE);
            viewHolder._icon.setVisibility(View.INVISIBLE);
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.title_bar_bg_color));
        }
        // The first row never offers close or star, so it cannot be deleted or starred from the
        // list.
        if (position == 0) {
            viewHolder.close.setVisibility(View.GONE);
            viewHolder.xing.setVisibility(View.GONE);
            viewHolder._icon.setVisibility(View.INVISIBLE);
        }
        // Listeners are rebound on every call because a recycled row now stands for a different
        // node, and each listener captures the final node.
        viewHolder.xing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The star is visible only on rows whose node has music, apart from row 0, where
                // it is hidden.
                onFaceToFaceListener.onClicked(node.getMusic());
            }
        });
        viewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (node.getMusic() != null) {
                    // The rescan and refresh run only when deleteMusicFile returns true.
                    if (MusicUtil.deleteMusicFile(node.getMusic())) {
                        //重新刷新媒体库
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // The music url is treated as a file path, so it must be a local path for
                        // the rescan to target the removed file.
                        Uri contentUri = Uri.fromFile(new File(node.getMusic().getUrl()));
                        scanIntent.setData(contentUri);
                        SimpleTreeAdapter.this.context.sendBroadcast(scanIntent);
                        fragment.updateSelectedItem();
                    }
                } else {
                    // Deleting a non-music node needs confirmation, because it removes everything
                    // under that node's path.
                    new AlertDialog.Builder(mContext).setTitle("删除文件夹")
                            .setMessage("是否删除" + node.getName() + "下所有文件？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The whole directory tree at the node's path is handed to
                                    // RecursionDeleteFile.
                                    Utils.RecursionDeleteFile(new File(node.getPath()), true);
                                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    fragment.updateSelectedItem();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog and leaves the files and
                                    // list unchanged.
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        // Re-enabled on each bind so a recycled row never leaves the button disabled.
        viewHolder.close.setEnabled(true);
        viewHolder.label.setText(node.getName());
        return convertView;
    }

    private final class ViewHolder {
        public ImageView _icon;
        public ImageView close;
        ImageView icon;
        TextView label;
        public ImageView xing;
        View lean;
    }

}
