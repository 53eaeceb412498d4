/*
 * Holds an ad's title, thumbnail and store URLs as public strings, nothing else.
 */
package com.lorravan.sivagiri;

class adsAssets {

    public String title, thumbnail, playstoreurl, appstoreurl;
}
