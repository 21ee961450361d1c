/*
 * Keeps one selected day and works out everything else from it on each draw. WeekAdapter counts
 * the rows of the selected month. Each WeekView turns its row index and a column into a day by
 * adding days to the grid's first cell, so no per-day data is stored. The header row is a WeekView
 * with week -1. Taps and showDate both go through select, which stores the new day, retitles and
 * refreshes the list, then tells the listeners. All rows share one Paint, so every draw resets its
 * size and alpha before using it.
 */
package dalmelix.karavan.sudoku.CustomCalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import dates.CalendarDay;
import decorators.DayDecorator;

/**
 * A month view: the month's title, a row of weekday names and a list of its weeks. The shown month
 * is the selected day's month. Days between the min and max dates can be selected; days after the
 * display max date are not shown. Decorators draw behind the day numbers.
 */
public class MyCalendar extends LinearLayout {

    public interface OnDateChangeListener {
        void onDateSelected(MyCalendar view, int year, int month, int dayOfMonth);
    }

    public interface OnMonthChangeListener {
        void onMonthChanged(MyCalendar view, int year, int month);
    }

    private final TextView title;
    private final MyListView weekList;
    private final WeekAdapter adapter = new WeekAdapter();
    private final ArrayList<DayDecorator> decorators = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDateChangeListener dateListener;
    private OnMonthChangeListener monthListener;
    private CalendarDay selectedDay = CalendarDay.from(Calendar.getInstance());
    private CalendarDay minDate;
    private CalendarDay maxDate;
    /**
     * Null shows every day of the month; otherwise later days are left blank and cannot be tapped.
     */
    private CalendarDay displayMaxDate;

    public MyCalendar(Context context) {
        this(context, null);
    }

    public MyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Week -1 makes this WeekView the weekday-name header; it sits outside the adapter, so it
        // is never recycled.
        addView(new WeekView(context, -1), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        weekList = new MyListView(context);
        weekList.setDivider(null);
        weekList.setSelector(android.R.color.transparent);
        weekList.setAdapter(adapter);
        addView(weekList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textPaint.setColor(title.getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        showMonth();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnSwipeListener(MyListView.OnSwipeListener listener) {
        weekList.setOnSwipeListener(listener);
    }

    public void setMinDate(long date) {
        minDate = toDay(date);
    }

    public void setMaxDate(long date) {
        maxDate = toDay(date);
    }

    public void setDisplayMaxDate(CalendarDay day) {
        displayMaxDate = day;
        adapter.notifyDataSetChanged();
    }

    public CalendarDay getDisplayMaxDate() {
        return displayMaxDate;
    }

    /** The selected day. */
    public CalendarDay getCalendarDay() {
        return selectedDay;
    }

    public void setDate(long date) {
        showDate(date, false, false);
    }

    /**
     * Selects the day of date, held within the min and max dates, and shows its month. The
     * month-change listener hears of a new month; the date listener only hears of a user's tap.
     */
    public void showDate(long date, boolean animate, boolean center) {
        CalendarDay day = toDay(date);
        if (minDate != null && day.compareTo(minDate) < 0) day = minDate;
        if (maxDate != null && day.compareTo(maxDate) > 0) day = maxDate;
        select(day, false);
    }

    public void addDecorator(DayDecorator decorator) {
        decorators.add(decorator);
    }

    public void clearDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    public void invalidateDecorators() {
        weekList.invalidateViews();
    }

    private static CalendarDay toDay(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return CalendarDay.from(c);
    }

    private void select(CalendarDay day, boolean byUser) {
        // Computed before selectedDay is replaced; after the assignment the comparison would
        // always be false.
        boolean monthChanged = day.getYear() != selectedDay.getYear() || day.getMonth() != selectedDay.getMonth();
        selectedDay = day;
        showMonth();
        if (byUser && dateListener != null) {
            dateListener.onDateSelected(this, day.getYear(), day.getMonth(), day.getDay());
        }
        if (monthChanged && monthListener != null) {
            monthListener.onMonthChanged(this, day.getYear(), day.getMonth());
        }
    }

    private void showMonth() {
        title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(firstOfMonth().getTime()));
        adapter.notifyDataSetChanged();
    }

    private Calendar firstOfMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectedDay.getYear(), selectedDay.getMonth(), 1);
        return c;
    }

    /** The day in the week list's first cell: the first day of the week that holds day 1. */
    private Calendar firstCell() {
        Calendar c = firstOfMonth();
        // Steps back to the locale's first weekday. With Sunday first (1) and day 1 a Wednesday
        // (4): (4 - 1 + 7) % 7 = 3 days back. With Monday first (2) and day 1 a Sunday (1): (1 - 2
        // + 7) % 7 = 6 days back; the + 7 keeps the value from going negative.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        return c;
    }

    private boolean isDisplayed(CalendarDay day) {
        // Cells from the neighbouring months, which fill out the first and last rows, fail the
        // month test and stay blank.
        return day.getMonth() == selectedDay.getMonth() && day.getYear() == selectedDay.getYear()
                && (displayMaxDate == null || day.compareTo(displayMaxDate) <= 0);
    }

    private boolean isSelectable(CalendarDay day) {
        return isDisplayed(day) && (minDate == null || day.compareTo(minDate) >= 0)
                && (maxDate == null || day.compareTo(maxDate) <= 0);
    }

    private class WeekAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            Calendar first = firstOfMonth();
            // Same lead as in firstCell. Rows are the lead plus the month's days, rounded up to
            // whole weeks: a 31-day month with lead 3 gives (3 + 31 + 6) / 7 = 5, with lead 6 it
            // gives 6, and a 28-day February with lead 0 gives 4.
            int lead = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
            return (lead + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may still carry another week, so week is reassigned on every call
            // and invalidate forces a redraw.
            WeekView view = convertView instanceof WeekView ? (WeekView) convertView : new WeekView(getContext(), position);
            view.week = position;
            view.invalidate();
            return view;
        }
    }

    /** One week of the shown month, or the weekday names when week is -1. */
    private class WeekView extends View {
        int week;
        private final Rect cell = new Rect();

        WeekView(Context context, int week) {
            super(context);
            this.week = week;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Cells are square at width / 7 but capped at 48 dp; the header row gets half that
            // height.
            int height = Math.min(width / 7, (int) (48 * getResources().getDisplayMetrics().density));
            setMeasuredDimension(width, week < 0 ? height / 2 : height);
        }

        private CalendarDay dayAt(int column) {
            Calendar c = firstCell();
            // Week w, column c lies w * 7 + c days after the grid's first cell, so row 0, column 0
            // may fall in the previous month.
            c.add(Calendar.DAY_OF_MONTH, week * 7 + column);
            return CalendarDay.from(c);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // textPaint is shared by every row and the header, so its size is set on each draw
            // from this row's height.
            textPaint.setTextSize(getHeight() * (week < 0 ? 0.6f : 0.4f));
            // getShortWeekdays is indexed by Calendar's DAY_OF_WEEK values 1 to 7, so a day's
            // weekday picks its name directly.
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            for (int column = 0; column < 7; column++) {
                cell.set(getWidth() * column / 7, 0, getWidth() * (column + 1) / 7, getHeight());
                float baseline = cell.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
                if (week < 0) {
                    // The header counts from the same first cell, so its names follow the locale's
                    // first day of week and line up with the day columns.
                    Calendar c = firstCell();
                    c.add(Calendar.DAY_OF_MONTH, column);
                    textPaint.setAlpha(255);
                    canvas.drawText(names[c.get(Calendar.DAY_OF_WEEK)], cell.exactCenterX(), baseline, textPaint);
                    continue;
                }
                CalendarDay day = dayAt(column);
                if (!isDisplayed(day)) continue;
                if (day.equals(selectedDay)) {
                    // The circle uses the text colour at low alpha. It is drawn first, then the
                    // decorators, then the number, which puts both behind the digits.
                    textPaint.setAlpha(60);
                    canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), Math.min(cell.width(), cell.height()) * 0.45f, textPaint);
                }
                for (DayDecorator decorator : decorators) {
                    if (decorator.shouldDecorate(day)) decorator.decorate(canvas, cell);
                }
                textPaint.setAlpha(isSelectable(day) ? 255 : 90);
                canvas.drawText(String.valueOf(day.getDay()), cell.exactCenterX(), baseline, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (week < 0) return false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The tap's x picks one of seven columns; clamping keeps an x at or past the right
                // edge, or left of 0, within 0 to 6.
                int column = Math.max(0, Math.min(6, (int) (event.getX() * 7 / getWidth())));
                CalendarDay day = dayAt(column);
                // Blank or out-of-bound days are ignored; a hit selects with byUser true, so the
                // date listener hears of it.
                if (isSelectable(day)) select(day, true);
            }
            // Returning true for every action, including ACTION_DOWN, is what makes Android
            // deliver the later ACTION_UP to this view.
            return true;
        }
    }
}
