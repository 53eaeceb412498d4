/*
 * One photo under "photos": caption, date and image link.
 */
package com.lorravan.sivagiri;

public class Photos {

    public String caption, date, url;

    public String getCaption() {
        return caption;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
