package lib.picker.core.feature.recyclers;

/** What the screen does when back leaves the picker. */
public interface OnBackAction {
    void onFinish();
}
