package com.lorravan.sivagiri.security;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One sighting report as stored under "missing_kids/<key>/reports/<push>" (the Firebase bean). image,
 * rKey, list_size, listvalue and missKey are only set on screen copies; left null they are not
 * written.
 */
public class ReportedKidDetails {

    public String name, profiledp, date, email, phone, location, description;
    private String image, rKey, list_size, missKey;
    private HashMap<String, HashMap<String, String>> images;
    private ArrayList<String> listvalue;

    public ReportedKidDetails() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getProfiledp() { return profiledp; }
    public void setProfiledp(String profiledp) { this.profiledp = profiledp; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /** imageN -> {image: url}. */
    public HashMap<String, HashMap<String, String>> getImages() { return images; }
    public void setImages(HashMap<String, HashMap<String, String>> images) { this.images = images; }

    public void setImage(String image) { this.image = image; }

    public void setrKey(String rKey) { this.rKey = rKey; }

    public void setList_size(String list_size) { this.list_size = list_size; }

    public String getMissKey() { return missKey; }
    public void setMissKey(String missKey) { this.missKey = missKey; }

    /** The keys of all reports on screen; null when unset, so it is never written. */
    public String[] getListvalue() { return listvalue == null ? null : listvalue.toArray(new String[0]); }
    public void setListvalue(ArrayList<String> listvalue) { this.listvalue = listvalue; }
}
