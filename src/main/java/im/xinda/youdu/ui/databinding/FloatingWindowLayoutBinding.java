/*
 * Binds the floating_window_layout, with a CardView root, to four required children: a plain
 * image, a shapeable image, a text view and a LinearLayout container. bind resolves all four by ID
 * before constructing the binding, and throws with the first missing view's resource name if any
 * lookup fails. Both inflate overloads create the tree from the layout resource and finish through
 * bind, so a returned binding always has every field set.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import im.xinda.youdu.R;

public final class FloatingWindowLayoutBinding implements ViewBinding {
    private final CardView rootView;

    public final ImageView imageView;

    public final ShapeableImageView shapeImageView;

    public final TextView textView;

    public final LinearLayout layout;

    private FloatingWindowLayoutBinding(CardView rootView, ImageView imageView,
                                        ShapeableImageView shapeImageView, TextView textView, LinearLayout layout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.shapeImageView = shapeImageView;
        this.textView = textView;
        this.layout = layout;
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    /**
     * The lookups run in a fixed order, and id is overwritten before each one, so the label break
     * leaves it holding the failed view's ID. For example, with the image views and text present
     * but floating_window_container absent, the exception names floating_window_container.
     */
    public static FloatingWindowLayoutBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.floating_window_image;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.floating_window_shape_image;
            ShapeableImageView shapeImageView = ViewBindings.findChildViewById(rootView, id);
            if (shapeImageView == null) {
                break missingId;
            }

            id = R.id.floating_window_text;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.floating_window_container;
            LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a CardView; any other root type throws
            // ClassCastException here.
            return new FloatingWindowLayoutBinding((CardView) rootView, imageView, shapeImageView, textView, layout);
        }
        // Reached only by breaking out of the block, when one of the required children was not
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FloatingWindowLayoutBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToParent false means no parent layout params are applied and no
        // addView call is made.
        return inflate(inflater, null, false);
    }

    public static FloatingWindowLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                      boolean attachToParent) {
        // The parent is passed only for layout params; the view is added explicitly below, which
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.floating_window_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
