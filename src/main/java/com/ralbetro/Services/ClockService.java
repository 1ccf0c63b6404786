/*
 * Keeps an app-wide clock that starts from the server's time and advances by one second per timer
 * tick, plus static helpers that format, parse and compare dates through shared SimpleDateFormat
 * instances. onCreate waits on an HttpConnection task for the server's time text, parses it with
 * dateFormat into clock, then calls startClock to schedule the tick. starting is true while that
 * runs and false once it succeeds or fails. getClock, getClockCalendar, getDateIncrementDays,
 * getFormattedDateIncrementDays and getFormattedClock read clock, so they depend on a successful
 * onCreate; the other helpers use only their arguments.
 */
package com.ralbetro.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.R;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockService extends Service {

    /**
     * The server time text must match dateFormat (day/month/year with 24-hour time), and
     * getDateFormattedByString and insertTime parse with the same pattern.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static SimpleDateFormat dateFormatDate = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat dateFormatDrawDate = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateFormatCompletDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat dateFormatWeekDay = new SimpleDateFormat("EEE");
    /**
     * Owned by this service instance and cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * The tick replaces this reference instead of changing the object, and volatile makes each new
     * instance visible to readers on other threads.
     */
    public static volatile Calendar clock;
    /**
     * Set true at the start of onCreate and cleared either after the tick is scheduled or when the
     * fetch or parse fails.
     */
    public static boolean starting;

    @Override
    public void onCreate() {
        super.onCreate();
        starting = true;
        HttpConnection http_connection = new HttpConnection();
        // The URL is the host_api string resource with "time" appended. The get() call below waits
        // for the task's result, so onCreate does not return until the response arrives.
        http_connection.execute(this.getApplicationContext().getString(R.string.host_api) + "time", "GET");
        try {
            String response = http_connection.get();
            // On a null response clock is left as it was and no tick is scheduled.
            if(response != null) {
                JSONObject jsonResp = new JSONObject(response);
                // The parsed time goes into a fresh Calendar and is published only when complete,
                // so readers never see a partly set clock.
                Calendar tempClock = Calendar.getInstance();
                tempClock.setTime(dateFormat.parse(jsonResp.getString("time")));
                clock = tempClock;
                startClock();
            } else {
                starting = false;
            }
        } catch (ExecutionException | InterruptedException | JSONException | ParseException e) {
            e.printStackTrace();
            starting = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Returns a Date snapshot of the current clock. It throws NullPointerException while clock is
     * still null.
     */
    public static Date getClock(){
        return clock.getTime();
    }

    /**
     * Works on a clone so the shared clock is not moved. For example, val -1 gives the same time
     * of day one calendar day back.
     */
    public static Date getDateIncrementDays(int val){
        Calendar tempClock = (Calendar) clock.clone();
        tempClock.add(Calendar.DAY_OF_MONTH,val);
        return tempClock.getTime();
    }

    /**
     * Returns the live instance, not a copy. Because each tick installs a new Calendar, a caller's
     * reference stops advancing after the next second.
     */
    public static Calendar getClockCalendar(){
        return clock;
    }

    /**
     * The label is "Hoje" for 0, "Amanha" for 1 and "Ontem" for -1. Any other offset uses the
     * first three letters of the default-locale weekday abbreviation in upper case. The dd/MM/yyyy
     * date always follows. substring(0,3) throws if the locale's abbreviation is shorter than
     * three characters.
     */
    public static String getFormattedDateIncrementDays(int val){
        Calendar tempClock = (Calendar) clock.clone();
        tempClock.add(Calendar.DAY_OF_MONTH,val);
        String data = "";
        if(val == 0){
            data += "Hoje: ";
        } else if(val == 1){
            data += "Amanha: ";
        } else if(val == -1){
            data += "Ontem: ";
        } else {
            data += dateFormatWeekDay.format(tempClock.getTime()).toUpperCase().substring(0,3) + ": ";
        }
        data += dateFormatDate.format(tempClock.getTime());
        return data;
    }

    /**
     * Returns null instead of throwing when the text does not match dd/MM/yyyy HH:mm:ss.
     */
    public static Date getDateFormattedByString(String date){
        try {
            return dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds "dd/MM/yyyy HH:mm:ss" from the date part of date and the time part of time, then
     * parses it back. It returns null if that parse fails.
     */
    public static Date insertTime(Date date, Time time){
        String newDate = getFormattedDate(date);
        newDate += " ";
        newDate += getFormattedTime(time);
        return getDateFormattedByString(newDate);
    }

    public static String getFormattedDate(Date date){
        return dateFormatDate.format(date);
    }

    /**
     * Drops the last six characters and turns the 'T' separator into a space, so the rest must be
     * yyyy-MM-dd HH:mm:ss. Input shorter than six characters throws. When addTreeHours is true,
     * three hours are added to the parsed instant.
     */
    public static Date getDateByJsonFormat(String date, boolean addTreeHours){
        String newFormattedDate = date.substring(0,date.length() - 6);
        newFormattedDate = newFormattedDate.replace('T',' ');
        Date normalDate = null;
        try {
            normalDate =  dateFormatCompletDate.parse(newFormattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        if(addTreeHours){
            Calendar data = Calendar.getInstance();
            data.setTime(normalDate);
            data.add(Calendar.HOUR_OF_DAY,3);
            normalDate = data.getTime();

        }
        return normalDate;
    }

    /**
     * The format is chosen by whether the text contains '-': yyyy-MM-dd if so, otherwise
     * dd/MM/yyyy. Returns null when the chosen format does not match.
     */
    public static Date getFormattedDrawDate(String date){
        try {
            if(date.contains("-")){
                return dateFormatDrawDate.parse(date);
            } else {
                return dateFormatDate.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The round trip through HH:mm:ss discards the date, so the resulting Time holds only the time
     * of day, counted from the epoch day in the default time zone.
     */
    public static Time getTimeFromDate(Date date){
        String timeString = dateFormatTime.format(date);
        try {
            Date parsedTimeDate = dateFormatTime.parse(timeString);
            Time time = new Time(parsedTimeDate.getTime());
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static Time getTimeFromString(String date){
        try {
            Date parsedTimeDate = dateFormatTime.parse(date);
            Time time = new Time(parsedTimeDate.getTime());
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFormattedDrawDate(Date date){
        return dateFormatDrawDate.format(date);
    }

    public static String getFormattedTime(Time time){
        return dateFormatTime.format(time);
    }

    public static String getFormattedClock(){
        return dateFormat.format(clock.getTime());
    }

    public static String getFormattedDateAndTime(Date date){
        return dateFormat.format(date);
    }


    /**
     * Returns the same calendar day in the default time zone, set to 00:00:00.000 when first is
     * true and to 23:59:59.999 otherwise.
     */
    public static Date getDateChangeTime(Date date, boolean first){
        Calendar tempDayWinner = Calendar.getInstance();
        tempDayWinner.setTime(date);
        if(first){
            tempDayWinner.set(Calendar.HOUR_OF_DAY, 0);
            tempDayWinner.set(Calendar.MINUTE, 0);
            tempDayWinner.set(Calendar.SECOND, 0);
            tempDayWinner.set(Calendar.MILLISECOND, 0);
        } else {
            tempDayWinner.set(Calendar.HOUR_OF_DAY, 23);
            tempDayWinner.set(Calendar.MINUTE, 59);
            tempDayWinner.set(Calendar.SECOND, 59);
            tempDayWinner.set(Calendar.MILLISECOND, 999);
        }
        return tempDayWinner.getTime();
    }

    /**
     * Maps the 0–6 result of getIntDayOfWeek to Portuguese day names, with 0 as Sunday. "Erro" is
     * kept only for a value outside that range.
     */
    public static String getStringDayOfWeek(Date date){
        String dateStringDay = "Erro";
        switch(ClockService.getIntDayOfWeek(date)){
            case 6:
                dateStringDay = "Sábado";
                break;
            case 0:
                dateStringDay = "Domingo";
                break;
            case 1:
                dateStringDay = "Segunda-feira";
                break;
            case 2:
                dateStringDay = "Terça-feira";
                break;
            case 3:
                dateStringDay = "Quarta-feira";
                break;
            case 4:
                dateStringDay = "Quinta-feira";
                break;
            case 5:
                dateStringDay = "Sexta-feira";
                break;
        }
        return dateStringDay;
    }

    /**
     * Reads day, month and year back out of the dd/MM/yyyy text, then applies a day-of-week
     * congruence that yields 0 for Sunday. January and February are treated as months 11 and 12 of
     * the previous year. For January, a is 1, y is year minus 1 and m is 11; for March, a is 0 and
     * m is 1.
     */
    public static int getIntDayOfWeek(Date date){
        int day = Integer.parseInt(ClockService.getFormattedDate(date).substring(0,2));
        int month = Integer.parseInt(ClockService.getFormattedDate(date).substring(3,5));
        int year = Integer.parseInt(ClockService.getFormattedDate(date).substring(6));

        int a = (14 - month) / 12;
        int y = year - a;
        int m = month + 12 * a - 2;

        int dayNumber = (day + y + (y / 4) - (y / 100) + (y / 400) + ((31 * m) / 12)) % 7;
        return dayNumber;
    }

    public static int getDifferenceInDays(Date firstDate, Date secondDate){
        Date firstDateFormated = getDateChangeTime(firstDate,true);
        Date secondDateFormated = getDateChangeTime(secondDate,true);
        // Both ends are moved to midnight first so the result counts calendar days; the division
        // is rounded to the nearest whole day so days of 23 or 25 hours still count as one.
        return (int) Math.round((secondDateFormated.getTime() - firstDateFormated.getTime()) / (1000.0 * 60 * 60 * 24));
    }

    /**
     * Positive when secondDate is later, negative when it is earlier.
     */
    public static long getDifferenceInMilliSeconds(Date firstDate, Date secondDate){
        return secondDate.getTime() - firstDate.getTime();
    }

    /**
     * Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
     */
    public static long getDifferenceInSeconds(Date firstDate, Date secondDate){
        return (secondDate.getTime() - firstDate.getTime()) / 1000;
    }

    /**
     * Called only after clock has been set in onCreate, because the first tick clones it.
     */
    private void startClock(){
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // Moves the shared calendar forward one second per tick on a copy and then
                // publishes it, so getClock follows the server time fetched at start rather than
                // the device clock.
                Calendar sum = (Calendar) clock.clone();
                sum.add(Calendar.SECOND,1);
                clock = sum;
            }
        };
            // With a zero delay, the first tick runs right away, so clock is one second past the
            // fetched time almost at once. Later ticks are scheduled at a fixed rate from the
            // start.
            timer.scheduleAtFixedRate(doAsynchronousTask, 0, 1000);

        starting = false;
    }

    /**
     * A new non-lenient parser is made on each call, so out-of-range fields such as day 32 or
     * month 13 return false instead of rolling over.
     */
    public static boolean isDateValid(String date){
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            df.setLenient(false);
            df.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the ticks. clock keeps its last value but no longer advances.
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
