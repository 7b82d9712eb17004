package im.xinda.youdu.ui.lib.library.calendarview;

/**
 * Stand-in for material-calendarview's DayViewDecorator: decorates the days it accepts.
 */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
