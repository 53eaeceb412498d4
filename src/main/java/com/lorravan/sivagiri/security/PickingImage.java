/*
 * Holds one image string with a plain getter and setter.
 */
package com.lorravan.sivagiri.security;

class PickingImage {
    public String images;

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
