/*
 * Keeps a stack of screen tags, each paired with the time in milliseconds when it was pushed.
 * Callers ask whether a tag is on top, or on top and pushed within the last second. Pushing
 * "MainActivity" empties the stack first, so the main screen always becomes the bottom entry. A
 * single shared instance is created lazily by getInstance.
 */
package im.xinda.youdu.sdk.utils;

import android.util.Pair;

import im.xinda.youdu.sdk.model.UIModel;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    private Stack<Pair<String, Long>> stack;

    public ActivityStack() {
        this.stack = new Stack<Pair<String, Long>>();
    }

    public static ActivityStack getInstance() {
        if (ActivityStack.instance == null) {
            ActivityStack.instance = new ActivityStack();
        }
        return ActivityStack.instance;
    }

    /**
     * Also true when the stack is empty.
     */
    public boolean isTopNotCreatePsw() {
        return this.stack.size() == 0 || !"CreatePswActivity".equals(this.stack.peek().first);
    }

    public boolean isTopActivity(final Class clazz) {
        return this.isTopTag(UIModel.getTagByActivityClass(clazz));
    }

    public boolean isTopTag(final String tag) {
        return this.stack.size() != 0 && this.stack.peek().first.equals(tag);
    }

    public boolean isRecentActivity(final Class clazz) {
        return this.isRecentTag(UIModel.getTagByActivityClass(clazz));
    }

    /**
     * A tag pushed 400 ms ago and still on top counts as recent. One pushed 1500 ms ago does not.
     */
    public boolean isRecentTag(final String tag) {
        return this.isTopTag(tag) && System.currentTimeMillis() - this.stack.peek().second <= 1000L;
    }

    public void removeTag(final String tag) {
        // Walks from the top down, so removing index i never shifts the indices still to be
        // checked. Every matching entry is removed, not just the first.
        for (int i = this.stack.size() - 1; i >= 0; --i) {
            if (this.stack.get(i).first.equals(tag)) {
                this.stack.remove(i);
            }
        }
    }

    public void pushTag(final String tag) {
        if ("MainActivity".equals(tag)) {
            this.stack.clear();
        }
        this.stack.push(new Pair<String, Long>(tag, System.currentTimeMillis()));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < this.stack.size(); ++i) {
            sb.append(this.stack.get(i).first);
            sb.append(",");
            sb.append(this.stack.get(i).second);
            sb.append(";");
        }
        sb.append("]");
        return sb.toString();
    }
}
