/*
 * Holds a live video's caption, date, thumbnail, status and URL as public strings.
 */
package com.lorravan.sivagiri;

class liveVideoAssets {

    public String caption, date, thumbnail, status, liveurl;
}
