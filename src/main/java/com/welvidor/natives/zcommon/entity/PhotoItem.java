package com.welvidor.natives.zcommon.entity;

/**
 * One photo of a user's album: id, thumbnail url and full-size url.
 */
public class PhotoItem {

    private int photoId;
    private String smallImgUrl;
    private String bigImgUrl;

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    /**
     * getImageUrl returns the value set here; the thumbnail url has its own getter.
     */
    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    /**
     * The full-size image, shown in the full-screen viewer.
     */
    public String getImageUrl() {
        return bigImgUrl;
    }
}
