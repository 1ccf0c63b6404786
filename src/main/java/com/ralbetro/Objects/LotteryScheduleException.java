/*
 * Stores date-specific changes to a lottery schedule in a Sugar ORM table and applies them to a
 * ScheduleOverride. createOrUpdateByJson fills a caller-supplied instance from a server record but
 * does not save it, so the caller must persist it. checkExceptionForLotterySchedule loads the rows
 * for one schedule and draw date and copies each field the record actually set onto the override.
 * checkAndDeleteExpiredLotteryScheduleExceptions removes rows whose day difference from
 * ClockService.getClock() exceeds Utils.MAX_DAYS_BEFORE.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class LotteryScheduleException {

    private Long id;
    /**
     * A position of -1 means the record set no position.
     */
    private int idLotteryScheduleException, idLotterySchedule, position;
    private String date, timeLimit;
    /**
     * useEnable tells whether enable was set at all, because a false enable on its own cannot show
     * that.
     */
    private boolean enable, useEnable;

    public int getIdLotteryScheduleException() {
        return idLotteryScheduleException;
    }

    public void setIdLotteryScheduleException(int idLotteryException) {
        this.idLotteryScheduleException = idLotteryException;
    }

    public int getIdLotterySchedule() {
        return idLotterySchedule;
    }

    public void setIdLotterySchedule(int idLotteryDate) {
        this.idLotterySchedule = idLotteryDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isUseEnable() {
        return useEnable;
    }

    public void setUseEnable(boolean useEnable) {
        this.useEnable = useEnable;
    }

    /**
     * Scans every row and returns the first with this server id, or null when there is none.
     */
    public static LotteryScheduleException findByIdLotteryScheduleException(int idLotteryScheduleException){

        List<LotteryScheduleException> list = SugarRecord.listAll(LotteryScheduleException.class);

        for (LotteryScheduleException item: list) {
            if(item.getIdLotteryScheduleException() == idLotteryScheduleException){
                return item;
            }
        }
        return null;
    }

    /**
     * id, lottery_schedule_id and date are required and throw JSONException when missing; enabled,
     * position and time_limit may be absent or null. Fields are overwritten on the passed
     * instance, but a null time_limit leaves any earlier timeLimit in place, and a null enabled
     * leaves enable unchanged with useEnable false. Always returns true when no exception is
     * thrown.
     */
    public static boolean createOrUpdateByJson(LotteryScheduleException updatedLotteryScheduleException ,JSONObject jsonObject) throws JSONException {

        Log.e("LSE", jsonObject.toString());

        Log.e("setIdLotteryException",""+jsonObject.getInt("id"));
        updatedLotteryScheduleException.setIdLotteryScheduleException(jsonObject.getInt("id"));

        Log.e("setIdLotterySchedule",""+jsonObject.getInt("lottery_schedule_id"));
        updatedLotteryScheduleException.setIdLotterySchedule(jsonObject.getInt("lottery_schedule_id"));

        if(jsonObject.isNull("enabled")){
            Log.e("setEnable","No set enabled");
            updatedLotteryScheduleException.setUseEnable(false);
        }else {
            Log.e("setEnable",""+jsonObject.getBoolean("enabled"));
            updatedLotteryScheduleException.setEnable(jsonObject.getBoolean("enabled"));
            updatedLotteryScheduleException.setUseEnable(true);
        }

        if(jsonObject.isNull("position")){
            Log.e("setPosition","No set Position");
            updatedLotteryScheduleException.setPosition(-1);
        }else {
            Log.e("setPosition",""+jsonObject.getInt("position"));
            updatedLotteryScheduleException.setPosition(jsonObject.getInt("position"));
        }

        if(jsonObject.isNull("time_limit")){
            Log.e("setTimeLimit","No set TimeLimit");
        }else {
            Log.e("setTimeLimit",jsonObject.getString("time_limit"));
            // Appends seconds, so a limit of 18:30 is stored as 18:30:00.
            updatedLotteryScheduleException.setTimeLimit(jsonObject.getString("time_limit").concat(":00"));
        }

        Log.e("setDate",jsonObject.getString("date"));
        updatedLotteryScheduleException.setDate(jsonObject.getString("date"));

        return true;
    }

    public static void checkExceptionForLotterySchedule(ScheduleOverride scheduleOverride,String gameDate, int numberGIGForCircle){
        Log.e("TESTE ---", scheduleOverride.getIdLotteryScheduleFather()+" - "+gameDate);
        int idLS = scheduleOverride.getIdLotteryScheduleFather();
        // The schedule id is concatenated into the SQL and the date is bound as a parameter, so
        // gameDate must use the same text format as the stored date to match.
        List<LotteryScheduleException> newList = SugarRecord.findWithQuery(LotteryScheduleException.class, "SELECT * FROM LOTTERY_SCHEDULE_EXCEPTION WHERE ID_LOTTERY_SCHEDULE = "+idLS+" AND DATE = ?", gameDate);

        // Rows are applied in query order, so when several rows set the same field, the last one
        // wins. Each setter receives numberGIGForCircle unchanged.
        for (LotteryScheduleException lse: newList) {
            // A null timeLimit means the record gave no limit, so the override's time limit is
            // left as it was.
            if (lse.getTimeLimit() != null){
                Log.e("Time Limit Change",lse.getTimeLimit());
                scheduleOverride.setTimeLimit(lse.getTimeLimit(), numberGIGForCircle);
            }
            if(lse.isUseEnable()){
                Log.e("Enable",""+lse.isEnable());
                scheduleOverride.setEnabled(lse.isEnable(), numberGIGForCircle);
            }
            if(lse.getPosition() != -1){
                Log.e("Position",""+lse.getPosition());
                scheduleOverride.setPosition(lse.getPosition(), numberGIGForCircle);
            }
        }
    }

    public static void checkAndDeleteExpiredLotteryScheduleExceptions() {
        // List all LotteryScheduleException records
        List<LotteryScheduleException> allLotteryScheduleExceptions = SugarRecord.listAll(LotteryScheduleException.class);

        // Get current date
        Date currentDate = ClockService.getClock();

        // Iterate through each record
        for (LotteryScheduleException lotteryScheduleException : allLotteryScheduleExceptions) {
            // Get the date from the record
            Date date = ClockService.getFormattedDrawDate(lotteryScheduleException.getDate());

            // Calculate the difference in days between the record's date and the current date
            long diffInDays = ClockService.getDifferenceInDays(date, currentDate);
            // If the difference exceeds Utils.MAX_DAYS_BEFORE, delete the record
            if (diffInDays > Utils.MAX_DAYS_BEFORE) {
                Log.e("Remove", ""+lotteryScheduleException.getIdLotteryScheduleException());
                // Each record is deleted from the table while the loop keeps walking the list that
                // was loaded at the start.
                SugarRecord.delete(lotteryScheduleException);
            }
        }
    }

}
