/*
 * Turns the caller's data list into linked Node objects by reading annotated fields with
 * reflection, then keeps mNodes as the flattened, visible slice of that tree that the ListView
 * shows. The constructor sets initial expansion, opens ancestors, builds mNodes and hooks the item
 * click; each click rebuilds mNodes and refreshes the list. Subclasses supply the row view through
 * getConvertView and this class indents it by level.
 */
package com.jalriren.cet6.bean.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.interances.OnFaceToFaceListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表：数据对象按 TreeNodeId/TreeNodePid/TreeNodeLabel/TreeNodePath/TreeNodeMusic 注解的字段建成节点树，
 * 列表只显示根节点和已展开节点的子孙。点一项时先切换它的展开状态，再回调 OnTreeNodeClickListener。
 * 层级低于 defaultExpandLevel 的节点和 id 在 select 中的节点一开始就展开。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected MusicFragment mFragment;
    protected OnFaceToFaceListener onFaceToFaceListener;
    /** 所有节点，保持数据顺序 */
    protected List<Node> mAllNodes;
    /** 当前显示的节点 */
    protected List<Node> mNodes;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView mTree, MusicFragment fragment, Context context, List<T> datas,
                               int defaultExpandLevel, List<Integer> select)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mFragment = fragment;
        mInflater = LayoutInflater.from(context);
        mAllNodes = buildTree(datas);
        for (Node node : mAllNodes) {
            // Example: with defaultExpandLevel 1 only roots (level 0) open, so roots and their
            // children show; with 0 nothing opens by level and only ids in select do.
            if (node.getLevel() < defaultExpandLevel || (select != null && select.contains(node.getId()))) {
                node.setExpand(true);
            }
        }
        // 展开一个节点时它的祖先也要展开，否则看不到
        for (Node node : mAllNodes) {
            if (node.isExpand()) {
                for (Node p = node.getParent(); p != null; p = p.getParent()) {
                    p.setExpand(true);
                }
            }
        }
        mNodes = visibleNodes();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling rebuilds mNodes before the listener runs; only rows after the clicked
                // one come or go, so position still points at the same node when passed on.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnFaceToFaceListener(OnFaceToFaceListener onFaceToFaceListener) {
        this.onFaceToFaceListener = onFaceToFaceListener;
    }

    private void expandOrCollapse(int position) {
        Node node = mNodes.get(position);
        // Leaves have nothing to show or hide, so a click on one leaves mNodes and the list
        // unchanged, though the listener is still called.
        if (node != null && !node.isLeaf()) {
            node.setExpand(!node.isExpand());
            mNodes = visibleNodes();
            notifyDataSetChanged();
        }
    }

    /**
     * Walks roots in data order and adds each subtree depth-first, descending only through
     * expanded nodes. Example: root A open with children B and C, B closed with child D, gives A,
     * B, C.
     */
    private List<Node> visibleNodes() {
        List<Node> result = new ArrayList<>();
        for (Node node : mAllNodes) {
            if (node.getParent() == null) {
                addVisible(node, result);
            }
        }
        return result;
    }

    private static void addVisible(Node node, List<Node> result) {
        result.add(node);
        if (node.isExpand()) {
            for (Node child : node.getChildren()) {
                addVisible(child, result);
            }
        }
    }

    private static <T> List<Node> buildTree(List<T> datas) throws IllegalAccessException {
        Map<Integer, Node> byId = new LinkedHashMap<>();
        List<Node> nodes = new ArrayList<>();
        if (datas != null) {
            for (T t : datas) {
                Node node = toNode(t);
                // Nodes keep data order, which later sets both root order and sibling order.
                nodes.add(node);
                byId.put(node.getId(), node);
            }
        }
        for (Node node : nodes) {
            // A node whose pId equals its own id, or whose pId matches no node, becomes a root.
            // With duplicate ids the map keeps the last one, so children attach to it while both
            // stay in the list.
            Node parent = node.getpId() == node.getId() ? null : byId.get(node.getpId());
            if (parent != null) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }

    private static Node toNode(Object t) throws IllegalAccessException {
        int id = 0, pId = 0;
        String name = null, path = null;
        MusicBean music = null;
        // Reads only fields declared on the data object's own class, not inherited ones; each
        // field counts for the first annotation matched in this chain, and values not found stay 0
        // or null, so an object with neither id nor pid annotated becomes a root with id 0.
        for (Field f : t.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getAnnotation(TreeNodeId.class) != null) {
                // getInt throws IllegalArgumentException if the field is not an int-compatible
                // type, and that propagates out of the constructor.
                id = f.getInt(t);
            } else if (f.getAnnotation(TreeNodePid.class) != null) {
                pId = f.getInt(t);
            } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                name = (String) f.get(t);
            } else if (f.getAnnotation(TreeNodePath.class) != null) {
                path = (String) f.get(t);
            } else if (f.getAnnotation(TreeNodeMusic.class) != null) {
                music = (MusicBean) f.get(t);
            }
        }
        return new Node(id, pId, name, path, music);
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the visible list, so they shift whenever a node above opens or
        // closes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Overwrites the row's own padding; the left inset is level times 30 pixels, e.g. 60 for a
        // grandchild of a root.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
