package lib.picker.core.feature.common;

import android.os.Parcelable;

/** What a picker or a capture is set up with; it travels to the picker screen as an extra. */
public abstract class BaseConfig implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
