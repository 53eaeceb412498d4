/*
 * One archived video under "videos": caption, date, YouTube link and thumbnail image link.
 */
package com.lorravan.sivagiri;

/**
 * A plain holder for one archive entry with only the default constructor, so all four strings are
 * null until set.
 */
public class Archives {

    /**
     * Public fields can be read and written directly as well as through the accessors below.
     */
    public String caption, date, url, thumbnail;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
