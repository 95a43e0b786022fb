/*
 * Holds the title text view of an expandable list's parent row, found once when the holder is
 * built.
 */
package com.draranor.dotbnc.ViewHolders;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.draranor.dotbnc.R;

public class TitleParentViewHolder extends ParentViewHolder {

    public TextView textView;

    public TitleParentViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.parentTitleTV);
    }
}
