package com.lorravan.sivagiri.json;

/**
 * One emergency contact: a phone number and a name. Stored in Firebase under
 * Users/<uid>/<family|friends>/<phone> and as a Gson array in the "family"/"friends" preferences.
 * Two contacts are equal when number and name are, so the lists can skip duplicates with contains.
 */
public class EmergencyContact {

    private String contact;
    private String name;

    public EmergencyContact() {
        // for Firebase and Gson
    }

    public EmergencyContact(String contact, String name) {
        this.contact = contact;
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmergencyContact)) return false;
        EmergencyContact other = (EmergencyContact) o;
        return (contact == null ? other.contact == null : contact.equals(other.contact))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * (contact == null ? 0 : contact.hashCode()) + (name == null ? 0 : name.hashCode());
    }
}
