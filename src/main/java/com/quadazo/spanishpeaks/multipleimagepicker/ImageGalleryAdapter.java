/*
 * Feeds a RecyclerView with rows built from ImageModel entries and tracks which adapter positions
 * the user has selected. A Builder collects the context, flags and click listener and passes
 * itself to the constructor, which also creates the empty image list, the inflater and the
 * selection set. Callers append images with addImages or addImage, and each call rebinds every
 * row. onBindViewHolder then loads each path with Glide, stores the model as a tag on the row's
 * views and shows its selection state. Selection is kept by position, apart from the image list,
 * so clearing images leaves it as it is.
 */
package com.quadazo.spanishpeaks.multipleimagepicker;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvetix.imagepicker.ImageModel;
import com.renvetix.imagepicker.OnItemClickListener;
import com.quadazo.spanishpeaks.R;

import java.util.ArrayList;

public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ViewHolder> {

    private boolean isVideoEnabled = false;
    private boolean allowMultipleSelect = false;
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ImageModel> imageModels;
    /**
     * Holds only selected positions, each as a key with the value true; an unselected position is
     * absent, so size() equals the selection count.
     */
    private SparseBooleanArray selectedItems;
    private OnItemClickListener onItemClickListener;

    public ImageGalleryAdapter(Builder builder) {
        this.context = builder.context;
        this.isVideoEnabled = builder.isVideoEnabled;
        this.allowMultipleSelect = builder.allowMultipleSelect;
        this.onItemClickListener = builder.onItemClickListener;

        this.imageModels = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        selectedItems = new SparseBooleanArray();

    }

    /**
     * A selected position is deleted rather than set to false, so the count stays exact: with 2
     * and 5 selected, toggling 2 leaves only 5 and a count of 1. Only the affected row is rebound.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Any row may have changed its look, so the whole list is rebound.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the positions come back sorted
     * whatever order they were tapped in: taps on 4 and then 1 give [1, 4].
     */
    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        items.trimToSize();
        return items;
    }


    /**
     * Returns the adapter's own list, so a caller who changes it changes what the adapter shows
     * without notifying it.
     */
    public ArrayList<ImageModel> getImageModels() {
        return imageModels;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addImages(ArrayList<ImageModel> imageModels) {
        this.imageModels.addAll(imageModels);
        notifyDataSetChanged();
    }

    public void addImage(ImageModel imageModel) {
        this.imageModels.add(imageModel);
        notifyDataSetChanged();
    }

    public void clearImages() {
        this.imageModels.clear();
        notifyDataSetChanged();
    }

    @Override
    public ImageGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_gallery, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageGalleryAdapter.ViewHolder holder, final int position) {
        ImageModel image = imageModels.get(position);
        holder.textView.setText(image.getImageName());
        Log.e( "imagepath", image.getImagePath()+"89889");
        Glide.with(context)
                .load(image.getImagePath())
                .into(holder.imageView);
        // The model is stored on all three views under the app_name resource id as the tag key, so
        // a click handler can read it back from whichever of these views it receives.
        holder.imageView.setTag(R.string.app_name, image);
        holder.selectImageView.setTag(R.string.app_name, image);
        holder.itemView.setTag(R.string.app_name, image);

        // A recycled holder may have shown a selected row before, so this state is set on every
        // bind; a missing key reads as false, which means unselected.
        holder.selectImageView.setActivated(selectedItems.get(position, false));

    }

    @Override
    public int getItemCount() {
        return imageModels.size();
    }

    public static class Builder {
        private Context context;
        private boolean isVideoEnabled = false;
        private boolean allowMultipleSelect = false;
        private OnItemClickListener onItemClickListener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder setVideoEnabled(boolean videoEnabled) {
            isVideoEnabled = videoEnabled;
            return this;
        }

        public Builder setAllowMultipleSelect(boolean allowMultipleSelect) {
            this.allowMultipleSelect = allowMultipleSelect;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public ImageGalleryAdapter build() {
            return new ImageGalleryAdapter(this);
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView, selectImageView;
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.row_gallery_iv);
            selectImageView = itemView.findViewById(R.id.row_gallery_iv_select);
            textView = itemView.findViewById(R.id.row_gallery_tv);
        }
    }

}
