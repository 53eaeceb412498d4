/*
 * Declares an empty package-private class with no members.
 */
package com.lorravan.sivagiri.security;

class PickingImageAdapter {
}
