/*
 * Shows the picked image paths with a loader supplied by onResult. A tap on an image passes the
 * whole list and its index to MultiImgShowActivity. The delete mark removes the entry from the
 * caller's list, refreshes the grid, makes the add view visible again and reports the new count.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratavik.parkingwe.R;

import java.util.ArrayList;

/**
 * The picked images shown on the host screen. A tap opens them full screen; the delete mark
 * removes one from the selection and shows the add view again.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private View addView;
    private OnSelectionChangedListener listener;
    private ArrayList<String> paths = new ArrayList<>();
    private ImageLoader imageLoader;

    /**
     * The parent is used only for its context.
     */
    public ImageGridAdapter(ViewGroup parent, boolean simpleStyle, View addView, OnSelectionChangedListener listener) {
        this.context = parent.getContext();
        this.addView = addView;
        this.listener = listener;
    }

    /** Shows this list of paths; the list is kept, so removing an image removes it from the list. */
    public void onResult(ArrayList<String> paths, ImageLoader imageLoader) {
        // The caller's list itself is kept, not copied by this code, so deletions here are visible
        // to the caller.
        this.paths = paths;
        this.imageLoader = imageLoader;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imageselector_grid_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_grid_item_image);
        ImageView deleteView = (ImageView) convertView.findViewById(R.id.image_grid_item_delete);
        // Before onResult supplies a loader, cells are inflated but no image is loaded.
        if (imageLoader != null) {
            imageLoader.load(context, paths.get(position), imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MultiImgShowActivity.class);
                // The viewer receives the current list, with this cell's index as the start
                // position.
                intent.putStringArrayListExtra("photos", paths);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index was captured when this cell was bound. notifyDataSetChanged rebinds
                // every cell, so the remaining cells get their shifted indices. For example,
                // deleting index 1 of three images makes the old index 2 become index 1.
                paths.remove(position);
                notifyDataSetChanged();
                if (addView != null) {
                    // After a removal there is room for another image, so the add control returns.
                    addView.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onSelectionChanged(paths.size());
                }
            }
        });
        return convertView;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectionCount);
    }
}
