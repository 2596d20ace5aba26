package rox.intro.moviemaker.utils;

/**
 * Holds a theme's name together with its asset file name.
 */
public class Theme {
    String Name,assetName;

    public Theme(String name, String assetName) {
        Name = name;
        this.assetName = assetName;
    }

    public String getName() {
        return Name;
    }


    public String getAssetName() {
        return assetName;
    }
}
