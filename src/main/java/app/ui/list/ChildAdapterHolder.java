package app.ui.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a group of a list (ListBuilder) shows besides its items: a child adapter for its rows, and
 * views above and below them. Each has the several names the screens use, one calling the next.
 */
public interface ChildAdapterHolder {

    default RecyclerView.Adapter<?> getAdapter() {
        return getChildAdapter();
    }

    default RecyclerView.Adapter<?> getChildAdapter() {
        return null;
    }

    default View getHeaderView() {
        return createHeaderView();
    }

    default View createHeaderView() {
        return createView();
    }

    default View createView() {
        return null;
    }

    default View getFooterView() {
        return null;
    }
}
