/*
 * Callback that gets a sale date, a list of ScheduleOverride entries and a saleFutures flag in one
 * call.
 */
package com.ralbetro.Interface;

import com.ralbetro.Objects.ScheduleOverride;

import java.util.ArrayList;
import java.util.Date;

public interface SelectedSchedulesRepit {

    void getSchedulesSelectedsR(Date saleDate,
                                ArrayList<ScheduleOverride> list,
                                boolean saleFutures);


}
