package com.elnefen;

import static com.elnefen.AppFixture.idle;
import static com.elnefen.AppFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elnefen.lite.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** Area D: calendar, set for a date, reminders, reboot, home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private ElneFenApplication app;
	private Locale locale;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		app = AppFixture.open();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		app.closeDataBase();
	}

	// D1 + D3: from the main menu's calendar button, two days tapped in the calendar get an element and
	// an outfit from the picker; the day shows them, and back in the main menu the what-to-wear strip
	// shows them on their dates.
	@Test
	public void daysPlannedInTheCalendarShowOnTheDayAndInTheWhatToWearStrip() throws Exception {
		ClosetElement dress = element("Red dress");
		Outfit office = outfit("Office");
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		waitUntil(() -> app.isStartWizzardFinish && app.outfits.size() == 1);
		dress = app.closetElements.get(0);
		office = app.outfits.get(0);
		menu.findViewById(R.id.buttonScheduler).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		OutfitScheduler scheduler = Robolectric.buildActivity(OutfitScheduler.class, started.intent).setup().get();
		Calendar tomorrow = day(1);
		Calendar afterTomorrow = day(2);
		planDay(scheduler, tomorrow, R.id.imageButtonNewClosetElement, dress);
		planDay(scheduler, afterTomorrow, R.id.imageButtonNewOutfit, office);

		assertEquals(2, app.schedulers.size());
		assertSame(office, app.getSchedulerFromDate(afterTomorrow).outfit);
		tapDay(scheduler, tomorrow);
		Adapter gallery = ((Gallery) scheduler.findViewById(R.id.galleryOutfits)).getAdapter();
		assertEquals(1, gallery.getCount());
		assertSame(dress, gallery.getItem(0));

		scheduler.findViewById(R.id.imageButtonBack).performClick();
		shadowOf(menu).receiveResult(started.intent, shadowOf(scheduler).getResultCode(), null);
		idle();
		Adapter strip = ((Gallery) menu.findViewById(R.id.galleryShowWearOutfits)).getAdapter();
		assertEquals(15, strip.getCount());
		assertEquals(List.of(dress), ((ShowWearOutfit) strip.getItem(9)).objects);
		assertEquals(List.of(office), ((ShowWearOutfit) strip.getItem(10)).objects);
		assertTrue(((ShowWearOutfit) strip.getItem(8)).objects.isEmpty());
	}

	// D2: "set for" a picked date from the outfit viewer puts the outfit on that day; a second outfit
	// takes the next slot of the same day.
	@Test
	public void setForAPickedDateFillsThatDay() {
		Outfit office = outfit("Office");
		Outfit party = outfit("Party");
		Calendar date = day(10);
		setFor(office, date);
		setFor(party, date);

		assertEquals(1, app.schedulers.size());
		Scheduler planned = app.getSchedulerFromDate(date);
		assertSame(office, planned.outfit);
		assertSame(party, planned.outfit2);
		assertTrue(planned.id > -1);

		// D1: removing an outfit from that day asks about an outfit and empties its slot.
		OutfitScheduler scheduler = Robolectric.buildActivity(OutfitScheduler.class).setup().get();
		tapDay(scheduler, date);
		((Gallery) scheduler.findViewById(R.id.galleryOutfits)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this outfit?", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, app.getSchedulerFromDate(date).getNumOutfitsAndClosetElement());
	}

	// D4 + D5: a day saved with a reminder arms an alarm at 00:01 of that day; when it fires,
	// DisplayNotification shows what the day holds when last saved (an outfit removed after the first
	// save is not named); after a reboot the boot receiver arms it again.
	@Test
	public void reminderAlarmShowsItsNotificationAndIsArmedAgainAfterReboot() throws Exception {
		ClosetElement dress = element("Red dress");
		ClosetElement shoes = element("Shoes");
		Outfit office = outfit("Office");
		OutfitScheduler scheduler = Robolectric.buildActivity(OutfitScheduler.class).setup().get();
		Calendar date = day(2);
		planDay(scheduler, date, R.id.imageButtonNewClosetElement, dress, shoes);
		planDay(scheduler, date, R.id.imageButtonNewOutfit, office);
		((CheckBox) scheduler.findViewById(R.id.checkBoxReminder)).setChecked(true);
		scheduler.findViewById(R.id.imageButtonSave).performClick();
		Gallery gallery = (Gallery) scheduler.findViewById(R.id.galleryOutfits);
		for (int i = 0; i < gallery.getAdapter().getCount(); i++)
			if (gallery.getAdapter().getItem(i) == office)
				gallery.performItemClick(null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		scheduler.findViewById(R.id.imageButtonSave).performClick();

		Scheduler planned = app.getSchedulerFromDate(date);
		assertTrue(planned.reminder);
		ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
		assertEquals(10000 + planned.id, shadowOf(alarm.operation).getRequestCode());
		assertEquals(date.getTimeInMillis() + 60 * 1000, alarm.triggerAtTime);

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new DisplayNotification().onReceive(app, fired);
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Your choice for today: Red dress, Shoes",
				shadowOf(notificationManager).getNotification(10000 + planned.id).extras.getCharSequence("android.text").toString());

		alarmManager().cancel(alarm.operation);
		assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		alarm = onlyAlarm();
		assertEquals(10000 + planned.id, shadowOf(alarm.operation).getRequestCode());
		assertEquals(date.getTimeInMillis(), alarm.triggerAtTime);
	}

	// D6: the widget shows today's slot; a day planned for today makes the app send the refresh, after
	// which the widget shows the item's picture.
	@Test
	@Config(shadows = WidgetUpdateByProvider.class)
	public void widgetRefreshShowsTodaysItem() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(Widget_ShowWearToday_Provider.class, R.layout.widget_showweartoday_layout);
		Robolectric.buildService(Widget_ShowWearToday_Provider.Widget_ShowWearToday_Service.class).create().startCommand(0, 1);
		View widget = widgets.getViewFor(widgetId);
		assertEquals("Today", ((TextView) widget.findViewById(R.id.textViewDate)).getText().toString());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.imageViewImage).getVisibility());

		app.SetClosetElementForDate(app, element("Red dress"), true, Calendar.getInstance());
		idle();
		widget = widgets.getViewFor(widgetId);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.imageViewImage).getVisibility());
		assertNotNull(((ImageView) widget.findViewById(R.id.imageViewImage)).getDrawable());
		assertEquals("Today", ((TextView) widget.findViewById(R.id.textViewDate)).getText().toString());

		// Once the home screen rebuilds the widget (the phone turns), its buttons still work after
		// that refresh (they lost their click intents).
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
		widgets.getViewFor(widgetId).findViewById(R.id.imageButtonBackward).performClick();
		idle();
		assertNotEquals("Today", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.textViewDate)).getText().toString());
	}

	/** The home screen's part: an update for a provider reaches every widget it has placed, and a
	 *  partial update is merged into the views that a widget holds. */
	@Implements(AppWidgetManager.class)
	public static class WidgetUpdateByProvider extends ShadowAppWidgetManager {
		private final java.util.Map<Integer, RemoteViews> held = new java.util.HashMap<>();

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			for (int id : getAppWidgetIds(provider))
				held.put(id, views);
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			for (int id : ids) {
				held.get(id).mergeRemoteViews(views);
				updateAppWidget(id, held.get(id));
			}
		}
	}

	// Lite: with 100 planned days a new day is refused and the picker does not open; an existing day
	// still takes items.
	@Test
	public void liteRefusesTheHundredAndFirstDay() {
		outfit("Office");
		for (int i = 0; i < 100; i++) {
			Scheduler scheduler = new Scheduler();
			scheduler.date = day(-200 - i);
			app.schedulers.add(scheduler);
		}
		OutfitScheduler scheduler = Robolectric.buildActivity(OutfitScheduler.class).setup().get();
		scheduler.findViewById(R.id.imageButtonNewOutfit).performClick();
		assertNull(shadowOf(scheduler).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		tapDay(scheduler, day(-200));
		scheduler.findViewById(R.id.imageButtonNewOutfit).performClick();
		assertEquals(OutfitSchedulerList.class.getName(), shadowOf(scheduler).getNextStartedActivity().getComponent().getClassName());
	}

	// A day matches its date, or every week on its weekday, or every month on its day; getDate gives a
	// copy of the date, or the next matching day from today on.
	@Test
	public void repetitionRules() {
		BasicScheduler once = new BasicScheduler();
		once.date = day(3);
		once.date.set(Calendar.HOUR_OF_DAY, 15);
		assertTrue(once.isEqual(day(3)));
		assertFalse(once.isEqual(day(10)));
		assertNotSame(once.date, once.getDate());
		once.getDate().set(Calendar.HOUR_OF_DAY, 0);
		assertEquals(15, once.date.get(Calendar.HOUR_OF_DAY));

		BasicScheduler weekly = new BasicScheduler();
		weekly.dayOfWeek = day(3).get(Calendar.DAY_OF_WEEK);
		assertTrue(weekly.isEqual(day(10)));
		assertFalse(weekly.isEqual(day(4)));
		assertEquals(day(3).get(Calendar.DAY_OF_YEAR), weekly.getDate().get(Calendar.DAY_OF_YEAR));

		BasicScheduler monthly = new BasicScheduler();
		monthly.dayOfMoth = day(0).get(Calendar.DAY_OF_MONTH);
		assertTrue(monthly.isEqual(day(0)));
		assertFalse(monthly.isEqual(day(1)));
		assertEquals(day(0).get(Calendar.DAY_OF_YEAR), monthly.getDate().get(Calendar.DAY_OF_YEAR));
	}

	// D4 slip: new packings are armed before their first write; each reminder must still end up under
	// its own packing's id, so two new packings keep two alarms and deleting one cancels only its own.
	@Test
	public void newPackingRemindersKeepTheirOwnRequestCodes() {
		Packing trip = packing("Trip", day(5));
		Packing beach = packing("Beach", day(6));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		assertEquals(2, alarms.size());
		ArrayList<Integer> codes = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms)
			codes.add(shadowOf(alarm.operation).getRequestCode());
		assertTrue(codes.contains(trip.id));
		assertTrue(codes.contains(beach.id));

		assertTrue(app.removePacking(app, trip));
		assertEquals(beach.id, shadowOf(onlyAlarm().operation).getRequestCode());
	}

	// ---------------------------------------------------------------------------------------------

	private Packing packing(String name, Calendar date) {
		Packing packing = new Packing();
		packing.name = name;
		packing.date = date;
		packing.reminder = true;
		app.selectedPackingAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyPacking(app, packing));
		return packing;
	}

	/** Midnight of today plus days. */
	private static Calendar day(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private ClosetElement element(String name) {
		ClosetElement element = new ClosetElement();
		element.name = name;
		element.category = 1;
		element.subCategory = 1;
		element.image = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		element.image.eraseColor(Color.RED);
		app.selectedClosetElementAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyClosetElement(app, element));
		return element;
	}

	private Outfit outfit(String name) {
		Outfit outfit = new Outfit();
		outfit.name = name;
		outfit.image = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		app.selectedOutfitAction = ElneFenApplication.actionType.add;
		assertTrue(app.addOrModifyOutfit(app, outfit));
		return outfit;
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	/** Taps the month buttons until the date's month shows, then taps the date. */
	private static void tapDay(OutfitScheduler scheduler, Calendar date) {
		CalendarView calendarView = (CalendarView) scheduler.findViewById(R.id.calendar_view);
		Calendar month = calendarView.getSelectedDay();
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) < date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH)) {
			tap(calendarView, calendarView.getWidth() - 5, 5);
			month.add(Calendar.MONTH, 1);
		}
		while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) > date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH)) {
			tap(calendarView, 5, 5);
			month.add(Calendar.MONTH, -1);
		}
		int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
		RectF cell = calendarView.getCellRect(offset + date.get(Calendar.DAY_OF_MONTH) - 1);
		tap(calendarView, cell.centerX(), cell.centerY());
		assertEquals(date.getTimeInMillis(), calendarView.getSelectedDay().getTimeInMillis());
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the date, then the add button, picks the objects in the picker it opens and accepts. */
	private static void planDay(OutfitScheduler scheduler, Calendar date, int addButton, BasicObject... picks) throws Exception {
		tapDay(scheduler, date);
		scheduler.findViewById(addButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(scheduler).getNextStartedActivityForResult();
		assertEquals(OutfitSchedulerList.class.getName(), started.intent.getComponent().getClassName());
		OutfitSchedulerList list = Robolectric.buildActivity(OutfitSchedulerList.class, started.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridviewElements);
		waitUntil(() -> grid.getAdapter().getCount() > 0);
		for (BasicObject pick : picks)
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				if (grid.getAdapter().getItem(i) == pick)
					grid.performItemClick(null, i, i);
		list.findViewById(R.id.imageButtonAccept).performClick();
		assertTrue(list.isFinishing());
		shadowOf(scheduler).receiveResult(started.intent, shadowOf(list).getResultCode(), null);
		idle();
	}

	/** Opens the outfit viewer as the outfit list does, taps "set for" and picks the date. */
	private void setFor(Outfit outfit, Calendar date) {
		app.selectedOutfit = outfit;
		OutfitViewer viewer = Robolectric.buildActivity(OutfitViewer.class).setup().get();
		viewer.findViewById(R.id.imageButtonSetForToday).performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choices).clickOnItem(3);
		idle();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
