/*
 * Builds the list of photo albums from a map of album titles to image groups and binds each album
 * to a row with a cover thumbnail, name, image count and check mark. The constructor turns the map
 * into AlbumItem entries once, so later changes to the map are not seen. getView then fills each
 * row from those entries through a view holder stored in the recycled row's tag. getItem and
 * getName give a caller the cover path and the title for a tapped position.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.utils.ImageGroup;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.activities.AlbumActivity2;
import im.xinda.youdu.ui.widget.AsyImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import im.xinda.youdu.R;

public class AlbumAdapter extends BaseAdapter {
    private Context context;
    /**
     * AlbumItem entries in display order. Only the constructor fills this list.
     */
    private List items;

    public AlbumAdapter(Context context, Map albumGroups) {
        this.context = context;

        items = new ArrayList();
        // The default album goes first, followed by all other albums
        String defaultKey = ResourceUtils.getFormattedString(R.string.album_default);
        // The album_default string is tried as the key first. If no group is stored under it, the
        // album_fallback string becomes the key. The loop below skips that key even when neither
        // lookup found a group.
        ImageGroup imageGroup = (ImageGroup) albumGroups.get(defaultKey);
        if (imageGroup == null) {
            defaultKey = ResourceUtils.getFormattedString(R.string.album_fallback);
            imageGroup = (ImageGroup) albumGroups.get(defaultKey);
        }
        // An empty default group is left out entirely: it is not added here, and the loop also
        // skips its key.
        if (imageGroup != null && imageGroup.size() > 0) {
            items.add(new AlbumItem(imageGroup.getFirstImage().path, imageGroup.getTitle(), imageGroup.size()));
        }

        // The remaining albums follow the map's own iteration order. Groups with no images are
        // dropped, so getFirstImage is only called on groups that have at least one image.
        for (Object o : albumGroups.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (defaultKey.equals(entry.getKey())) {
                continue;
            }
            ImageGroup albumGroup = (ImageGroup) entry.getValue();
            if (albumGroup.size() == 0) {
                continue;
            }
            items.add(new AlbumItem(albumGroup.getFirstImage().path, albumGroup.getTitle(), albumGroup.size()));
        }
    }

    @Override
    public String getItem(int position) {
        // Returns the cover path, which is the first image of the group, not the album name.
        return ((AlbumItem) items.get(position)).path;
    }

    public String getName(int position) {
        return ((AlbumItem) items.get(position)).name;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder albumViewHolder;
        // A row is inflated and its child views looked up only once. Recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            albumViewHolder = new AlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.album_slice, parent, false);
            albumViewHolder.thumbnail = (AsyImageView) convertView.findViewById(R.id.album_photo);
            albumViewHolder.nameText = (TextView) convertView.findViewById(R.id.album_slice_name);
            albumViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.album_selected);
            albumViewHolder.countText = (TextView) convertView.findViewById(R.id.album_number);
            convertView.setTag(albumViewHolder);
        } else {
            albumViewHolder = (AlbumViewHolder) convertView.getTag();
        }
        AlbumItem albumItem = (AlbumItem) items.get(position);
        albumViewHolder.nameText.setText(albumItem.name);
        // The count is concatenated into a string and passed to the album_number format, so a
        // group of 12 images shows that resource with "12" filled in.
        albumViewHolder.countText.setText(ResourceUtils.getFormattedString(R.string.album_number, "" + albumItem.count  ));
        // The check mark is visible only on the row whose title equals
        // AlbumActivity2.Companion.getAllAlbumName(). It is reset on every bind, so a recycled row
        // never keeps an old check.
        albumViewHolder.checkIcon.setVisibility(albumItem.name.equals(AlbumActivity2.Companion.getAllAlbumName()) ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().loadImage(albumViewHolder.thumbnail, albumItem.path, ImageLoader.Flag.ALBUM);
        return convertView;
    }

    /**
     * Holds the cover path, title and image count of one album as they were when the adapter was
     * built.
     */
    class AlbumItem {
        String name;
        String path;
        int count;

        AlbumItem(String path, String name, int count) {
            this.path = path;
            this.name = name;
            this.count = count;
        }
    }

    class AlbumViewHolder {
        AsyImageView thumbnail;
        TextView nameText;
        ImageView checkIcon;
        TextView countText;
    }

}
