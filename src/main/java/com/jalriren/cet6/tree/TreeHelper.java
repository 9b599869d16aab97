/*
 * Builds and maintains one flat, ordered list of MenuNode entries that stands for a tree of menus
 * and their tracks. convert2Node and online2Node produce the list with each menu followed by its
 * descendants, addMusicList splices track nodes in after a menu, and doExpendMenu copies the
 * visible part into a second list according to isExpend flags. Top-level nodes are recognised by a
 * pId of "0", and children by a pId equal to their parent's id. refreshMenuNodes and
 * checkMusicDownload attach stored download records from the DAO to the tracks.
 */
package com.jalriren.cet6.tree;

import android.text.TextUtils;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.dao.CatalogEntity;
import com.jalriren.cet6.dao.DownloadEntity;
import com.jalriren.cet6.dao.DownloadEntityDao;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.utils.MusicCount;
import com.jalriren.cet6.utils.OnlineUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 树辅助工具类
 *
 */
public class TreeHelper {

    /**
     * Loads every download row once and gives each track node the first row whose music_id equals
     * its id; nodes with no match keep whatever downloadEntity they already had, and an empty
     * table returns without changes.
     */
    public static void refreshMenuNodes(ArrayList<MenuNode> nodes) {
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        DownloadEntityDao downloadEntityDao = MusicApplication.instance.getDaoSession().getDownloadEntityDao();
        List<DownloadEntity> datas = downloadEntityDao.loadAll();
        if (datas == null || datas.size() == 0)
            return;
        for (MenuNode node : nodes) {
            if (node.music != null) {
                for (DownloadEntity entity : datas) {
                    if (!TextUtils.isEmpty(node.music.getId()) && node.music.getId().equals(entity.getMusic_id())) {
                        node.music.downloadEntity = entity;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same matching as refreshMenuNodes, but over bare MusicBean objects instead of tree nodes.
     */
    public static void checkMusicDownload(ArrayList<MusicBean> musicList) {
        if (musicList == null || musicList.size() == 0) {
            return;
        }
        DownloadEntityDao downloadEntityDao = MusicApplication.instance.getDaoSession().getDownloadEntityDao();
        List<DownloadEntity> datas = downloadEntityDao.loadAll();
        if (datas == null || datas.size() == 0)
            return;
        for (MusicBean node : musicList) {
            for (DownloadEntity entity : datas) {
                if (!TextUtils.isEmpty(node.getId()) && node.getId().equals(entity.getMusic_id())) {
                    node.downloadEntity = entity;
                    break;
                }
            }
        }
    }

    /**
     * True as soon as any node has pId "-1"; a null or empty list gives false.
     */
    public static boolean checkWP(ArrayList<MenuNode> menuNodes) {

        if (menuNodes == null) {
            return false;
        }

        for (MenuNode n : menuNodes) {
            if ("-1".equals(n.pId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts one track node per MusicBean directly after the menu whose id is menuId, keeping the
     * music list order; e.g. with the menu at index 2, three tracks land at 3, 4 and 5 and later
     * nodes shift down.
     */
    public static void addMusicList(ArrayList<MenuNode> menuNodes, String menuId, ArrayList<MusicBean> musicList) {

        int index = 0;
        Iterator<MusicBean> iterator = null;

        if (menuNodes == null || musicList == null || TextUtils.isEmpty(menuId)) {
            return;
        } else {
            for (MenuNode menu : menuNodes) {
                if (menu.isMenu && menu.id.equals(menuId)) {
                    // If several menu nodes share menuId, the last one found sets the position.
                    index = menuNodes.indexOf(menu);
                    iterator = musicList.iterator();
                }
            }
        }

        // no matching menu node
        if (iterator == null) {
            return;
        }

        while (iterator.hasNext()) {
            MusicBean musicBean = iterator.next();
            // Incrementing before add places each track after the previous one rather than in
            // front of the menu.
            index++;
            MenuNode menuNode = new MenuNode();
            menuNode.children = false;
            menuNode.isMenu = false;
            menuNode.name = musicBean.getTitle();
            menuNode.id = musicBean.getId();
            menuNode.music = musicBean;
            musicBean.setIslocal(false);
            menuNode.pId = menuId;
            musicBean.setIslocal(false);
            // These tracks are marked non-local, so the playable url is taken from the file url.
            musicBean.setUrl(musicBean.getFileurl());
            menuNodes.add(index, menuNode);
        }
    }

    /**
     * Flattens the catalog tree depth-first; returns null for null or empty input, so callers must
     * check.
     */
    public static ArrayList<MenuNode> convert2Node(ArrayList<CatalogEntity> catalogEntities) {
        if (catalogEntities == null || catalogEntities.size() == 0)
            return null;
        ArrayList<MenuNode> menuNodes = new ArrayList<>();
        convert2Node(menuNodes, "0", catalogEntities);
        return menuNodes;
    }

    /**
     * Pre-order walk: each entry is added before its children, whose pId is its id, and roots get
     * "0"; e.g. A with child B and sibling C gives [A, B, C] with B's pId equal to A's id.
     */
    private static void convert2Node(ArrayList<MenuNode> menuNodes, String pId, ArrayList<CatalogEntity> catalogEntities) {
        Iterator<CatalogEntity> iterator = catalogEntities.iterator();
        while (iterator.hasNext()) {
            CatalogEntity catalogEntity = iterator.next();
            MenuNode menuNode = new MenuNode();
            menuNode.id = catalogEntity.getId();
            menuNode.pId = pId;
            menuNode.name = catalogEntity.getName();
            menuNode.realNode = catalogEntity;
            menuNode.isMenu = true;
            menuNode.isExpend = false;
            menuNodes.add(menuNode);
            if (catalogEntity.child != null && catalogEntity.child.size() > 0) {
                menuNode.children = true;
                convert2Node(menuNodes, catalogEntity.getId(), catalogEntity.child);
            }
        }
    }

    /**
     * Collects the music of non-menu nodes whose pId is menuId, in list order; returns null for a
     * null list or empty id and an empty list when nothing matches.
     */
    public static ArrayList<MusicBean> getMusicList(ArrayList<MenuNode> musicNodes, String menuId) {
        if (musicNodes == null || TextUtils.isEmpty(menuId))
            return null;
        Iterator<MenuNode> iterator = null;
        ArrayList<MusicBean> list = new ArrayList<>();
        iterator = musicNodes.iterator();
        while (iterator.hasNext()) {
            MenuNode node = iterator.next();
            if (menuId.equals(node.pId) && !node.isMenu) {
                list.add(node.music);
            }
        }
        return list;
    }

    /**
     * Rebuilds rightSource from scratch: each top-level node (pId "0") is added in order, followed
     * by its descendants when it is expanded.
     */
    public static void doExpendMenu(ArrayList<MenuNode> allNodes, ArrayList<MenuNode> rightSource) {
        if (allNodes == null || rightSource == null)
            return;

        rightSource.clear();
        for (MenuNode menuNode : allNodes) {
            if ("0".equals(menuNode.pId)) {
                rightSource.add(menuNode);
                if (menuNode.isExpend) {
                    expendSubMenu(allNodes, rightSource, menuNode);
                }
            }
        }
    }

    /**
     * Adds menuNode's direct children in list order, each followed by its own subtree; a child's
     * children are added only when that child's isExpend is true, so a collapsed branch stops the
     * descent.
     */
    private static void expendSubMenu(ArrayList<MenuNode> allNodes, ArrayList<MenuNode> rightSource, MenuNode menuNode) {

        if (allNodes == null || rightSource == null || menuNode == null)
            return;
        Iterator<MenuNode> iterator = allNodes.iterator();
        while (iterator.hasNext()) {
            MenuNode node = iterator.next();
            if (menuNode.id.equals(node.pId) && menuNode.isExpend) {
                rightSource.add(node);
                expendSubMenu(allNodes, rightSource, node);
            }
        }
    }

    /**
     * Turns each online unit into a top-level menu node followed by its course tracks, after
     * attaching download records; each track's pId comes from its parent_id while parent points at
     * the unit node, and its album is set to the product name.
     */
    public static ArrayList<MenuNode> online2Node(ArrayList<OnlineUtils> onlineList, MusicCount musicCount) {
        ArrayList<MenuNode> menuNodes = new ArrayList<>();
        for (OnlineUtils utils : onlineList) {
            MenuNode menuNode = new MenuNode();
            menuNode.id = utils.id;
            menuNode.name = utils.unit_name;
            menuNode.isExpend = false;
            menuNode.isMenu = true;
            menuNode.pId = "0";
            menuNodes.add(menuNode);
            TreeHelper.checkMusicDownload(utils.course);
            for (MusicBean musicBean : utils.course) {
                MenuNode node = new MenuNode();
                node.id = musicBean.getId();
                node.name = musicBean.getTitle();
                node.isExpend = false;
                node.isMenu = false;
                node.pId = musicBean.parent_id;
                node.music = musicBean;
                node.music.setAlbum(musicCount.getProduct_name());
                node.parent = menuNode;
                menuNodes.add(node);
            }
        }

        return menuNodes;
    }
}
