package com.mivono.easygetwifi.Bean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One image file of the storage folder: its path, name, size as readable text and last-modified
 * time.
 */
public class ImageFileInfo {
    private final File mFile;

    public ImageFileInfo(File file) {
        mFile = file;
    }

    /**
     * The .png, .jpg and .jpeg files of the folder, newest first. A missing folder gives an empty
     * list.
     */
    public static List<ImageFileInfo> getImageFileInfoList(String dirPath) {
        List<ImageFileInfo> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                list.add(new ImageFileInfo(file));
            }
        }
        Collections.sort(list, new Comparator<ImageFileInfo>() {
            @Override
            public int compare(ImageFileInfo o1, ImageFileInfo o2) {
                return Long.compare(o2.mFile.lastModified(), o1.mFile.lastModified());
            }
        });
        return list;
    }

    public String getFilePath() {
        return mFile.getPath();
    }

    public String getFileName() {
        return mFile.getName();
    }

    /** The size as readable text: "512 B", "1.5 KB", "2.3 MB". */
    public String getFileSize() {
        long size = mFile.length();
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    public Date getLastModifyTime() {
        return new Date(mFile.lastModified());
    }
}
