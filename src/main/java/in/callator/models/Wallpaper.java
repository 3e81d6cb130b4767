/*
 * Carries one wallpaper's id, thumbnail address, full-image address and resolution text through
 * plain getter and setter pairs. A new instance starts with all four fields null, and the test
 * helper saved sets only the id and the resolution before the object is written to the database.
 */
package in.callator.models;

public class Wallpaper {

    private String id;
    private String thumbImageUrl;
    private String fullImageUrl;
    /**
     * Held as display text, for example "Resolution: 1920 x 1080" in the gallery test, where the
     * gallery row shows it as "1920 x 1080".
     */
    private String resolution;

    public Wallpaper() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
