// Stand-in for the UMeng share SDK's UMWeb (the share SDK is not served): a web link with its
// title, thumbnail and description.
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Kept only; the SDK shares it too.
     */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * The text handed to the target app: title, description and link.
     */
    public String toShareText() {
        return title + "\n" + description + "\n" + url;
    }
}
