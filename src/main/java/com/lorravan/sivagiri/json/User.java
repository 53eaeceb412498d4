/*
 * Maps one user record to public string fields, so every value, including year of birth and
 * pincode, is stored and read as text.
 */
package com.lorravan.sivagiri.json;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Tells the Firebase mapper to skip stored keys that have no matching field here.
 */
@IgnoreExtraProperties
public class User {

    public String uid,
        yob,
        disp_name,
        district,
        email,
        gender,
        home_address,
        pincode,
        profile_url,
        state,
        aadhar_no;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    /**
     * Parameters run alphabetically, not in field order, so callers must pass aadhar_no first and
     * uid, yob last; swapping neighbours silently stores values in the wrong fields.
     */
    public User(String aadhar_no,String disp_name,String district,String email,String gender,String home_address,String pincode,String profile_url,String state,String uid,String yob) {

        this.aadhar_no=aadhar_no;
        this.disp_name=disp_name;
        this.district=district;
        this.email=email;
        this.gender=gender;
        this.home_address=home_address;
        this.pincode=pincode;
        this.profile_url=profile_url;
        this.state=state;
        this.uid = uid;
        this.yob = yob;
    }

}
