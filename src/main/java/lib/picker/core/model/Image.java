package lib.picker.core.model;

import java.util.Objects;

/** A picture on the device: its file path and the name shown for it. */
public class Image {
    private final String path;
    private final String name;

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Image && ((Image) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }
}
