/*
 * Stand-in for the link-preview library's result (not served by any registry here), written from
 * the app's callers: the url that a preview ended on after redirects.
 */
package com.leocardz.link.preview.library;

public class SourceContent {
    private String finalUrl = "";

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }
}
