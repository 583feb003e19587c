/*
 * Holds one album's name, the path of its cover picture and its pictures, all filled through
 * setters.
 */
package viva.reader.bean;

import java.util.ArrayList;

/**
 * 相册：名称、封面图片路径和其中的图片
 */
public class AlbumInfo {
	private String name_album;
	private String path_absolute;
	/**
	 * The list is stored by reference, so changes made to it after setList show through getList.
	 */
	private ArrayList<PhotoInfo> list;

	public String getName_album() {
		return name_album;
	}

	public void setName_album(String name_album) {
		this.name_album = name_album;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public ArrayList<PhotoInfo> getList() {
		return list;
	}

	public void setList(ArrayList<PhotoInfo> list) {
		this.list = list;
	}
}
