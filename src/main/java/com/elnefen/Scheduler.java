/*
 * A scheduled wear entry that holds up to five outfits and five closet elements, along with a
 * reminder flag and a description. The date and dayOfWeek fields inherited from BasicScheduler
 * decide whether it is a one-off date or a weekly repeat. Helpers count the filled slots, choose a
 * thumbnail from the first filled slot, and count how many times the entry falls in a given month.
 */
package com.elnefen;

import android.graphics.Bitmap;

import java.util.Calendar;

public class Scheduler extends BasicScheduler {
    /**
     * The slots are filled independently, so gaps are allowed, for example outfit3 set while
     * outfit and outfit2 are null.
     */
    Outfit outfit;
    Outfit outfit2;
    Outfit outfit3;
    Outfit outfit4;
    Outfit outfit5;
    ClosetElement closetElement;
    ClosetElement closetElement2;
    ClosetElement closetElement3;
    ClosetElement closetElement4;
    ClosetElement closetElement5;
    boolean reminder;
    String description = "";

    /**
     * Counts every non-null slot across all ten fields, so the result ranges from 0 to 10,
     * regardless of gaps between slots.
     */
    public int getNumOutfitsAndClosetElement() {
        int num = 0;
        if (outfit != null) {
            num++;
        }
        if (outfit2 != null) {
            num++;
        }
        if (outfit3 != null) {
            num++;
        }
        if (outfit4 != null) {
            num++;
        }
        if (outfit5 != null) {
            num++;
        }
        if (closetElement != null) {
            num++;
        }
        if (closetElement2 != null) {
            num++;
        }
        if (closetElement3 != null) {
            num++;
        }
        if (closetElement4 != null) {
            num++;
        }
        if (closetElement5 != null) {
            num++;
        }

        return num;
    }

    /**
     * Returns the small database image of the first non-null slot, checking outfit through outfit5
     * first and then closetElement through closetElement5. It returns null when the application is
     * null or every slot is empty.
     */
    Bitmap getSnapShotImage(ElneFenApplication elneFenApplication) {
        if (elneFenApplication != null) {
            if (outfit != null) {
                return elneFenApplication.getDataBaseImage(
                        outfit,
                        DataManager.imageSizeTypes.small);
            } else if (outfit2 != null) {
                return elneFenApplication.getDataBaseImage(
                        outfit2,
                        DataManager.imageSizeTypes.small);
            } else if (outfit3 != null) {
                return elneFenApplication.getDataBaseImage(
                        outfit3,
                        DataManager.imageSizeTypes.small);
            } else if (outfit4 != null) {
                return elneFenApplication.getDataBaseImage(
                        outfit4,
                        DataManager.imageSizeTypes.small);
            } else if (outfit5 != null) {
                return elneFenApplication.getDataBaseImage(
                        outfit5,
                        DataManager.imageSizeTypes.small);
            } else if (closetElement != null) {
                return elneFenApplication.getDataBaseImage(
                        closetElement,
                        DataManager.imageSizeTypes.small);
            } else if (closetElement2 != null) {
                return elneFenApplication.getDataBaseImage(
                        closetElement2,
                        DataManager.imageSizeTypes.small);
            } else if (closetElement3 != null) {
                return elneFenApplication.getDataBaseImage(
                        closetElement3,
                        DataManager.imageSizeTypes.small);
            } else if (closetElement4 != null) {
                return elneFenApplication.getDataBaseImage(
                        closetElement4,
                        DataManager.imageSizeTypes.small);
            } else if (closetElement5 != null) {
                return elneFenApplication.getDataBaseImage(
                        closetElement5,
                        DataManager.imageSizeTypes.small);
            }
        }

        return null;
    }

    /**
     * Returns how many times this entry occurs in the given zero-based month of the given year, as
     * a double. A weekly entry counts every matching weekday in that month. A dated entry counts 1
     * when it falls in that month. Any month outside the allowed window returns 0.
     */
    public double getDaysPerMonth(int month, int year) {
        double ret = 0;

        // currentDate stands for the requested month. When a date is set, it takes that date's day
        // of month, so the window check compares like days.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.YEAR, year);
        currentDate.set(Calendar.MONTH, month);
        currentDate.set(Calendar.DATE, 1);
        if (date != null) {
            currentDate.set(Calendar.DATE, date.get(Calendar.DATE));
        }
        // The same four time fields are zeroed on all three calendars so that before and after
        // compare them on the date alone.
        currentDate.set(Calendar.HOUR, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        // todayDate is now, with its day replaced by the entry's day when a date is set. It is the
        // upper bound of the window.
        Calendar todayDate = Calendar.getInstance();
        if (date != null) {
            todayDate.set(Calendar.DATE, date.get(Calendar.DATE));
        }
        todayDate.set(Calendar.HOUR, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);

        // schedulerDate is the entry's own date, or today when there is none. It is the lower
        // bound, and it is used only when a date is set.
        Calendar schedulerDate = Calendar.getInstance();
        if (date != null) {
            schedulerDate.set(Calendar.YEAR, date.get(Calendar.YEAR));
            schedulerDate.set(Calendar.MONTH, date.get(Calendar.MONTH));
            schedulerDate.set(Calendar.DATE, date.get(Calendar.DATE));
        }
        schedulerDate.set(Calendar.HOUR, 0);
        schedulerDate.set(Calendar.MINUTE, 0);
        schedulerDate.set(Calendar.SECOND, 0);
        schedulerDate.set(Calendar.MILLISECOND, 0);

        // With a date set, the month must lie between the entry's date and today, bounds included.
        // Without a date, the month only has to be no later than today. For example, a date of 15
        // March 2023 checked against March 2023 passes, while February 2023 is before it and gives
        // 0.
        if (date != null ? !(currentDate.before(schedulerDate)
                || currentDate.after(todayDate)) : !currentDate.after(todayDate)) {
            // dayOfWeek uses Calendar.DAY_OF_WEEK values. For example, a 31-day month that starts
            // on a Sunday, with dayOfWeek set to Calendar.SUNDAY, counts 5.
            if (dayOfWeek > -1) {
                ret = 0;
                int numDaysInMonth = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int i = 1; i <= numDaysInMonth; i++) {
                    Calendar tempDate = Calendar.getInstance();
                    tempDate.set(Calendar.YEAR, year);
                    tempDate.set(Calendar.MONTH, month);
                    tempDate.set(Calendar.DATE, i);
                    if (dayOfWeek == tempDate.get(Calendar.DAY_OF_WEEK)) {
                        ret = ret + 1;
                    }
                }
            } else if (date != null) {
                // A one-off entry counts once, and only in its own year and month.
                if (date.get(Calendar.YEAR) == year && date.get(Calendar.MONTH) == month) {
                    ret = 1;
                }
            }
        }

        return ret;
    }
}
