/*
 * Holds one download's source URL, save path and resume flag, plus a caller tag and the Task
 * attached to it. The two-argument constructor derives the file name from the last URL segment and
 * disables resuming.
 */
package com.welnotix.android.sdk.core.download;

/**
 * 一个下载任务：地址、保存路径、是否允许断点续传，以及调用方附带的标签
 */
public class TaskInfo {

    private final String url;
    private final String savePath;
    private final boolean resumable;
    private Object tag;
    private Task attachTask;

    /** 保存到 saveDir 目录下，文件名取 url 的最后一段 */
    public TaskInfo(String url, String saveDir) {
        this(url, saveDir + java.io.File.separator + fileNameOf(url), Boolean.FALSE);
    }

    /**
     * @param resumable 为 true 时，已存在的部分文件从断点继续下载
     */
    public TaskInfo(String url, String savePath, Boolean resumable) {
        this.url = url;
        this.savePath = savePath;
        // A null Boolean counts as false.
        this.resumable = resumable != null && resumable;
    }

    private static String fileNameOf(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // The query string is cut first, so a '/' inside it cannot affect the name.
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // A URL without '/' is returned whole, and one ending in '/' gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getSourceUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isResumable() {
        return resumable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Task getAttachTask() {
        return attachTask;
    }

    public void setAttachTask(Task attachTask) {
        this.attachTask = attachTask;
    }

    @Override
    public String toString() {
        return "TaskInfo{url=" + url + ", savePath=" + savePath + "}";
    }
}
