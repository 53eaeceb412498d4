package mx.com.quiin.contactpicker;

import java.io.Serializable;

/**
 * Replacement for the contact-picker library's SimpleContact (mx.com.quiin.contactpicker; not
 * served): a picked contact's name and its phone number (or other contact data). Ordered by name,
 * then by number, so a TreeSet keeps two numbers of one person.
 */
public class SimpleContact implements Serializable, Comparable<SimpleContact> {

    private final String displayName;
    private final String communication;

    public SimpleContact(String displayName, String communication) {
        this.displayName = displayName;
        this.communication = communication;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCommunication() {
        return communication;
    }

    @Override
    public int compareTo(SimpleContact other) {
        int byName = String.valueOf(displayName).compareToIgnoreCase(String.valueOf(other.displayName));
        return byName != 0 ? byName : String.valueOf(communication).compareTo(String.valueOf(other.communication));
    }
}
