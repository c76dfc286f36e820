/*
 * Stand-in for the link-preview library's callback (not served by any registry here), written
 * from the app's callers: onPre before a preview starts, onPos with its result on the main thread.
 */
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
