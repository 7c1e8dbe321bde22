package lib.picker.core.listeners;

/** Asked whether a tap may select (newValue true) or unselect a picture. */
public interface OnImageClickListener {
    boolean onImageClick(boolean newValue);
}
