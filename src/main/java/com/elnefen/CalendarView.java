package com.elnefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * Month calendar drawn on one view: a header with the previous and next month buttons around the
 * month's name, a row of weekday names and six weeks of day cells. A tap on a day selects it and a
 * tap on a header button moves one month; each tells its listener. Days with a scheduler are
 * marked once setDaysWithEvents has given the application.
 */
public class CalendarView extends View {

	public interface OnMonthChangedListener {
		void onMonthChanged(CalendarView view);
	}

	public interface OnSelectedDayChangedListener {
		void onSelectedDayChanged(CalendarView view);
	}

	/**
	 * Colour of the month name, weekday names and plain days; callers refresh the view after
	 * setting it.
	 */
	int textColorNormal = Color.BLACK;

	private static final int COLOR_BUTTON = 0xFFD8D8D8;
	private static final int COLOR_BUTTON_TEXT = 0xFF303030;
	private static final int COLOR_SELECTED = 0xFF2F6FB0;
	private static final int COLOR_EVENT = 0xFFB8E0B8;
	private static final int COLOR_EVENT_TEXT = 0xFF103010;
	private static final int COLOR_TODAY = 0xFFE07800;

	// Midnight of the selected day, and the first day of the month on screen.
	private Calendar selectedDay;
	private Calendar month;
	private ElneFenApplication elneFenApplication;
	private OnMonthChangedListener onMonthChangedListener;
	private OnSelectedDayChangedListener onSelectedDayChangedListener;

	private final String[] headerDays = new String[7];
	private String headerMonth = "";
	private String headerPrevious = "";
	private String headerNext = "";
	// Day of month shown in each of the 42 cells, 0 for an empty cell.
	private final int[] dayCells = new int[42];
	private final boolean[] daysWithEvents = new boolean[32];

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		selectedDay = Calendar.getInstance();
		clearTime(selectedDay);
		month = (Calendar) selectedDay.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		refreshHeaderDays();
		refreshHeaderMonths();
		refreshHeaderButtons();
		refreshDayCells();
	}

	private static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * A new Calendar at midnight of the selected day; the caller may keep it.
	 */
	public Calendar getSelectedDay() {
		return (Calendar) selectedDay.clone();
	}

	/**
	 * Selects the day and shows its month; listeners are not told.
	 */
	public void setSelectedDay(Calendar day) {
		selectedDay = Calendar.getInstance();
		selectedDay.clear();
		selectedDay.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		month = (Calendar) selectedDay.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		refreshHeaderMonths();
		refreshHeaderButtons();
		refreshDayCells();
	}

	/**
	 * Marks the days of the month on screen that have a scheduler, now and after each month change.
	 */
	public void setDaysWithEvents(ElneFenApplication elneFenApplication) {
		this.elneFenApplication = elneFenApplication;
		refreshDayCells();
	}

	public void setOnMonthChangedListener(OnMonthChangedListener onMonthChangedListener) {
		this.onMonthChangedListener = onMonthChangedListener;
	}

	public void setOnSelectedDayChangedListener(OnSelectedDayChangedListener onSelectedDayChangedListener) {
		this.onSelectedDayChangedListener = onSelectedDayChangedListener;
	}

	/**
	 * Short weekday names, starting on the locale's first day of the week.
	 */
	public void refreshHeaderDays() {
		int firstDayOfWeek = month.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++)
			headerDays[i] = DateUtils.getDayOfWeekString((firstDayOfWeek - 1 + i) % 7 + 1, DateUtils.LENGTH_SHORT);
		invalidate();
	}

	public void refreshHeaderMonths() {
		headerMonth = DateUtils.getMonthString(month.get(Calendar.MONTH), DateUtils.LENGTH_LONG) + " " + month.get(Calendar.YEAR);
		invalidate();
	}

	/**
	 * The buttons carry the short names of the previous and next months.
	 */
	public void refreshHeaderButtons() {
		headerPrevious = "< " + DateUtils.getMonthString((month.get(Calendar.MONTH) + 11) % 12, DateUtils.LENGTH_SHORT);
		headerNext = DateUtils.getMonthString((month.get(Calendar.MONTH) + 1) % 12, DateUtils.LENGTH_SHORT) + " >";
		invalidate();
	}

	/**
	 * Lays the month's days out on the grid and marks those with a scheduler.
	 */
	public void refreshDayCells() {
		int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
		int numDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar day = (Calendar) month.clone();
		for (int i = 0; i < dayCells.length; i++) {
			int dayOfMonth = i - offset + 1;
			dayCells[i] = (dayOfMonth >= 1 && dayOfMonth <= numDays) ? dayOfMonth : 0;
		}
		for (int dayOfMonth = 1; dayOfMonth <= numDays; dayOfMonth++) {
			day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			daysWithEvents[dayOfMonth] = elneFenApplication != null && elneFenApplication.getSchedulerFromDate(day) != null;
		}
		invalidate();
	}

	private float headerHeight() {
		return 40 * density;
	}

	private float weekDaysHeight() {
		return 24 * density;
	}

	private float cellHeight() {
		return 36 * density;
	}

	/**
	 * Where cell index (0-41, row by row) is drawn.
	 */
	RectF getCellRect(int index) {
		float cellWidth = getWidth() / 7f;
		float top = headerHeight() + weekDaysHeight() + (index / 7) * cellHeight();
		float left = (index % 7) * cellWidth;
		return new RectF(left, top, left + cellWidth, top + cellHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (280 * density)
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (headerHeight() + weekDaysHeight() + 6 * cellHeight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	private void drawCentredText(Canvas canvas, String text, RectF rect, int color, boolean bold) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setFakeBoldText(bold);
		paint.setTextSize(Math.min(16 * density, rect.height() * 0.5f));
		while (paint.measureText(text) > rect.width() - 4 * density && paint.getTextSize() > 8 * density)
			paint.setTextSize(paint.getTextSize() - density);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float gap = 3 * density;

		// Header: month buttons and the month's name.
		RectF previous = new RectF(gap, gap, width / 3 - gap, headerHeight() - gap);
		RectF next = new RectF(width * 2 / 3 + gap, gap, width - gap, headerHeight() - gap);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_BUTTON);
		canvas.drawRoundRect(previous, 6 * density, 6 * density, paint);
		canvas.drawRoundRect(next, 6 * density, 6 * density, paint);
		drawCentredText(canvas, headerPrevious, previous, COLOR_BUTTON_TEXT, false);
		drawCentredText(canvas, headerNext, next, COLOR_BUTTON_TEXT, false);
		drawCentredText(canvas, headerMonth, new RectF(width / 3, 0, width * 2 / 3, headerHeight()), textColorNormal, true);

		for (int i = 0; i < 7; i++) {
			RectF rect = new RectF(i * width / 7, headerHeight(), (i + 1) * width / 7, headerHeight() + weekDaysHeight());
			drawCentredText(canvas, headerDays[i], rect, textColorNormal, false);
		}

		Calendar today = Calendar.getInstance();
		boolean monthOfToday = today.get(Calendar.YEAR) == month.get(Calendar.YEAR) && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		boolean monthOfSelected = selectedDay.get(Calendar.YEAR) == month.get(Calendar.YEAR) && selectedDay.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		for (int i = 0; i < dayCells.length; i++) {
			int dayOfMonth = dayCells[i];
			if (dayOfMonth == 0)
				continue;
			RectF rect = getCellRect(i);
			RectF inner = new RectF(rect.left + gap / 2, rect.top + gap / 2, rect.right - gap / 2, rect.bottom - gap / 2);
			int textColor = textColorNormal;
			paint.setStyle(Paint.Style.FILL);
			if (monthOfSelected && selectedDay.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
				paint.setColor(COLOR_SELECTED);
				canvas.drawRect(inner, paint);
				textColor = Color.WHITE;
			} else if (daysWithEvents[dayOfMonth]) {
				paint.setColor(COLOR_EVENT);
				canvas.drawRect(inner, paint);
				textColor = COLOR_EVENT_TEXT;
			}
			if (monthOfToday && today.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				paint.setColor(COLOR_TODAY);
				canvas.drawRect(inner, paint);
			}
			drawCentredText(canvas, String.valueOf(dayOfMonth), rect, textColor, false);
		}
	}

	private void changeMonth(int amount) {
		month.add(Calendar.MONTH, amount);
		refreshHeaderMonths();
		refreshHeaderButtons();
		refreshDayCells();
		if (onMonthChangedListener != null)
			onMonthChangedListener.onMonthChanged(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getAction() != MotionEvent.ACTION_UP)
			return super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		if (y < headerHeight()) {
			if (x < getWidth() / 3f)
				changeMonth(-1);
			else if (x > getWidth() * 2 / 3f)
				changeMonth(1);
		} else {
			for (int i = 0; i < dayCells.length; i++) {
				if (dayCells[i] > 0 && getCellRect(i).contains(x, y)) {
					selectedDay = (Calendar) month.clone();
					selectedDay.set(Calendar.DAY_OF_MONTH, dayCells[i]);
					invalidate();
					if (onSelectedDayChangedListener != null)
						onSelectedDayChangedListener.onSelectedDayChanged(this);
					break;
				}
			}
		}
		performClick();
		return true;
	}
}
