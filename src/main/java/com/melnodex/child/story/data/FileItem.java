package com.melnodex.child.story.data;

import framework.core.common.utils.StringUtils;

import java.io.File;

/**
 * Items with an empty or null name sort first.
 */
public class FileItem implements Comparable<FileItem> {

	public String name;
	public File file;
	public boolean expanded;
	public boolean checked;

	@Override
	public int compareTo(FileItem other) {
		if (StringUtils.isEmpty(name)) {
			return StringUtils.isEmpty(other.name) ? 0 : -1;
		}
		// If this item has a name and the other's name is empty or null, this item sorts after it.
		if (StringUtils.isEmpty(other.name)) {
			return 1;
		}
		return name.compareTo(other.name);
	}

	/**
	 * Entries whose names start with a dot are skipped. listFiles returns null for something that
	 * is not a directory or cannot be read, and that gives false.
	 */
	public static boolean hasSubDirectory(File dir) {
		if (dir == null) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(".")) {
					continue;
				}
				if (f.isDirectory()) {
					return true;
				}
			}
		}
		return false;
	}
}
