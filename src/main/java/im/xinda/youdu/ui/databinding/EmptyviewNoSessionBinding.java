/*
 * Binds the emptyview_no_session layout, with a LinearLayout root, to its image and text children.
 * bind finds both children by ID and throws, naming the missing one, if either is absent. Both
 * inflate overloads build the tree from the layout resource and finish through bind.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.R;

public final class EmptyviewNoSessionBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView imageView;

    public final TextView textView;

    private EmptyviewNoSessionBinding(LinearLayout rootView, ImageView imageView, TextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * id is set before each lookup so that a break reports the view that failed. If
     * no_session_image is present but no_session_text is not, the message names no_session_text.
     */
    public static EmptyviewNoSessionBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.no_session_image;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.no_session_text;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a LinearLayout; any other root type throws
            // ClassCastException.
            return new EmptyviewNoSessionBinding((LinearLayout) rootView, imageView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static EmptyviewNoSessionBinding inflate(LayoutInflater inflater) {
        // Passes a null parent with attachToParent false, so the root gets no parent layout params
        // and is never added to a parent.
        return inflate(inflater, null, false);
    }

    public static EmptyviewNoSessionBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                    boolean attachToParent) {
        // When attachToParent is true, parent must be non-null for the addView call below.
        View root = inflater.inflate(R.layout.emptyview_no_session, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
