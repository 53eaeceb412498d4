package com.jalronex.webrtc.json;

/**
 * A chat message: on the wire {"from":..,"chat":..}; name is the sender's display name, filled in
 * on receipt for the host.
 */
public class Chat {
    private String from;
    private String chat;
    private String name;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
