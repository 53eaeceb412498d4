/*
 * Holds an upcoming live event's text fields plus a showimages flag, with no logic.
 */
package com.lorravan.sivagiri;

class nextliveVideoAssets {

    public String title, date, description,status;
    public boolean showimages;
}
