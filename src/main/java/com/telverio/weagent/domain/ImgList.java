/*
 * A Parcelable folder record that can travel in an intent: the name and the path list are written
 * and read back in the same order.
 */
package com.telverio.weagent.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹: 文件夹名和其中图片的路径.
 */
public class ImgList implements Parcelable {
	public String filename;
	public List<String> filecontent = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Creator<ImgList> CREATOR = new Creator<ImgList>() {
		@Override
		public ImgList createFromParcel(Parcel source) {
			ImgList imgList = new ImgList();
			imgList.filename = source.readString();
			// Reads into the empty list the new object already holds instead of replacing it.
			source.readStringList(imgList.filecontent);
			return imgList;
		}

		@Override
		public ImgList[] newArray(int size) {
			return new ImgList[size];
		}
	};
}
