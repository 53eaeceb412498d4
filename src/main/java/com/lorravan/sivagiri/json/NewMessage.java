/*
 * A message posted for approval under "newmessages".
 */
package com.lorravan.sivagiri.json;

public class NewMessage {

    public String email, name, phone, message;

    public NewMessage(String email, String name, String phone, String message) {
        this.email = email;
        this.name = name;
        this.phone = phone;
        this.message = message;
    }
}
