/*
 * A holder of one status's fields as strings. Five of them can be read back (id, image URL, text,
 * view and s_count); the rest are set but have no getters.
 */
package model;

import java.io.Serializable;

/**
 * One text or image status, as JsonParse reads it; s_count is its number across pages. Serializable
 * so lists of it travel in intents.
 */
public class GSTextStatus implements Serializable {

    /**
     * Numbers are kept as strings too, so s_count is shown as given; SingleDPImagesView prints it
     * with + "", so a null one appears as "null".
     */
    private String id, name, imgurl, videourl, tag, textstatus, downloads, view, status, datetime, s_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTextstatus() {
        return textstatus;
    }

    public void setTextstatus(String textstatus) {
        this.textstatus = textstatus;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * SingleDPImagesView's position label reads this value rather than the pager index.
     */
    public String getS_count() {
        return s_count;
    }

    public void setS_count(String s_count) {
        this.s_count = s_count;
    }
}
