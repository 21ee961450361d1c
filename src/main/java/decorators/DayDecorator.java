package decorators;

import android.graphics.Canvas;
import android.graphics.Rect;

import dates.CalendarDay;

/**
 * Marks days of MyCalendar: each decorator draws behind the day numbers of the days it picks.
 */
public interface DayDecorator {

    boolean shouldDecorate(CalendarDay day);

    /** Draws into the day's cell. */
    void decorate(Canvas canvas, Rect cell);
}
