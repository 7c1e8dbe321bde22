package lib.picker.core.feature;

import android.os.Parcel;

import java.io.File;
import java.util.ArrayList;

import camscanner.documentscanner.pdfreader.scannertoscan.R;
import lib.picker.core.feature.common.BaseConfig;

/**
 * How the picker shows and loads the device's pictures: folders first or not, the prompts shown
 * before a folder and before a picture is chosen, one or several picks up to a limit, and whether
 * the camera and videos are offered.
 */
public class PickerConfig extends BaseConfig {
    public static final Creator<PickerConfig> CREATOR = new Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel in) {
            return new PickerConfig(in);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            return new PickerConfig[size];
        }
    };

    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;
    private boolean multi;
    private int limit = 1;
    private boolean showCamera;
    private boolean includeVideo;
    private final int arrowColor = -1;
    private final int theme = R.style.AppTheme;
    private final ArrayList<File> excludedImages = new ArrayList<>();

    public PickerConfig() {
    }

    private PickerConfig(Parcel in) {
        folderMode = in.readInt() == 1;
        folderTitle = in.readString();
        imageTitle = in.readString();
        multi = in.readInt() == 1;
        limit = in.readInt();
        showCamera = in.readInt() == 1;
        includeVideo = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(folderMode ? 1 : 0);
        dest.writeString(folderTitle);
        dest.writeString(imageTitle);
        dest.writeInt(multi ? 1 : 0);
        dest.writeInt(limit);
        dest.writeInt(showCamera ? 1 : 0);
        dest.writeInt(includeVideo ? 1 : 0);
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setIncludeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
    }

    /** -1: the back arrow keeps its own colour. */
    public int getArrowColor() {
        return arrowColor;
    }

    public int getTheme() {
        return theme;
    }

    /** True: the loader groups the pictures into their folders. */
    public boolean getLoadMode() {
        return folderMode;
    }

    /** True: videos are loaded with the pictures. */
    public boolean getLoadFilter() {
        return includeVideo;
    }

    /** Files the loader leaves out. */
    public ArrayList<File> getLoadExclusions() {
        return excludedImages;
    }
}
