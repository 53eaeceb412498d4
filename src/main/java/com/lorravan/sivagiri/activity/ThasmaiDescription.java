/*
 * Holds a single public description string with no behaviour.
 */
package com.lorravan.sivagiri.activity;

class ThasmaiDescription{
    public String description;
}
