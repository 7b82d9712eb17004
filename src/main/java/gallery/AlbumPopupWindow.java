/*
 * Shows a drop-down popup that lists album names in a RecyclerView, one row per name with a radio
 * button. setAlbums turns plain strings into Album entries and preselects the one named "所有图片". A
 * row click goes from the view holder through IMGViewHolderCallback to the adapter, then to
 * selectAlbum, which moves the selected flag and rebinds all rows.
 */
package gallery;

import im.xinda.youdu.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import me.minetsh.imaging.widget.IMGViewHolderCallback;

public class AlbumPopupWindow extends PopupWindow {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Stays null until setAlbums gets a non-null list. Until then the adapter reports zero items.
     */
    private List albums;
    private Context context;
    private LayoutInflater inflater;

    public AlbumPopupWindow(Context context) {
        super(context);

        this.context = context;

        View contentView = getInflater().inflate(R.layout.albumpopup, null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 76% of the screen height, rounded. For example, 2000 px gives 1520 px.
        setHeight(Math.round(this.context.getResources().getDisplayMetrics().heightPixels * 0.76F));
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x60000000));

        adapter = new AlbumAdapter();
        recyclerView = (RecyclerView) contentView.findViewById(R.id.albumList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Matches by reference, so at most one entry ends up selected. A null album or one not in the
     * list clears every flag.
     */
    private void updateSelection(Album selectedAlbum) {
        if (albums != null) {
            for (Album album : (List<Album>) albums) {
                album.selected = album == selectedAlbum;
            }
        }
    }

    /**
     * Created from context on first use, which is the constructor's inflate call, so context must
     * be assigned before that call.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    private class AlbumAdapter extends RecyclerView.Adapter implements IMGViewHolderCallback {
        AlbumAdapter() {
        }

        @Override
        public int getItemCount() {
            return albums == null ? 0 : albums.size();
        }

        /**
         * Returns null for any position outside 0..size-1, including the -1 that
         * getAdapterPosition reports for a row no longer in the adapter.
         */
        public Album getAlbumAt(int position) {
            Album album = null;
            if (position >= 0 && position < getItemCount()) {
                album = (Album) albums.get(position);
            }
            return album;
        }

        public void bindAlbum(AlbumViewHolder viewHolder, int position) {
            viewHolder.bind(getAlbumAt(position));
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches rows itself. The adapter passes
            // itself as the click callback.
            return new AlbumViewHolder(getInflater().inflate(R.layout.albumitem, parent, false), this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAlbum((AlbumViewHolder) holder, position);
        }

        @Override
        public void onViewHolderClick(RecyclerView.ViewHolder selectedViewHolder) {
            // The position is read at click time, so it matches the row's current place in the
            // list.
            int position = selectedViewHolder.getAdapterPosition();
            selectAlbum(position);
        }
    }

    private static class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private IMGViewHolderCallback callback;

        private SimpleDraweeView cover;
        private TextView nameView;
        private RadioButton checkBox;

        public AlbumViewHolder(View itemView, IMGViewHolderCallback callback) {
            super(itemView);
            this.callback = callback;

            this.cover = (SimpleDraweeView) itemView.findViewById(R.id.albumCover);
            this.nameView = (TextView) itemView.findViewById(R.id.albumName);
            this.checkBox = (RadioButton) itemView.findViewById(R.id.albumCheck);

            itemView.setOnClickListener(this);
        }

        public void bind(Album album) {
            nameView.setText(album.name);
            checkBox.setChecked(album.selected);
        }

        @Override
        public void onClick(View v) {
            IMGViewHolderCallback callback = this.callback;
            if (callback != null) {
                callback.onViewHolderClick(this);
            }
        }
    }

    /**
     * An invalid position gives null and the click is ignored. Otherwise every row is rebound so
     * the old and new radio buttons both change.
     */
    private void selectAlbum(int position) {
        Album selectedAlbum = adapter.getAlbumAt(position);
        if (selectedAlbum != null) {
            updateSelection(selectedAlbum);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null argument keeps the current list. Otherwise the same ArrayList is cleared and
     * refilled.
     */
    public void setAlbums(List albums) {
        if (albums != null) {
            if (this.albums == null) {
                this.albums = new ArrayList();
            }
            this.albums.clear();
            Album allImagesAlbum = null;
            for (String name : (List<String>) albums) {
                Album album = new Album(null, name, "所有图片".equals(name));
                if ("所有图片".equals(name)) {
                    allImagesAlbum = album;
                }
                this.albums.add(album);
            }
            // If several names equal "所有图片", only the last one stays selected. If none does,
            // nothing is selected.
            updateSelection(allImagesAlbum);
            adapter.notifyDataSetChanged();
        }
    }

    public void show(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public static class Album {
        private Uri uri;
        private String name;
        private boolean selected;

        public Album(Uri uri, String name, boolean selected) {
            this.uri = uri;
            this.name = name;
            this.selected = selected;
        }
    }

}
