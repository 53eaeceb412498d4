/*
 * Holds one method that always returns the same fixed greeting string.
 */
package com.jalronex.webrtc;

public class Test {

    public String getValue(){
        return "Hi From Test";
    }
}
