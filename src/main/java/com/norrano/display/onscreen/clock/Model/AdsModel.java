/*
 * Holds an ad entry's title, image URL and app URL strings through getters and setters; note the
 * title pair is named getApptitle and setAppTitle, with different capitals.
 */
package com.norrano.display.onscreen.clock.Model;

public class AdsModel {
    private String title;
    private String imageUrl;
    private String urlApp;
    public String getUrlApp() {
        return urlApp;
    }

    public void setUrlApp(String urlApp) {
        this.urlApp = urlApp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getApptitle() {
        return title;
    }

    public void setAppTitle(String title) {
        this.title = title;
    }
}
