package rox.intro.moviemaker.utils;

/**
 * A song on the device: its title and the path of its file.
 */
public class Songs {
    String title, path;

    /**
     * Filled from a media store row: the title and the file path.
     */
    public Songs(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
