/*
 * Drives the picker's picture grid and its folder strip: setupAdapters attaches the grid adapter,
 * setFolders fills a separate folder list, and setImages replaces what the grid shows. A tap on a
 * thumbnail first asks the OnImageClickListener. Only on true does it toggle the picture in the
 * shared selection, redraw, and report the whole selection to OnImageSelectedListener, so both
 * listeners must be set before the first tap. Opening a folder sets folderOpen, which freezes
 * allImages at the last list set while no folder was open; handleBack restores that list or else
 * finishes. The grid has 5 columns in landscape and 3 otherwise.
 */
package lib.picker.core.feature.recyclers;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import camscanner.documentscanner.pdfreader.scannertoscan.R;
import lib.picker.core.feature.PickerConfig;
import lib.picker.core.listeners.OnImageClickListener;
import lib.picker.core.model.Folder;
import lib.picker.core.model.Image;

/**
 * The picker's lists: the folders strip and the grid of pictures with the picks. A folder shows its
 * pictures in the grid; back from a folder shows all pictures again.
 */
public class PickerRecyclerManager {

    public interface OnFolderClickListener {
        void onFolderClick(Folder folder);
    }

    public interface OnImageSelectedListener {
        void onSelectionUpdate(List<Image> selectedImages);
    }

    private final RecyclerView recyclerView;
    private final PickerConfig config;
    private final GridLayoutManager layoutManager;
    /**
     * Picks survive switching folders because they are kept apart from the shown list;
     * getSelectedImages hands out this list itself.
     */
    private final List<Image> selectedImages = new ArrayList<>();
    /**
     * setImages copies into this list, so clearing it never touches a caller's list.
     */
    private final List<Image> shownImages = new ArrayList<>();
    /**
     * Holds the caller's list as given; it is the list handleBack shows again.
     */
    private List<Image> allImages = new ArrayList<>();
    private OnImageClickListener imageClickListener;
    private OnFolderClickListener folderClickListener;
    private OnImageSelectedListener imageSelectedListener;
    private boolean folderOpen;
    private final RecyclerView.Adapter<ThumbHolder> imageAdapter = new RecyclerView.Adapter<ThumbHolder>() {
        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_image, parent, false),
                    R.id.albumImage, R.id.albumCheck);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
            Image image = shownImages.get(position);
            Glide.with(holder.thumb).load(image.getPath()).into(holder.thumb);
            holder.mark.setVisibility(selectedImages.contains(image) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                boolean select = !selectedImages.contains(image);
                // The click listener may veto the tap; on false nothing changes and nothing is
                // reported.
                if (imageClickListener.onImageClick(select)) {
                    if (select) {
                        selectedImages.add(image);
                    } else {
                        selectedImages.remove(image);
                    }
                    // The whole grid redraws because a single-picture pick can clear another
                    // cell's mark.
                    notifyDataSetChanged();
                    imageSelectedListener.onSelectionUpdate(selectedImages);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shownImages.size();
        }
    };

    public PickerRecyclerManager(RecyclerView recyclerView, PickerConfig config, int orientation) {
        this.recyclerView = recyclerView;
        this.config = config;
        layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount(orientation));
        recyclerView.setLayoutManager(layoutManager);
    }

    private static int spanCount(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
    }

    public void setupAdapters(OnImageClickListener imageClickListener, OnFolderClickListener folderClickListener) {
        this.imageClickListener = imageClickListener;
        this.folderClickListener = folderClickListener;
        recyclerView.setAdapter(imageAdapter);
    }

    public void setImageSelectedListener(OnImageSelectedListener listener) {
        imageSelectedListener = listener;
    }

    public List<Image> getSelectedImages() {
        return selectedImages;
    }

    public void removeImage(Image image, int position) {
        // Matches by path through Image.equals and redraws the grid; the selection listener is not
        // called.
        selectedImages.remove(image);
        imageAdapter.notifyDataSetChanged();
    }

    public void setFolders(RecyclerView folderRecycler, List<Folder> folders) {
        folderRecycler.setAdapter(new RecyclerView.Adapter<ThumbHolder>() {
            @NonNull
            @Override
            public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_folder, parent, false),
                        R.id.pickerThumb, R.id.pickerName);
            }

            @Override
            public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
                Folder folder = folders.get(position);
                // Each folder needs at least one image; the loader's folders always have one,
                // since a folder is made for its first image.
                Glide.with(holder.thumb).load(folder.getImages().get(0).getPath()).into(holder.thumb);
                ((TextView) holder.mark).setText(folder.getName());
                holder.itemView.setOnClickListener(v -> {
                    // Set before the callback, so a setImages call made from it leaves allImages
                    // at the full list.
                    folderOpen = true;
                    folderClickListener.onFolderClick(folder);
                });
            }

            @Override
            public int getItemCount() {
                return folders.size();
            }
        });
    }

    public void setImages(List<Image> images) {
        // Only lists set while no folder is open become the list that back returns to.
        if (!folderOpen) {
            allImages = images;
        }
        shownImages.clear();
        shownImages.addAll(images);
        imageAdapter.notifyDataSetChanged();
    }

    /** A single-picture picker lets a new pick replace the old one; every tap may change the picks. */
    public boolean selectImage(boolean newValue) {
        // When this is the grid's click listener, it clears the picks before the grid adds the new
        // one: with picks [A], tapping B in single mode gives [B].
        if (newValue && !config.isMulti()) {
            selectedImages.clear();
        }
        return true;
    }

    /** The folder prompt until a folder is open, the picture prompt until a pick, then the count of picks. */
    public CharSequence getSelectionText() {
        if (!selectedImages.isEmpty()) {
            // Two picks give "2 selected"; this text is fixed English, not a resource.
            return selectedImages.size() + " selected";
        }
        return folderOpen ? config.getImageTitle() : config.getFolderTitle();
    }

    public boolean isShowDoneButton() {
        return !selectedImages.isEmpty();
    }

    public void handleBack(OnBackAction action) {
        // Back closes an open folder first; only when no folder is open does the action finish.
        if (folderOpen) {
            folderOpen = false;
            setImages(allImages);
        } else {
            action.onFinish();
        }
    }

    public void changeOrientation(int orientation) {
        // Only the column count changes; the adapter and the picks stay.
        layoutManager.setSpanCount(spanCount(orientation));
    }

    /**
     * Shared by both lists: mark is the check view in the grid and the name TextView in the folder
     * strip, which setFolders casts.
     */
    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final View mark;

        ThumbHolder(View view, int thumbId, int markId) {
            super(view);
            thumb = view.findViewById(thumbId);
            mark = view.findViewById(markId);
        }
    }
}
