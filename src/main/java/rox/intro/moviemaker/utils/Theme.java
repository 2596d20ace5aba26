package rox.intro.moviemaker.utils;

/**
 * Holds a theme's name together with its asName.
 */
public class Theme {
    String Name,asName;

    public Theme(String name, String asName) {
        Name = name;
        this.asName = asName;
    }

    public String getName() {
        return Name;
    }


    public String getAsName() {
        return asName;
    }
}
