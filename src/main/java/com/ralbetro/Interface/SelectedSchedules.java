/*
 * Callback that gets a sale date together with the list of ScheduleOverride entries chosen.
 */
package com.ralbetro.Interface;

import com.ralbetro.Objects.ScheduleOverride;

import java.util.ArrayList;
import java.util.Date;

public interface SelectedSchedules {
    void getSchedulesSelecteds(Date saleDate, ArrayList<ScheduleOverride> schedules);
}
