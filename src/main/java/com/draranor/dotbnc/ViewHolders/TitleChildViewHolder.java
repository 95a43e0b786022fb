/*
 * Holds the image view of an expandable list's child row, found once when the holder is built.
 */
package com.draranor.dotbnc.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.draranor.dotbnc.R;

public class TitleChildViewHolder extends ChildViewHolder {

    public ImageView imageView;

    public TitleChildViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.childImageIV);
    }
}
