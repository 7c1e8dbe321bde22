/*
 * Keeps its own copy of the picked pictures and shows each as a thumbnail with its name. A tap
 * only reports the position and picture to removeListener; the adapter changes nothing itself, so
 * the listener must pass the new list through setData for the strip to change.
 */
package lib.picker.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import camscanner.documentscanner.pdfreader.scannertoscan.R;
import lib.picker.core.model.Image;

/** The strip of picked pictures; a tap on one takes it out of the picks. */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {

    public interface OnRemoveListener {
        void onRemove(int position, Image image);
    }

    private final List<Image> images = new ArrayList<>();
    private final OnRemoveListener removeListener;

    public PreviewAdapter(List<Image> images, OnRemoveListener removeListener) {
        this.images.addAll(images);
        this.removeListener = removeListener;
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item animation.
     */
    public void setData(List<Image> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {
        Image image = images.get(position);
        Glide.with(holder.thumb).load(image.getPath()).into(holder.thumb);
        holder.name.setText(image.getName());
        // The position is read at tap time, not captured at bind, so it stays right after earlier
        // rows are removed; it can be NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener(v -> removeListener.onRemove(holder.getAdapterPosition(), image));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        PreviewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.pickerThumb);
            name = view.findViewById(R.id.pickerName);
        }
    }
}
