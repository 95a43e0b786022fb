// Stands in for the expandable-RecyclerView library's (1.x) ExpandableRecyclerAdapter: a list of
// parent rows, each of which shows its children below it when clicked and hides them on the next click.
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final long DEFAULT_ANIMATION_DURATION = 200;

    // parents and the children of expanded parents, in display order
    private final List<Object> rows;
    private final List<ParentObject> expanded = new ArrayList<>();
    private boolean expandOnParentClick = true;
    private long animationDuration = -1;

    public ExpandableRecyclerAdapter(Context context, List<ParentObject> parentItemList) {
        rows = new ArrayList<Object>(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup viewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup viewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, Object parentObject);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childObject);

    /**
     * In this stub the 200 ms default goes to the RecyclerView item animator's add and remove
     * durations once the adapter is attached, whereas the library uses its default duration for
     * the rotation animation of the parent row's clickable view when it expands or collapses.
     */
    public void setParentClickableViewAnimationDefaultDuration() {
        animationDuration = DEFAULT_ANIMATION_DURATION;
    }

    public void setParentAndIconExpandOnClick(boolean expandOnParentClick) {
        this.expandOnParentClick = expandOnParentClick;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (animationDuration >= 0 && recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setAddDuration(animationDuration);
            recyclerView.getItemAnimator().setRemoveDuration(animationDuration);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof ParentObject ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return viewType == TYPE_PARENT ? onCreateParentViewHolder(viewGroup) : onCreateChildViewHolder(viewGroup);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof ParentObject) {
            if (expandOnParentClick) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(holder.getAdapterPosition());
                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }
            onBindParentViewHolder((PVH) holder, position, row);
        } else {
            onBindChildViewHolder((CVH) holder, position, row);
        }
    }

    private void toggle(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ParentObject parent = (ParentObject) rows.get(position);
        List<Object> children = parent.getChildObjectList() == null ? new ArrayList<>() : parent.getChildObjectList();
        if (expanded.remove(parent)) {
            rows.subList(position + 1, position + 1 + children.size()).clear();
            notifyItemRangeRemoved(position + 1, children.size());
        } else {
            expanded.add(parent);
            rows.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }
}
