package im.xinda.youdu.ui.lib.library.calendarview;

/**
 * Stand-in for material-calendarview's DayViewFacade: what a decorator may change on a day.
 */
public class DayViewFacade {
    boolean daysDisabled;

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
