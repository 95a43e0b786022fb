/*
 * Binds an expandable list in which each parent row shows a TitleParent's title and each child row
 * shows a TitleChild's image loaded with Glide. The base ExpandableRecyclerAdapter receives the
 * parent list and calls the create and bind methods below with row objects, which this code casts
 * to TitleParent or TitleChild. A separate helper writes a Bitmap to a PNG in the app's external
 * pictures folder and returns a file Uri for it.
 */
package com.draranor.dotbnc.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.dotbnc.Model.TitleChild;
import com.draranor.dotbnc.Model.TitleParent;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.ViewHolders.TitleChildViewHolder;
import com.draranor.dotbnc.ViewHolders.TitleParentViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyAdapter extends ExpandableRecyclerAdapter<TitleParentViewHolder, TitleChildViewHolder> {
    /**
     * Built once from the constructor's context and reused to inflate every parent and child row.
     */
    LayoutInflater inflater;
    Context _context;


    public MyAdapter(Context context, List<ParentObject> parentItemList) {
        super(context, parentItemList);
        _context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TitleParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.promotions_parent_row, viewGroup, false);
        return new TitleParentViewHolder(view);
    }

    @Override
    public TitleChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.promotions_child_row, viewGroup, false);
        return new TitleChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(TitleParentViewHolder titleParentViewHolder, int position, Object o) {
        // The parent list must hold TitleParent items; any other type fails this cast with
        // ClassCastException.
        TitleParent titleParent = (TitleParent) o;
        titleParentViewHolder.textView.setText(titleParent.getTitle());
    }

    @Override
    public void onBindChildViewHolder(TitleChildViewHolder titleChildViewHolder, int position, Object o) {
        TitleChild child = (TitleChild) o;
        // Shows a fixed brand drawable until the Glide request below takes over the view with its
        // placeholder.
        titleChildViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(_context, R.drawable.ic_card_brand));
        Log.d("get_imgURL  ", child.getImgURL() + " ");
        try {

            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.progress_animation);
            options.error(R.drawable.ic_logo_circle);
            // Glide.with throws IllegalArgumentException when given a destroyed Activity; that
            // case is caught below and the row keeps the fixed drawable set above.
            Glide.with(_context)
                    .load(child.getImgURL())
                    .apply(options)
                    .into(titleChildViewHolder.imageView);
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Each call writes a new file named with the current time in milliseconds and returns a file
     * Uri to it. On IOException it prints the stack trace and returns null. The quality value 90
     * is ignored because PNG is lossless.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            File file = new File(_context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

}
