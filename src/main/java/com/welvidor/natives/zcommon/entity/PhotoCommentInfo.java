package com.welvidor.natives.zcommon.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One zone photo with its comments and red hearts, as shown by the zone detail page. The accessor
 * names do not tell what they hold; the page reads them as noted on each field.
 */
public class PhotoCommentInfo implements Parcelable {

    private int commentCount;   // author uid
    private String content;     // author nickname, the page title
    private String author;      // author avatar url
    private int likeCount;      // photo id
    private String createTime;  // voice url, "" when the photo has no voice
    private int type;           // voice length in seconds
    private String location;    // photo url
    private int viewCount;      // 1 when the viewer follows the author, else 0
    private int reportCount;    // 1 while the author is live (shows the "playing" mark), else 0
    private int index;          // play count
    private String tag;         // upload time
    private String photoUrl;    // description
    private int heartCount;     // red hearts in all
    private int visibility;     // comment count
    private Bitmap bitmap;      // thumbnail for sharing
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    private List<RedHeartInfo> redHearts = new ArrayList<RedHeartInfo>();

    public PhotoCommentInfo() {
    }

    private PhotoCommentInfo(Parcel source) {
        commentCount = source.readInt();
        content = source.readString();
        author = source.readString();
        likeCount = source.readInt();
        createTime = source.readString();
        type = source.readInt();
        location = source.readString();
        viewCount = source.readInt();
        reportCount = source.readInt();
        index = source.readInt();
        tag = source.readString();
        photoUrl = source.readString();
        heartCount = source.readInt();
        visibility = source.readInt();
        bitmap = source.readParcelable(Bitmap.class.getClassLoader());
        source.readList(comments, CommentInfo.class.getClassLoader());
        source.readList(redHearts, RedHeartInfo.class.getClassLoader());
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getReportCount() {
        return reportCount;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getHeartCount() {
        return heartCount;
    }

    public void setHeartCount(int heartCount) {
        this.heartCount = heartCount;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Sets the author and the photo as the page reads them (see the fields).
     */
    public void setAuthorInfo(int authorUid, String nickname, String avatarUrl, int followed,
            int live) {
        this.commentCount = authorUid;
        this.content = nickname;
        this.author = avatarUrl;
        this.viewCount = followed;
        this.reportCount = live;
    }

    public void setPhotoInfo(String photoUrl, String description, String uploadTime,
            String voiceUrl, int voiceSeconds, int playCount) {
        this.location = photoUrl;
        this.photoUrl = description;
        this.tag = uploadTime;
        this.createTime = voiceUrl;
        this.type = voiceSeconds;
        this.index = playCount;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public List<RedHeartInfo> getRedHearts() {
        return redHearts;
    }

    public static final Parcelable.Creator<PhotoCommentInfo> CREATOR = new Parcelable.Creator<PhotoCommentInfo>() {
        @Override
        public PhotoCommentInfo createFromParcel(Parcel source) {
            return new PhotoCommentInfo(source);
        }
        @Override
        public PhotoCommentInfo[] newArray(int size) {
            return new PhotoCommentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentCount);
        dest.writeString(content);
        dest.writeString(author);
        dest.writeInt(likeCount);
        dest.writeString(createTime);
        dest.writeInt(type);
        dest.writeString(location);
        dest.writeInt(viewCount);
        dest.writeInt(reportCount);
        dest.writeInt(index);
        dest.writeString(tag);
        dest.writeString(photoUrl);
        dest.writeInt(heartCount);
        dest.writeInt(visibility);
        dest.writeParcelable(bitmap, flags);
        dest.writeList(comments);
        dest.writeList(redHearts);
    }
}
