/*
 * Shows one calendar for each month that has entries in a session's date map, and opens the chat
 * when a day is tapped. loadMessageDates asks the search model for that map, and
 * onMessageDatesLoaded turns its keys into a sorted list of months for MonthAdapter. Each bound
 * calendar is limited to its own month, and days without an entry are disabled through
 * hasMessagesOn. Selecting a day clears the selections in the other calendars and opens the chat
 * at the smallest Long stored for that day.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.IntentNavigator;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.lib.library.calendarview.CalendarDay;
import im.xinda.youdu.ui.lib.library.calendarview.MaterialCalendarView;
import im.xinda.youdu.ui.lib.library.calendarview.DayViewDecorator;
import im.xinda.youdu.ui.lib.library.calendarview.DayViewFacade;
import im.xinda.youdu.ui.lib.library.calendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.threeten.bp.LocalDate;

import im.xinda.youdu.R;

public class SessionCalendarActivity extends BaseActivity implements OnDateSelectedListener {
    private String sessionId;
    /**
     * Keys are day start times in milliseconds, as built by new Date(year, month, day), and values
     * are lists of Long. The map is null until the search result arrives.
     */
    private HashMap messageDatesByDay;
    private RecyclerView calendarList;
    private MonthAdapter monthAdapter;

    private void selectDate(CalendarDay date) {
        // Date counts years from 1900 and months from 0, so CalendarDay's year and 1-based month
        // are shifted. For example, 2024-03-05 becomes Date(124, 2, 5).
        Date selectedDate = new Date(date.getYear() - 1900, date.getMonth() - 1, date.getDate().getDayOfMonth());
        List list = (List) messageDatesByDay.get(selectedDate.getTime());
        // Sorting puts the smallest value first, and that value is passed to the chat. Days
        // without an entry are disabled by DisabledDayDecorator.
        Collections.sort(list);
        IntentNavigator.openChatMessage(this, sessionId, (Long) list.get(0));
    }

    private boolean hasMessagesOn(CalendarDay day) {
        // Until the data arrives, every day counts as empty.
        if (messageDatesByDay == null) {
            return false;
        }
        Date selectedDate = new Date(day.getYear() - 1900, day.getMonth() - 1, day.getDate().getDayOfMonth());
        return messageDatesByDay.containsKey(selectedDate.getTime());
    }

    private void onMessageDatesLoaded(HashMap result) {
        messageDatesByDay = result;
        Set msgDates = messageDatesByDay.keySet();
        List months = new ArrayList();
        // monthDate keeps the time of day from when it was created, so every month key carries
        // that same time; only the date parts change.
        Date tempDate = new Date();
        Date monthDate = new Date();

        for (Long msgDate : (Set<Long>) msgDates) {
            tempDate.setTime(msgDate);
            int msgYear = tempDate.getYear();
            int msgMonth = tempDate.getMonth();
            // first day of month before changing year and month, so a late day does not roll over
            monthDate.setDate(1);
            monthDate.setYear(msgYear);
            monthDate.setMonth(msgMonth);
            // Several days in one month give the same key, so each month is added only once.
            if (!months.contains(monthDate.getTime())) {
                months.add(monthDate.getTime());
            }
        }

        // An ascending sort puts the earliest month first.
        Collections.sort(months);
        monthAdapter = new MonthAdapter(this, months);
        calendarList.setAdapter(monthAdapter);
    }

    private void loadMessageDates() {
        YDApiClient.INSTANCE.getModelManager().getSearchModel().getDateMessages(sessionId,
                this::onMessageDatesLoaded);
    }

    @Override
    public void findViewsId() {
        calendarList = (RecyclerView) findViewById(R.id.rv_list);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_session_calendar;
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    @Override
    public boolean handleIntent(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.navigationIcon = NavigationIcon.BACK;
        config.title = getResources().getString(R.string.select_date);
    }

    @Override
    public void loadDataAndBindListeners() {
        calendarList.setLayoutManager(new LinearLayoutManager(this));
        loadMessageDates();
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date,
                               boolean selected) {
        // Only the tapped calendar keeps its selection.
        monthAdapter.clearOtherSelections(widget);
        selectDate(date);
    }

    class MonthAdapter extends RecyclerView.Adapter {
        final LayoutInflater inflater;
        List months;
        /**
         * Calendar views keyed by month, used by clearOtherSelections.
         */
        HashMap calendarViews = new HashMap();

        MonthAdapter(Context context, List months) {
            inflater = LayoutInflater.from(context);
            this.months = months;
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        public void clearOtherSelections(MaterialCalendarView except) {
            for (MaterialCalendarView cal : (Collection<MaterialCalendarView>) calendarViews.values()) {
                if (cal != except) {
                    cal.clearSelection();
                }
            }
        }

        public void bindMonth(MonthViewHolder holder, int position) {
            calendarViews.put((Long) months.get(position), holder.calendarView);
            holder.calendarView.addDecorator(new DisabledDayDecorator());

            Date dateItem = new Date(((Long) months.get(position)).longValue());
            // Date years count from 1900 and its months start at 0, so both are shifted for
            // LocalDate. The day is always 1.
            LocalDate month = LocalDate.of(dateItem.getYear() + 1900, dateItem.getMonth() + 1, 1);
            // The calendar is limited to this month: from day 1 to the day that
            // Utils.getDaysByYearMonth returns for that year and month.
            holder.calendarView.state().edit()
                    .setMinimumDate(month)
                    .setMaximumDate(LocalDate.of(month.getYear(), month.getMonthValue(),
                            Utils.getDaysByYearMonth(month.getYear(), month.getMonthValue())))
                    .commit();

            holder.calendarView.setCurrentMonth(
                    CalendarDay.from(month.getYear(), month.getMonthValue(), month.getDayOfMonth()));
            holder.calendarView.setOnDateChangedListener(SessionCalendarActivity.this);
            holder.calendarView.setSelectionMode(1);
            // The decorators are reapplied so that days without an entry show as disabled.
            holder.calendarView.invalidateDecorators();
        }

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_month, parent, false);
            return new MonthViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MonthViewHolder monthHolder = (MonthViewHolder) holder;
            bindMonth(monthHolder, position);
        }

        class MonthViewHolder extends RecyclerView.ViewHolder {
            final MaterialCalendarView calendarView;

            MonthViewHolder(View itemView) {
                super(itemView);
                calendarView = (MaterialCalendarView) itemView.findViewById(R.id.cv_month);
            }
        }
    }

    /**
     * shouldDecorate(day) is true for days with no message entry, and decorate disables those days.
     */
    private class DisabledDayDecorator implements DayViewDecorator {
        public DisabledDayDecorator() {
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return !hasMessagesOn(day);
        }

        @Override
        public void decorate(DayViewFacade facade) {
            facade.setDaysDisabled(true);
        }
    }
}
