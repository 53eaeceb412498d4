package com.vlk.multimager.utils;

import java.io.Serializable;

/**
 * Stand-in for the Multimager library's Params (com.vlk.multimager; not served, reached only by code
 * that nothing calls): the limits handed to its screens under the "PARAMS" extra.
 */
public class Params implements Serializable {

    private int captureLimit;
    private int pickerLimit;

    public void setCaptureLimit(int captureLimit) {
        this.captureLimit = captureLimit;
    }

    public void setPickerLimit(int pickerLimit) {
        this.pickerLimit = pickerLimit;
    }
}
