/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalronex.webrtc.json;

public class MemberList {
}
