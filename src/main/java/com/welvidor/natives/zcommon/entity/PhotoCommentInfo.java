/*
 * Carries one zone photo between screens as a Parcelable. The page fills it through setAuthorInfo,
 * setPhotoInfo and the single setters, and it adds comments and hearts straight into the two
 * lists. writeToParcel and the private Parcel constructor mirror each other field by field, and
 * CREATOR links the two. The totals heartCount and commentCount are kept apart from the lists;
 * this class never syncs them.
 */
package com.welvidor.natives.zcommon.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One zone photo with its comments and red hearts, as shown by the zone detail page.
 */
public class PhotoCommentInfo implements Parcelable {

    private int authorUid;      // author uid
    private String nickname;    // author nickname, the page title
    private String avatarUrl;   // author avatar url
    private int photoId;        // photo id
    private String voiceUrl;    // voice url, "" when the photo has no voice
    private int voiceSeconds;   // voice length in seconds
    private String photoUrl;    // photo url
    private int followed;       // 1 when the viewer follows the author, else 0
    private int live;           // 1 while the author is live (shows the "playing" mark), else 0
    private int playCount;      // play count
    private String uploadTime;  // upload time
    private String description; // description
    private int heartCount;     // red hearts in all
    private int commentCount;   // comment count
    private Bitmap bitmap;      // thumbnail for sharing
    /**
     * Both lists are created empty and are never replaced. Their getters hand out these same
     * objects, so callers add to them in place, and the Parcel constructor appends to them.
     */
    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    private List<RedHeartInfo> redHearts = new ArrayList<RedHeartInfo>();

    public PhotoCommentInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later value shifts into the wrong field.
     */
    private PhotoCommentInfo(Parcel source) {
        authorUid = source.readInt();
        nickname = source.readString();
        avatarUrl = source.readString();
        photoId = source.readInt();
        voiceUrl = source.readString();
        voiceSeconds = source.readInt();
        photoUrl = source.readString();
        followed = source.readInt();
        live = source.readInt();
        playCount = source.readInt();
        uploadTime = source.readString();
        description = source.readString();
        heartCount = source.readInt();
        commentCount = source.readInt();
        // A null bitmap round-trips as null, because writeParcelable writes a null marker that
        // readParcelable turns back into null.
        bitmap = source.readParcelable(Bitmap.class.getClassLoader());
        // readList appends into the list made by the field initializer, which has already run when
        // this constructor body starts.
        source.readList(comments, CommentInfo.class.getClassLoader());
        source.readList(redHearts, RedHeartInfo.class.getClassLoader());
    }

    public int getAuthorUid() {
        return authorUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getVoiceSeconds() {
        return voiceSeconds;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getLive() {
        return live;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getDescription() {
        return description;
    }

    public int getHeartCount() {
        return heartCount;
    }

    /**
     * Only the stored total changes; the redHearts list is left as it is.
     */
    public void setHeartCount(int heartCount) {
        this.heartCount = heartCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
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
        this.authorUid = authorUid;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.followed = followed;
        this.live = live;
    }

    /**
     * The parameter order differs from the field order, and four Strings come first, so mixing up
     * photoUrl, description, uploadTime and voiceUrl at a call site still compiles.
     */
    public void setPhotoInfo(String photoUrl, String description, String uploadTime,
            String voiceUrl, int voiceSeconds, int playCount) {
        this.photoUrl = photoUrl;
        this.description = description;
        this.uploadTime = uploadTime;
        this.voiceUrl = voiceUrl;
        this.voiceSeconds = voiceSeconds;
        this.playCount = playCount;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public List<RedHeartInfo> getRedHearts() {
        return redHearts;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, so it
     * must keep that name.
     */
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

    /**
     * flags is only passed on to the bitmap; the other fields ignore it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(authorUid);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeInt(photoId);
        dest.writeString(voiceUrl);
        dest.writeInt(voiceSeconds);
        dest.writeString(photoUrl);
        dest.writeInt(followed);
        dest.writeInt(live);
        dest.writeInt(playCount);
        dest.writeString(uploadTime);
        dest.writeString(description);
        dest.writeInt(heartCount);
        dest.writeInt(commentCount);
        dest.writeParcelable(bitmap, flags);
        // writeList writes each element by its runtime type; RedHeartInfo elements go through Java
        // serialization.
        dest.writeList(comments);
        dest.writeList(redHearts);
    }
}
