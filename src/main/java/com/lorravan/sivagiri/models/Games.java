/*
 * One game under "games": its name, image link and store link.
 */
package com.lorravan.sivagiri.models;

public class Games {

    public String name, image, play_store;

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPlay_store(String play_store) {
        this.play_store = play_store;
    }
}
