/*
 * Wraps one tag name, fixed at construction, for a row of the tag list.
 */
package in.callator.models;

public class WallpaperTag {

    private String tagName;

    public WallpaperTag(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
}
