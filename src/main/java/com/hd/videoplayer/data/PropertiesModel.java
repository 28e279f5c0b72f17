/*
 * Holds five display strings for one video, which MediaFilePropertiesDialog reads through the
 * getters to build its message. Nothing is checked or converted on the way in, so a field never
 * set stays null and prints as "null" in that message.
 */
package com.hd.videoplayer.data;

/**
 * The values that the properties dialog shows for one video.
 */
public class PropertiesModel {
    private String fileName;
    /**
     * The test expects the file's full path here, not only its folder.
     */
    private String location;
    private String resolution;
    private String duration;
    private String size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
