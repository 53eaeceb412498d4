/*
 * Declares an empty class that is visible only inside its package.
 */
package com.jalronex.webrtc.params;

class ContentParams {
}
