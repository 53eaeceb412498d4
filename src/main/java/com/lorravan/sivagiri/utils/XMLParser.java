package com.lorravan.sivagiri.utils;

import android.util.Log;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses XML text (such as the ID card's QR code contents) into a DOM document.
 */
public class XMLParser {

    /** Returns the parsed document, or null when the text is not well-formed XML. */
    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e("XMLParser", "not XML: " + e.getMessage());
            return null;
        }
    }
}
