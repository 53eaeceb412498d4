/*
 * Fetches the Play Store details page for the given package in the background with Jsoup. It
 * collects the text of every span with class htlgb into datasFromHtml and returns the entry at
 * index 7 as newVersion. When the page cannot be read or has fewer entries, newVersion stays null
 * and null is returned.
 */
package com.lorravan.sivagiri;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class VersionChecker extends AsyncTask<String, String, String> {

    public String newVersion;
    public List<String> datasFromHtml = new ArrayList<String>();
    public String packageName;

    public VersionChecker(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName).get();
            Elements elements = document.select("span.htlgb");
            for (Element ele : elements) {
                datasFromHtml.add(ele.text());
            }

            if (datasFromHtml.size() > 7) newVersion = datasFromHtml.get(7);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newVersion;
    }
}
