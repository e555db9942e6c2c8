/*
 * Backs a twelve-group expandable list, one group per month of a chosen year, where each child is
 * a Calendar day on which a schedule applies. The constructor builds every list up front: dated
 * schedulers add their date to its month, and weekly ones add each matching weekday in the months
 * allowed so far. Groups display the long month name with a count, and children display the
 * formatted date, both in the shared typeface and text color.
 */
package com.elnefen;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.library.generic.GenericUtils;
import com.elnefen.lite.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SchedulerExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Holds 0 through 11 in order, so a group position equals its zero-based Calendar month.
     */
    private ArrayList<Integer> months;
    /**
     * Runs in parallel with months: entry m lists the dates shown under month m, ordered by the
     * schedulers list rather than by date.
     */
    private ArrayList<ArrayList<Calendar>> datesInMonths;
    private Context context;
    private ElneFenApplication elneFenApplication;

    public SchedulerExpandableListAdapter(Context context,
                                          ElneFenApplication elneFenApplication,
                                          ArrayList<Scheduler> schedulers,
                                          int year) {
        this.context = context;
        this.elneFenApplication = elneFenApplication;

        generateChildrens(schedulers, year);
    }

    /**
     * Rebuilds both lists from scratch. Schedulers whose date is in another year are skipped.
     * Those with no date and dayOfWeek of -1 or less add nothing.
     */
    private void generateChildrens(ArrayList<Scheduler> schedulers, int year) {
        months = new ArrayList<Integer>();
        datesInMonths = new ArrayList<ArrayList<Calendar>>();
        for (int i = 0; i < 12; i++) {
            months.add(i);
            datesInMonths.add(new ArrayList<java.util.Calendar>());
        }

        Scheduler scheduler;
        for (int i = 0; i < schedulers.size(); i++) {
            scheduler = schedulers.get(i);
            if (scheduler.date != null) {
                if (scheduler.date.get(Calendar.YEAR) == year) {
                    // Adds the scheduler's own Calendar object to the list, so the row displays
                    // whatever that object holds when it is drawn.
                    datesInMonths.get(months.indexOf(scheduler.date.get(Calendar.MONTH))).add(scheduler.date);
                }
            } else if (scheduler.dayOfWeek > -1) {
                // Now, with its time fields zeroed, used as the cut-off for which months get
                // expanded.
                Calendar dateDate = Calendar.getInstance();
                dateDate.set(Calendar.HOUR, 0);
                dateDate.set(Calendar.MINUTE, 0);
                dateDate.set(Calendar.SECOND, 0);
                dateDate.set(Calendar.MILLISECOND, 0);
                for (int month = 0; month < 12; month++) {
                    Calendar currentDate = Calendar.getInstance();
                    currentDate.set(Calendar.YEAR, year);
                    currentDate.set(Calendar.MONTH, month);
                    currentDate.set(Calendar.DATE, 1);
                    currentDate.set(Calendar.HOUR, 0);
                    currentDate.set(Calendar.MINUTE, 0);
                    currentDate.set(Calendar.SECOND, 0);
                    currentDate.set(Calendar.MILLISECOND, 0);

                    // currentDate is the 1st of the month, so in the current year every month
                    // up to and including this one is expanded. All of a past year is expanded,
                    // and none of a future year. The current month gets all its matching days,
                    // including days still ahead.
                    if (!currentDate.after(dateDate)) {
                        int numDaysInMonth = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                        for (int j = 1; j <= numDaysInMonth; j++) {
                            // A fresh Calendar for each matching day, since the list keeps every
                            // instance it is given.
                            Calendar tempDate = Calendar.getInstance();
                            tempDate.set(Calendar.YEAR, year);
                            tempDate.set(Calendar.MONTH, month);
                            tempDate.set(Calendar.DATE, j);
                            if (scheduler.dayOfWeek == tempDate.get(Calendar.DAY_OF_WEEK)) {
                                //days for scheduler
                                datesInMonths.get(months.indexOf(month)).add(tempDate);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public Object getChild(int idGroup, int idChild) {
        // Group and child positions index straight into datesInMonths, so they must be in range
        // for the lists built in generateChildrens.
        return datesInMonths.get(idGroup).get(idChild);
    }

    public long getChildId(int idGroup, int idChild) {
        // Ids are positions, which stay valid because the lists never change after the
        // constructor.
        return idChild;
    }

    public View getChildView(int idGroup, int idChild, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        Calendar date = (Calendar) getChild(idGroup, idChild);
        View v = convertView;
        // A recycled row is reused as is, and only its text, color and typeface are reset, so the
        // child layout must contain textViewName.
        if (v == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.listitem_scheduler, null);
        }

        TextView textView = (TextView) v.findViewById(R.id.textViewName);
        textView.setTextColor(elneFenApplication.textColorNormal);
        textView.setText(GenericUtils.calendarToString(date));
        textView.setTypeface(Constants.typeface);

        return v;
    }

    public int getChildrenCount(int idGroup) {
        return datesInMonths.get(idGroup).size();
    }

    public Integer getGroup(int idGroup) {
        return months.get(idGroup);
    }

    public int getGroupCount() {
        return months.size();
    }

    public long getGroupId(int idGroup) {
        return idGroup;
    }

    public View getGroupView(int idGroup, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // getMonthString takes the same zero-based month constants as Calendar, so group 0 is
        // January.
        CharSequence month = DateUtils.getMonthString(getGroup(idGroup), DateUtils.LENGTH_LONG);

        View v = convertView;
        if (v == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows use the closet category layout, which must also contain textViewName.
            v = mInflater.inflate(R.layout.listitem_closetelementcategory, null);
        }

        TextView textView = (TextView) v.findViewById(R.id.textViewName);
        textView.setTextColor(elneFenApplication.textColorNormal);
        // The count in brackets is the number of dates listed under that month, for example "March
        // (4)".
        textView.setText(month + " (" + getChildrenCount(idGroup) + ")");
        textView.setTypeface(Constants.typeface);

        return v;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int idGroup, int idChild) {
        return true;
    }
}
