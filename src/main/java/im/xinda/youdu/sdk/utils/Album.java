/*
 * Holds a named, ordered list of Image objects. Callers can add images at either end or at a given
 * position, read them by index, and sort them so the largest time comes first.
 */
package im.xinda.youdu.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Album {

    private List<Image> list = new ArrayList<Image>();
    private String name;

    public Image get(int index) {
        return list.get(index);
    }

    public Image getFirstImage() {
        // Throws IndexOutOfBoundsException when the album is empty.
        return get(0);
    }

    public void insert(Image image,int position) {
    	list.add(position,image);
    }
    
    public void pushBack(Image image) {
        list.add(image);
    }

    public void pushFront(Image image) {
        list.add(0, image);
    }

    public int size() {
        return list.size();
    }

    /**
     * Sorts by time, largest first, so times 5 and 9 end up as 9 then 5. Equal times compare as 0,
     * and since Collections.sort is stable they keep their order.
     */
    public void sort() {
        Collections.sort(list, new Comparator<Image>() {

            @Override
            public int compare(Image lhs, Image rhs) {
                if(lhs.time < rhs.time)
                    return 1;
                else if(lhs.time == rhs.time)
                    return 0;
                else
                    return -1;
            }
        });
    }

    /**
     * Returns the backing list itself, so edits made through it change the album.
     */
    public List<Image> getImageList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
