// Stand-in for the SenseTime demo module classes (com.sensetime.data / com.sensetime.model; they come with the
// SenseTime SDK sample, not with this project, and are not served).
// A sticker: its id/name and the local path of its package.
package com.sensetime.model;

public class StickerBaseModel {
    public String name;
    public String localPath;
}
