/*
 * Declares the data-binding holder for a meeting list item: four MaterialTextView references, the
 * bound meeting in mMeeting, and an abstract setMeeting that the implementation fills in. The
 * static inflate methods load R.layout.item_meeting through ViewDataBinding.inflateInternal, using
 * the default binding component when none is given.
 */
package im.xinda.youdu.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;

import im.xinda.youdu.sdk.entity.MeetingList;

import im.xinda.youdu.R;

public abstract class ItemMeetingBinding extends ViewDataBinding {
  public final MaterialTextView timeText;

  public final MaterialTextView membersText;

  public final MaterialTextView organiserText;

  public final MaterialTextView titleText;

  /**
   * Last value passed to setMeeting; executeBindings reads it when it rebuilds the texts.
   */
  protected MeetingList.Data.Meeting mMeeting;

  protected ItemMeetingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialTextView timeText, MaterialTextView membersText, MaterialTextView organiserText,
      MaterialTextView titleText) {
    // _localFieldCount is the number of observable fields tracked; the implementation passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.timeText = timeText;
    this.membersText = membersText;
    this.organiserText = organiserText;
    this.titleText = titleText;
  }

  public abstract void setMeeting(MeetingList.Data.Meeting meeting);

  public static ItemMeetingBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemMeetingBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<ItemMeetingBinding>inflateInternal(inflater, R.layout.item_meeting, root, attachToRoot, component);
  }
}
