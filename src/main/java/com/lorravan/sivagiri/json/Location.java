/*
 * Declares an empty class that shares its simple name with the platform Location type used by the
 * location classes.
 */
package com.lorravan.sivagiri.json;

public class Location {

}
