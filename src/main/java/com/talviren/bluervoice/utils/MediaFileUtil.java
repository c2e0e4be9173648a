/*
 * Maps file extensions to a media type code and MIME type through a static registry that is filled
 * when the class loads, here with MP3 and WAV. getFileType looks up a path by its extension,
 * isMediaFile checks the resulting code against the media ranges, and extensionList holds the
 * registered extensions joined by commas.
 */
package com.talviren.bluervoice.utils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 媒体文件类型帮助类
 *
 */
public class MediaFileUtil {

    private static final int FILE_TYPE_WAV = 3;
    private static final int FILE_TYPE_MP3 = 1;
    private static HashMap<String, MediaFileType> typeMap = new HashMap<String, MediaFileType>();
    private static HashMap<String, Integer> mimeMap = new HashMap<String, Integer>();
    /** Comma-separated list of the registered extensions. */
    public static String extensionList;

    static {
        register("MP3", FILE_TYPE_MP3, "audio/mpeg");
        register("WAV", FILE_TYPE_WAV, "audio/x-wav");

        // The list follows HashMap iteration order, so the order of extensions is not fixed and
        // may be "MP3,WAV" or "WAV,MP3".
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = typeMap.keySet().iterator();

        while (iterator.hasNext()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(iterator.next());
        }

        extensionList = sb.toString();
    }

    /**
     * 得到文件类型信息(对象)
     *
     * @param path
     *            路径
     * @return 文件类型(对象)
     */
    public static MediaFileType getFileType(String path) {
        MediaFileType mediaFileType = null;
        if (path != null) {
            // The extension is everything after the last dot, upper-cased: "a/song.final.mp3"
            // gives "MP3". A path without a dot, or with an unregistered extension, gives null.
            int lastDot = path.lastIndexOf(".");
            if (lastDot >= 0) {
                String extension = path.substring(lastDot + 1).toUpperCase();
                mediaFileType = typeMap.get(extension);
            }
        }
        return mediaFileType;
    }

    /**
     * Registering the same extension or MIME type again replaces the earlier entry.
     */
    static void register(String extension, int fileType, String mimeType) {
        typeMap.put(extension, new MediaFileType(fileType, mimeType));
        mimeMap.put(mimeType, new Integer(fileType));
    }

    /**
     * 是否是媒体文件
     *
     * @param fileType
     *            文件类型
     * @return true：是；否则false
     */
    public static boolean isMediaType(int fileType) {
        // Codes 1–7 and 11–13 count as media; both registered codes, 1 and 3, fall inside these
        // ranges.
        return (fileType >= 1 && fileType <= 7)
                || (fileType >= 11 && fileType <= 13);
    }

    /**
     * 是否是媒体文件
     *
     * @param path
     *            文件路径
     * @return true：是；否则false
     */
    public static boolean isMediaFile(String path) {
        MediaFileType mediaFileType = getFileType(path);

        if (mediaFileType != null) {
            return isMediaType(mediaFileType.type);
        } else {
            return false;
        }
    }

    /**
     *文件的类型对象
     *
     */
    static class MediaFileType {
        int type;
        String mimeType;

        MediaFileType(int type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }
    }

    /**
     * 得到文件名
     *
     * @param path
     * @return 文件名
     */
    public static String getFileName(String path) {
        String name = null;
        if (path != null) {
            // Only a path that contains a slash yields a name: "music/a.mp3" gives "a.mp3",
            // "a.mp3" gives null, and a trailing slash gives "".
            int lastSlash = path.lastIndexOf("/");
            if (lastSlash != -1) {
                name = path.substring(lastSlash + 1, path.length());
            }
        }
        return name;
    }
}
