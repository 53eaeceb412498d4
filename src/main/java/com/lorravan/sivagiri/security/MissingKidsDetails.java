package com.lorravan.sivagiri.security;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One missing-kid post as stored under "missing_kids/<key>" (the Firebase bean). mKey, url, image and
 * listvalue are only set on screen copies; left null they are not written.
 */
public class MissingKidsDetails {

    private String kidname, description, contactname, email, phone, address, pin, posted, date;
    private String profiledp, postedname, posted_uid, url, image, mKey;
    private HashMap<String, HashMap<String, String>> images;
    private ArrayList<String> listvalue;

    public MissingKidsDetails() {
    }

    public String getKidname() { return kidname; }
    public void setKidname(String kidname) { this.kidname = kidname; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getContactname() { return contactname; }
    public void setContactname(String contactname) { this.contactname = contactname; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }

    public String getPosted() { return posted; }
    public void setPosted(String posted) { this.posted = posted; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getProfiledp() { return profiledp; }
    public void setProfiledp(String profiledp) { this.profiledp = profiledp; }

    public String getPostedname() { return postedname; }
    public void setPostedname(String postedname) { this.postedname = postedname; }

    public String getPosted_uid() { return posted_uid; }
    public void setPosted_uid(String posted_uid) { this.posted_uid = posted_uid; }

    public void setUrl(String url) { this.url = url; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getmKey() { return mKey; }
    public void setmKey(String mKey) { this.mKey = mKey; }

    /** imageN -> {image: url}. */
    public HashMap<String, HashMap<String, String>> getImages() { return images; }

    /** Takes the map as the post screen (imageN -> {image: url}) and the list screen build it. */
    @SuppressWarnings("unchecked")
    public void setImages(HashMap images) { this.images = images; }

    /** The keys of all posts on screen; null when unset, so it is never written. */
    public String[] getListvalue() { return listvalue == null ? null : listvalue.toArray(new String[0]); }
    public void setListvalue(ArrayList<String> listvalue) { this.listvalue = listvalue; }
}
