/*
 * Holds one crime-list post as bean properties: a no-argument constructor plus getter and setter
 * pairs, which a reflective mapper such as the Firebase database's uses to fill an instance from a
 * record and to read one back for writing. The stored keys follow the getter and public field
 * names, so getReporter_phone maps to the key reporter_phone.
 */
package com.lorravan.sivagiri.security;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One crime-list post as stored under "crime_list/<push>" (the Firebase bean). Rkey and listvalue
 * are only set on screen copies and are not written.
 */
public class CrimeListDetails {

    /**
     * Public and also read through getters; both give the same key name.
     */
    public String name, description, date;
    /**
     * Private, so only the getters and setters below carry these to and from the record.
     */
    private String reporter_phone, reporter_pin, reporter_name, reporter_address, reporter_email, posted;
    private String rkey;
    /**
     * Outer keys name image slots and each inner map holds one image's fields; stays null when the
     * record has no images.
     */
    private HashMap<String, HashMap<String, String>> images;
    private ArrayList<String> listvalue;

    /**
     * The mapper creates the object through this empty constructor and then calls the setters, so
     * reading a post fails without it.
     */
    public CrimeListDetails() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getReporter_phone() { return reporter_phone; }
    public void setReporter_phone(String reporter_phone) { this.reporter_phone = reporter_phone; }

    public String getReporter_pin() { return reporter_pin; }
    public void setReporter_pin(String reporter_pin) { this.reporter_pin = reporter_pin; }

    public String getReporter_name() { return reporter_name; }
    public void setReporter_name(String reporter_name) { this.reporter_name = reporter_name; }

    public String getReporter_address() { return reporter_address; }
    public void setReporter_address(String reporter_address) { this.reporter_address = reporter_address; }

    public String getReporter_email() { return reporter_email; }
    public void setReporter_email(String reporter_email) { this.reporter_email = reporter_email; }

    public String getPosted() { return posted; }
    public void setPosted(String posted) { this.posted = posted; }

    /** imageN -> {image: url}. */
    public HashMap<String, HashMap<String, String>> getImages() { return images; }

    /** Takes the map as the post screen and the list screen build it. */
    @SuppressWarnings("unchecked")
    public void setImages(HashMap images) { this.images = images; }

    public void setRkey(String rkey) { this.rkey = rkey; }

    public void setListvalue(ArrayList<String> listvalue) { this.listvalue = listvalue; }
}
