package com.wellavel.fixx.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * A mutable point in time moved by whole calendar days. addDays and subtractDays change this
 * object in place (callers such as IssuesAction and DashboardAction call them as statements and
 * then read getDate()); they also return this object so calls can be chained.
 */
public class Day {

    private final Calendar calendar = Calendar.getInstance();

    /** The current moment. */
    public Day() {
    }

    /**
     * @param date the moment to start from; it is copied, so later changes to this Day do not
     *             touch it
     */
    public Day(Date date) {
        calendar.setTime(date);
    }

    /**
     * Moves this day forward by a number of calendar days (backward when negative), keeping the
     * time of day.
     */
    public Day addDays(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    /**
     * Moves this day backward by a number of calendar days, keeping the time of day.
     */
    public Day subtractDays(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return this;
    }

    /**
     * @return a new Date for the current value
     */
    public Date getDate() {
        return calendar.getTime();
    }

    @Override
    public String toString() {
        return String.valueOf(getDate());
    }
}
