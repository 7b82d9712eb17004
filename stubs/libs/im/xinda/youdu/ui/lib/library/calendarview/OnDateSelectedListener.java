package im.xinda.youdu.ui.lib.library.calendarview;

/**
 * Stand-in for material-calendarview's OnDateSelectedListener.
 */
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
