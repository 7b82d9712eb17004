/*
 * Binds the dialog_meeting layout to typed fields under a ConstraintLayout root. bind looks up six
 * required children by ID and either returns a binding holding all of them or throws, naming the
 * first child it could not find. inflate builds the tree from the layout resource, optionally
 * attaches it to a parent, and then passes it to bind, so both entry points share one lookup and
 * one failure path.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.xinda.youdu.ui.widget.HeadPortraitView;

import im.xinda.youdu.R;

public final class DialogMeetingBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView textView;

    public final ComposeView composeView1;

    public final ComposeView composeView2;

    public final CardView cardView;

    public final ComposeView composeView3;

    public final HeadPortraitView headPortraitView;

    /**
     * Private, so instances come only from bind, which has already checked that every view passed
     * here is non-null.
     */
    private DialogMeetingBinding(ConstraintLayout rootView, TextView textView, ComposeView composeView1,
                                 ComposeView composeView2, CardView cardView, ComposeView composeView3,
                                 HeadPortraitView headPortraitView) {
        this.rootView = rootView;
        this.textView = textView;
        this.composeView1 = composeView1;
        this.composeView2 = composeView2;
        this.cardView = cardView;
        this.composeView3 = composeView3;
        this.headPortraitView = headPortraitView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The lookups run in a fixed order, and id is reassigned before each one, so a break carries
     * out the ID of the view that failed. For example, if meeting_card_view is absent, the text
     * and the first two compose views are found, id holds the card view's ID, and the exception
     * names that view.
     */
    public static DialogMeetingBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.meeting_text;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.meeting_compose_view1;
            ComposeView composeView1 = ViewBindings.findChildViewById(rootView, id);
            if (composeView1 == null) {
                break missingId;
            }

            id = R.id.meeting_compose_view2;
            ComposeView composeView2 = ViewBindings.findChildViewById(rootView, id);
            if (composeView2 == null) {
                break missingId;
            }

            id = R.id.meeting_card_view;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.meeting_compose_view3;
            ComposeView composeView3 = ViewBindings.findChildViewById(rootView, id);
            if (composeView3 == null) {
                break missingId;
            }

            id = R.id.meeting_head_portrait;
            HeadPortraitView headPortraitView = ViewBindings.findChildViewById(rootView, id);
            if (headPortraitView == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout; a root of any other type
            // throws ClassCastException here.
            return new DialogMeetingBinding((ConstraintLayout) rootView, textView, composeView1, composeView2, cardView,
                    composeView3, headPortraitView);
        }
        // This is reached only through a break; getResourceName turns the numeric ID into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static DialogMeetingBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        // Inflating with attachToRoot false still lets the parent supply layout params, and the
        // view is added afterwards only when requested. In that case parent must be non-null.
        View root = inflater.inflate(R.layout.dialog_meeting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
