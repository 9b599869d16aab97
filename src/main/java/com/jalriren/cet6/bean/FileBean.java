/*
 * File entry for a tree. Its fields carry runtime-retained TreeNode annotations, so code that
 * reads fields by annotation can find the id, parent id, label, level, path and attached music.
 * The constructor sets the id, parent id, name and path. Level and music are set afterwards
 * through their setters, so level reads 0 until setLever is called.
 */
package com.jalriren.cet6.bean;

import com.jalriren.cet6.bean.bean.TreeNodeId;
import com.jalriren.cet6.bean.bean.TreeNodeLabel;
import com.jalriren.cet6.bean.bean.TreeNodeLever;
import com.jalriren.cet6.bean.bean.TreeNodeMusic;
import com.jalriren.cet6.bean.bean.TreeNodePath;
import com.jalriren.cet6.bean.bean.TreeNodePid;
import com.jalriren.cet6.dao.MusicBean;

public class FileBean
{
	/**
	 * 文件的ID
	 */
	@TreeNodeId
	private int _id;
	/**
	 * 文件的父ID
	 */
	@TreeNodePid
	private int parentId;
	/**
	 * 文件的名称
	 */
	@TreeNodeLabel
	private String name;
	/**
	 * 节点层级
	 */
	@TreeNodeLever
	private int lever;


	@TreeNodePath
	private String filePath ;


	@TreeNodeMusic
	public MusicBean music ;


	public MusicBean getMusic() {
		return music;
	}

	public void setMusic(MusicBean music) {
		this.music = music;
	}

	/**
	 * Returns the path given to the constructor, which no setter ever changes.
	 */
	public String getPaths(){
		return filePath ;
	}
	public FileBean(int _id, int parentId, String name, String path)
	{
		super();
		this._id = _id;
		this.parentId = parentId;
		this.name = name;
		filePath = path ;

	}

	public int get_id()
	{
		return _id;
	}


	public String getName()
	{
		return name;
	}

	public void setLever(int lever) {
		this.lever = lever;
	}

	public int getParentId()
	{
		return parentId;
	}

	public int getLever() {
		return lever;
	}
}
