package com.telverio.weagent.adapter;

import java.io.File;

/**
 * Limits of the video chooser: how big a video may be and how many may be picked.
 */
public class MediaChooserConstants {
	/** Largest video that may be uploaded, in MB. */
	private static final int SELECTED_VIDEO_SIZE_IN_MB = 20;
	public static int MAX_MEDIA_LIMIT = 100;
	public static int SELECTED_MEDIA_COUNT = 0;

	/** 0 when the file is within the size limit, 1 when it is too big. */
	public static int CheckMediaFileSize(File file) {
		return file.length() > SELECTED_VIDEO_SIZE_IN_MB * 1024L * 1024L ? 1 : 0;
	}
}
