package com.hd.videoplayer.data;

/**
 * One video of the list, as read from the MediaStore: its path, its size in bytes and its duration
 * in milliseconds, each kept as text.
 */
public class VideoModel {
    private String strVideoPath;
    private String strSize;
    private String strDuration;

    /**
     * Takes the values as given, with no check for null or format.
     */
    public VideoModel(String strVideoPath, String strSize, String strDuration) {
        this.strVideoPath = strVideoPath;
        this.strSize = strSize;
        this.strDuration = strDuration;
    }

    public String getStrVideoPath() {
        return strVideoPath;
    }

    public String getStrSize() {
        return strSize;
    }

    public String getStrDuration() {
        return strDuration;
    }
}
