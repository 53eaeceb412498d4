/*
 * Read-only holder for a description and title; both start as empty strings rather than null, and
 * no setters exist.
 */
package com.lorravan.sivagiri.json;

public class HomeDesciptionJSON {

private String description = "";
private String title = "";

public String getDescription() {
        return description;
        }

public String getTitle() {
        return title;
        }


}
