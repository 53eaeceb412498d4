/*
 * One approved message under "messages": its author and text.
 */
package com.lorravan.sivagiri;

public class Messages {

    public String author, message;

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }
}
