/*
 * A plain bean in which getUpdateTime and getSize are the members with logic. Sizes are computed
 * on each call from the JSON the record holds, with nothing cached, so a folder walks its whole
 * nested tree and a document checks every page file on disk.
 */
package com.database.entity;

import com.google.gson.Gson;
import java.io.File;
import java.io.Serializable;

/** One saved document or folder. A folder keeps its documents and sub-folders as JSON in {@code content}; a document keeps its page paths as JSON in {@code images}. */
public class PhotoGroup implements Serializable {
    private Long id;
    private long groupId;
    private String title;
    private String subtitle;
    private int type;
    private boolean isFolder;
    private String content;
    private String images;
    private long time;
    private long updateTime;
    /**
     * A UI mark carried with the record; DocumentAdapter reads it for the row's selection mark.
     */
    private boolean isSelected;
    private int status;
    private int contentType;
    private String cardType;
    private int level;
    /**
     * Read only when the record's JSON is null or empty.
     */
    private long size;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getGroupId() { return groupId; }
    public void setGroupId(long groupId) { this.groupId = groupId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isFolder() { return isFolder; }
    public void setFolder(boolean folder) { isFolder = folder; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImages() { return images; }
    public void setImages(String images) { this.images = images; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    /** When the record was last changed; one never changed since it was made was last changed then. */
    public long getUpdateTime() { return updateTime != 0 ? updateTime : time; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean selected) { isSelected = selected; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getContentType() { return contentType; }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /** The bytes of the page files; a folder's is its children's. */
    public long getSize() {
        // isFolder picks which JSON to read; null or empty JSON returns the stored size, but an
        // empty array "[]" yields 0.
        String json = isFolder ? content : images;
        if (json == null || json.isEmpty()) return size;
        long total = 0;
        if (isFolder) {
            // Each child is rebuilt from JSON and asked for its own size, so a child folder
            // recurses into its content and a child with empty JSON falls back to its stored size.
            for (PhotoGroup child : new Gson().fromJson(json, PhotoGroup[].class)) total += child.getSize();
        } else {
            // A missing page file has length 0: pages of 1200 and 800 bytes plus a deleted one
            // total 2000.
            for (String path : new Gson().fromJson(json, String[].class)) total += new File(path).length();
        }
        return total;
    }
    public void setSize(long size) { this.size = size; }
}
