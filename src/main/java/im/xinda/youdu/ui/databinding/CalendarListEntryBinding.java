/*
 * Binding whose only member is a MaterialCalendarView root from the app's calendarview package,
 * returned unchanged by getRoot for ViewBinding.
 */
package im.xinda.youdu.ui.databinding;

import androidx.viewbinding.ViewBinding;

import im.xinda.youdu.ui.lib.library.calendarview.MaterialCalendarView;

public final class CalendarListEntryBinding implements ViewBinding {
  private MaterialCalendarView rootView;

  @Override
  public MaterialCalendarView getRoot() {
    return rootView;
  }
}
