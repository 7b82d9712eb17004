/*
 * Holds a titled, ordered list of images that callers can add to, insert into, read by index, and
 * sort newest first by each image's time field.
 */
package im.xinda.youdu.sdk.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ImageGroup
{
    private String title;
    private List<Image> images;

    public ImageGroup() {
        this.images = new LinkedList<Image>();
    }

    public Image getImage(final int index) {
        return this.images.get(index);
    }

    /**
     * Throws if the group is empty, because it delegates to get(0).
     */
    public Image getFirstImage() {
        return this.getImage(0);
    }

    /**
     * Returns the backing list itself, so changes made through it change the group.
     */
    public List<Image> getImages() {
        return this.images;
    }

    public String getTitle() {
        return this.title;
    }

    public void insertImage(final Image image, final int index) {
        this.images.add(index, image);
    }

    public void addImage(final Image image) {
        this.images.add(image);
    }

    public void addImages(final List<Image> list) {
        this.images.addAll(list);
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public int size() {
        return this.images.size();
    }

    /**
     * The comparator returns 1 when the first image is older, which puts later times first.
     * Collections.sort is stable, so images with equal times keep their relative order.
     */
    public void sortByTimeDesc() {
        Collections.sort(this.images, (Comparator<? super Image>)new Comparator() {
            public int compareTime(final Image image, final Image image2) {
                if (image.time < image2.time) {
                    return 1;
                }
                if (image.time == image2.time) {
                    return 0;
                }
                return -1;
            }

            @Override
            public int compare(final Object first, final Object second) {
                return compareTime((Image) first, (Image) second);
            }
        });
    }
}
