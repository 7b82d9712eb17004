/*
 * Implements the meeting item binding with a dirty-bit scheme: setMeeting and invalidateAll set
 * bits in mDirtyFlags under the object's lock and request a rebind. executeBindings later takes
 * and clears those bits, reads the meeting's organiser, members, title and creation time, and
 * writes four formatted strings into the text views. No observable fields are tracked, so changes
 * inside a Meeting object only show after setMeeting or invalidateAll is called again.
 */
package im.xinda.youdu.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import im.xinda.youdu.sdk.entity.MeetingList;

import im.xinda.youdu.R;
import im.xinda.youdu.ui.BR;

public class ItemMeetingBindingImpl extends ItemMeetingBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  private final LinearLayout mboundView0;

  // bit 0x1: meeting changed, bit 0x2: full rebind requested
  private long mDirtyFlags = -1L;

  public ItemMeetingBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 5 is the count of views mapped from the layout: index 0 is the root LinearLayout and 1 to 4
    // are the title, time, organiser and members texts, as the casts below show.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemMeetingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.textview.MaterialTextView) bindings[2]
        , (com.google.android.material.textview.MaterialTextView) bindings[4]
        , (com.google.android.material.textview.MaterialTextView) bindings[3]
        , (com.google.android.material.textview.MaterialTextView) bindings[1]
        );
    // Clears the tag of each mapped view once it is held in a field.
    this.timeText.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.membersText.setTag(null);
    this.organiserText.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    // Marks a full rebind so the first pass fills every text even before any meeting is set,
    // replacing the initial -1 flag value with 0x2.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // Only BR.meeting is accepted, and a value of another type throws ClassCastException; any
    // other ID returns false so callers know the variable was not applied.
    if (BR.meeting == variableId) {
      setMeeting((MeetingList.Data.Meeting) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setMeeting(MeetingList.Data.Meeting Meeting) {
    this.mMeeting = Meeting;
    synchronized(this) {
      // ORed in, not assigned, so a pending full-rebind bit survives; for example 0x2 | 0x1 gives
      // 0x3.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.meeting);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and reset happen together under the lock, so a setMeeting during the pass sets a
      // fresh bit and schedules another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String memberTxt = null;
    java.lang.String organiserTxt = null;
    java.lang.String titleTxt = null;
    // Read once into a local so one pass works on a single meeting even if mMeeting is replaced
    // meanwhile.
    im.xinda.youdu.sdk.entity.MeetingList.Data.Meeting meeting = mMeeting;
    java.lang.String meetingTimeFromLong = null;
    long createTime = 0L;
    java.lang.String organiserName = null;
    java.util.List members = null;
    java.lang.String title = null;

    // Either bit triggers the work: 0x1 & 0x3 is 1 and 0x2 & 0x3 is 2, both non-zero; only a flag
    // value of 0 skips it.
    if ((dirtyFlags & 0x3L) != 0) {

        if (meeting != null) {
          // read meeting.organiserName
          organiserName = meeting.getOrganiserName();
          // read meeting.members
          members = meeting.getMembers();
          // read meeting.title
          title = meeting.getTitle();
          // read meeting.createTime
          createTime = meeting.getCreateTime();
        }

        // With a null meeting, organiserName and members stay null and string concatenation writes
        // the word null after each label, while createTime stays 0 for the formatter.
        organiserTxt = organiserText.getResources().getString(R.string.meetingOrganiser)+ ": " + (organiserName);
        // members is appended through its toString; this code does not join the list itself.
        memberTxt = membersText.getResources().getString(R.string.meetingMembers)+ ": " + (members);
        titleTxt = (title);
        meetingTimeFromLong = im.xinda.youdu.ui.utils.DateFormatter.formatTimestamp(createTime);
    }
    if ((dirtyFlags & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.membersText, memberTxt);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.organiserText, organiserTxt);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTxt);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, meetingTimeFromLong);
    }
  }
}
