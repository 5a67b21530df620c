/*
 * Shows gallery thumbnails in a RecyclerView grid, each cell loading its thumbnail URL through
 * Glide. Tapping a cell passes the whole gallery list and that cell's index to the onBtnClicked
 * callback given to the constructor.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.SmartButtonModel;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryGridAdapter extends RecyclerView.Adapter<ImageGalleryGridAdapter.Viewholder> {
    Context mContext;
    List<SmartButtonModel.ImageGallery> listGallery = new ArrayList<>();
    private final onBtnClicked onBtnClick;

    public ImageGalleryGridAdapter(Context context, List<SmartButtonModel.ImageGallery> model, onBtnClicked onBtnClick) {
        mContext = context;
        // The caller's list is kept by reference, so the grid reflects later changes to it only
        // after a notify call.
        listGallery = model;
        this.onBtnClick = onBtnClick;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_image_grid, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        SmartButtonModel.ImageGallery model = listGallery.get(position);
        Glide.with(mContext).load(model.getThumbnail_url()).into(holder.view_item_iv);
        holder.cv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, together with the whole
                // list, so the callback can pick the tapped image.
                onBtnClick.onbtnClick(listGallery,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listGallery.size();
    }

    /**
     * The card is the click target and the image view shows the thumbnail.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView view_item_iv;
        CardView cv_image;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            view_item_iv = itemView.findViewById(R.id.view_item_iv);
            cv_image = itemView.findViewById(R.id.cv_image);
        }
    }

    public interface onBtnClicked {
        void onbtnClick(List<SmartButtonModel.ImageGallery> listGallery, int pos);
    }
}
