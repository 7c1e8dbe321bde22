/*
 * Carries one media-store picture as its file path and is Parcelable, so a list of them can go
 * back in a result Intent. The parcel holds only the path, read back in the order it is written.
 */
package com.evlera.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A picture of the device's media store, by the path of its file. */
public class Image implements Parcelable {
    public final String path;

    public Image(String path) {
        this.path = path;
    }

    protected Image(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
