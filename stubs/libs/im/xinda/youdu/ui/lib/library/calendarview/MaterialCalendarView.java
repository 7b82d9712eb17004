package im.xinda.youdu.ui.lib.library.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for material-calendarview's MaterialCalendarView (the library is not served): the
 * current month as a grid of days, a week a row from Sunday. Days a decorator disables are grey
 * and can't be tapped; a tap on another day selects it and tells the listener.
 */
public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private OnDateSelectedListener listener;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private CalendarDay currentMonth = CalendarDay.from(LocalDate.now().withDayOfMonth(1));
    private CalendarDay selectedDate;
    private LocalDate minimumDate;
    private LocalDate maximumDate;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        build();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        build();
    }

    public void invalidateDecorators() {
        build();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setCurrentMonth(CalendarDay day) {
        currentMonth = CalendarDay.from(day.getDate().withDayOfMonth(1));
        build();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void clearSelection() {
        selectedDate = null;
        build();
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private LocalDate min = minimumDate;
        private LocalDate max = maximumDate;

        public StateBuilder setMinimumDate(LocalDate date) {
            min = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            max = date;
            return this;
        }

        public void commit() {
            minimumDate = min;
            maximumDate = max;
            build();
        }
    }

    private boolean isDisabled(CalendarDay day) {
        if (minimumDate != null && day.getDate().isBefore(minimumDate)
                || maximumDate != null && day.getDate().isAfter(maximumDate)) {
            return true;
        }
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        return facade.daysDisabled;
    }

    private void build() {
        removeAllViews();
        LocalDate first = currentMonth.getDate();
        TextView title = new TextView(getContext());
        title.setText(first.getYear() + "-" + first.getMonthValue());
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 16, 0, 16);
        addView(title);
        int offset = first.getDayOfWeek().getValue() % 7;
        int days = first.lengthOfMonth();
        LinearLayout row = null;
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 12, 0, 12);
            row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (cell < offset) {
                continue;
            }
            final CalendarDay day = CalendarDay.from(first.withDayOfMonth(cell - offset + 1));
            dayView.setText(String.valueOf(day.getDay()));
            boolean disabled = isDisabled(day);
            dayView.setTextColor(disabled ? Color.LTGRAY : day.equals(selectedDate) ? Color.WHITE : Color.DKGRAY);
            if (day.equals(selectedDate)) {
                dayView.setBackgroundColor(0xFF1E6FD9);
            }
            if (!disabled && selectionMode != SELECTION_MODE_NONE) {
                dayView.setOnClickListener(v -> {
                    selectedDate = day;
                    build();
                    if (listener != null) {
                        listener.onDateSelected(this, day, true);
                    }
                });
            }
        }
        for (int cell = (offset + days) % 7; row != null && cell != 0 && cell < 7; cell++) {
            row.addView(new TextView(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
