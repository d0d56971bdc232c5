/*
 * Shows local image files, given as path strings, one per row, and decodes the file into a bitmap
 * each time a row is bound. Rows are inflated fresh on every call rather than recycled, and
 * decoding runs on the thread that calls getView.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvevex.cloudapps.R;

import java.util.ArrayList;

/**
 * 照片列表适配器
 */
public class PhotolistAdapter extends BaseAdapter {
    private Context ctx; // 运行上下文
    /**
     * Holds the caller's list by reference; remove edits that list directly.
     */
    private ArrayList<String> listfile;
    private LayoutInflater inflater; // 视图容器


    public PhotolistAdapter(Context context, ArrayList<String> listfile) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.listfile = listfile;
    }

    // =========================================================================
    // ==  继承

    public int getCount() {
        return listfile.size();
    }

    public Object getItem(int position) {
        return listfile.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void remove(int position) {
        listfile.remove(position);
    }

    public View getView(final int position, View view, ViewGroup parent) {
        // With a null root, the layout parameters declared on the layout's root element are not
        // applied.
        view = inflater.inflate(R.layout.adapter_photo_list, null, false);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        for (int i = 0; i < listfile.size(); i++) {
            // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null)
            // leaves the photo view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(listfile.get(position));
            photo.setImageBitmap(bitmap);
        }
        return view;

    }
}
