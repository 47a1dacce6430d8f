/*
 * A holder of one video's fields, all strings, each with a getter and a setter. VideoViewActivity
 * takes one from an intent extra and builds related items from the server's JSON.
 */
package model;

import java.io.Serializable;

/**
 * One video status, as the server and the Library's table give it; Serializable so it travels in
 * intents.
 */
public class ModelVideoList implements Serializable {

    /**
     * The counts are strings; VideoViewActivity treats an empty or null like or dislike as 0 and
     * parses any other value as an integer.
     */
    private String id, name, imgurl, videourl, tag, downloads, view, share, status, datetime, like, dislike;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    /**
     * Related items from VideoViewActivity always carry "" here, since that parse never reads a
     * share value.
     */
    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Only the server's count; the user's own like is kept apart in Preferance and added when
     * shown.
     */
    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getDislike() {
        return dislike;
    }

    public void setDislike(String dislike) {
        this.dislike = dislike;
    }
}
