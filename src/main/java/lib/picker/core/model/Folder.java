package lib.picker.core.model;

import java.util.ArrayList;
import java.util.List;

/** A folder of pictures on the device, by name. */
public class Folder {
    private final String name;
    private final List<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Image> getImages() {
        return images;
    }
}
