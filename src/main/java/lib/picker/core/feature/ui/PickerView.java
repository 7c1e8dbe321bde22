package lib.picker.core.feature.ui;

import java.util.List;

import lib.picker.core.model.Folder;
import lib.picker.core.model.Image;

/** The picker screen as the presenter drives it. */
public interface PickerView {
    void showLoading(boolean show);

    void showFetchCompleted(List<Image> images, List<Folder> folders);

    void showError(Throwable throwable);

    void showEmpty();

    void finishPickImages(List<Image> images);
}
