package me.minetsh.imaging.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the imaging library's (me.minetsh.imaging, not served) view-holder callback: a
 * holder reports that it was tapped.
 */
public interface IMGViewHolderCallback {
    void onViewHolderClick(RecyclerView.ViewHolder holder);
}
