/*
 * Parcelable carrier for a document's page paths, with type, title, subtitle, level, id and
 * optional text. writeToParcel and the Parcel constructor must keep the same field order, since a
 * Parcel is read back in the order it was written; CREATOR is what Android calls to rebuild
 * instances.
 */
package com.tfhjd.aslzkx;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The page set of one document on its way between screens. */
public class Photo implements Parcelable {
    /**
     * Stored as given, so the caller's list is shared, not copied.
     */
    private List<String> paths;
    private String type;
    private String title;
    private String subtitle;
    private int level;
    private long id;
    /**
     * Not set by the public constructor; null until setText.
     */
    private String text;

    public Photo(List<String> paths, String type, String title, String subtitle, int level, long id) {
        this.paths = paths;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.level = level;
        this.id = id;
    }

    protected Photo(Parcel in) {
        // A new list is needed because readStringList fills a given list instead of returning one.
        paths = new ArrayList<>();
        in.readStringList(paths);
        type = in.readString();
        title = in.readString();
        subtitle = in.readString();
        level = in.readInt();
        id = in.readLong();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(level);
        dest.writeLong(id);
        // text goes last here as in the Parcel constructor; a new field must go at the same
        // position in both.
        dest.writeString(text);
    }

    /**
     * 0: the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override public Photo createFromParcel(Parcel in) { return new Photo(in); }
        @Override public Photo[] newArray(int size) { return new Photo[size]; }
    };

    public List<String> getPaths() { return paths; }
    public void setPaths(List<String> paths) { this.paths = paths; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
