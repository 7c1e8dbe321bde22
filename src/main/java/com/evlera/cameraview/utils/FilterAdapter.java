/*
 * Binds each filter row to a thumbnail and a name, and turns a tap into the new current filter.
 * Thumbnails are taken from the bitmap list by position, and rows past its end fall back to the
 * filter's placeholder drawable, so that list may be shorter than the filters. The current filter
 * is the static CollectionImagesActivity.FILTER, which that screen shares: its row's name is drawn
 * in the selected colour and the others in the icon colour. A tap writes FILTER, redraws every row
 * so the highlight moves, and then calls the hosting screen back.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.demo.CollectionImagesActivity;

import java.util.ArrayList;
import java.util.List;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * The filter strip: each filter's thumbnail and name. A tap makes the tapped filter the current
 * one (CollectionImagesActivity.FILTER) and calls the screen back to apply it.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public interface AdapterCallback {
        void onFilterSelected();
    }

    private final Context context;
    private final AdapterCallback callback;
    private final ArrayList<FilterItem> filters;
    private final List<Bitmap> thumbnails;

    public FilterAdapter(Context context, ArrayList<FilterItem> filters, List<Bitmap> thumbnails) {
        this.context = context;
        // The context must be the screen that implements AdapterCallback; any other context fails
        // this cast with a ClassCastException when the adapter is built.
        this.callback = (AdapterCallback) context;
        this.filters = filters;
        this.thumbnails = thumbnails;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.row_item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        if (position < thumbnails.size()) {
            holder.thumbnail.setImageBitmap(thumbnails.get(position));
        } else {
            holder.thumbnail.setImageResource(filters.get(position).getDrawable());
        }
        holder.name.setText(filters.get(position).getName());
        holder.name.setTextColor(ContextCompat.getColor(context,
                position == CollectionImagesActivity.FILTER ? R.color.selectedcolor : R.color.iconscolor));
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition gives the row's position at tap time, which can differ from the
            // position it was bound with if the list changed since.
            CollectionImagesActivity.FILTER = holder.getAdapterPosition();
            // A full refresh is needed because both the row that was highlighted and the newly
            // tapped row must change colour.
            notifyDataSetChanged();
            callback.onFilterSelected();
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        FilterHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.filterThumbnail);
            name = view.findViewById(R.id.filterName);
        }
    }
}
