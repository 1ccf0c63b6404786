/*
 * Holds one lottery draw schedule as a Sugar ORM table row, with per-day settings (time limit,
 * enabled flag, position) packed into comma-separated strings indexed by day numbers 0 to 6.
 * createOrUpdateSchedulesByJson fills an instance from a server JSON object; after that, the
 * indexed getters and single-day setters read and rewrite those strings. Most static lookups load
 * rows through listAll, which drops rows whose kept flag is false; existScheduleType instead runs
 * its own SQL. The availability checks call LotteryScheduleException for each schedule before
 * reading that day's values, then compare the day's time limit with the given date through
 * ClockService. getAllSchedulesAvailable returns its matches sorted by that day's position through
 * addSchedulesOrdered.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sugar ORM maps this class to a table whose rows are loaded by listAll and by the raw query in
 * existScheduleType, which names the table SCHEDULE_OVERRIDE.
 */
@Table
public class ScheduleOverride {

    private Long id; //Não é editavel, o id é gerenciado pelo próprio aplicativo

    /**
     * Display name taken from the JSON name field; getScheduleByIdLotteryScheduleFather returns it
     * for the first kept row with a matching father id.
     */
    private String labelName;
    private int idLotterySchedule;
    /**
     * Id of the nested lottery_schedule object; several lookups search by it and return the first
     * kept match.
     */
    private int idLotteryScheduleFather;
    /**
     * Group id taken from lottery_schedule.lottery; a value of 0 is the only case in which the
     * JSON max_placing is read.
     */
    private int idLotteryGroup;
    private int idLottery;

    /**
     * Only rows with kept true are returned by listAll, and so by every lookup built on it.
     */
    private boolean kept;
    /**
     * One entry per day, joined with comma and space, each in HH:mm:ss form once filled from JSON,
     * e.g. "18:30:00, 19:00:00"; the day number passed to the getters indexes into it.
     */
    private String timeLimit;
    /**
     * Compared with the onlyInstant and isInstant flags, so each query returns either instant or
     * non-instant schedules, never a mix.
     */
    private boolean instant;
    /**
     * 0 means unset and reads as 5; createOrUpdateSchedulesByJson stores -1 for group ids other
     * than 0, and the getter returns that -1 as is.
     */
    private int maxPlacing;

    /**
     * Per-day booleans in the same comma-joined layout as timeLimit, e.g. "true, false, true".
     */
    private String enabled;
    /**
     * Per-day integer sort keys in the same layout; addSchedulesOrdered reads the entry for the
     * requested day.
     */
    private String position;

    public int getIdLottery() {
        return idLottery;
    }

    public void setIdLottery(int idLottery) {
        this.idLottery = idLottery;
    }

    public int getIdLotterySchedule() {
        return idLotterySchedule;
    }

    public void setIdLotterySchedule(int idLotterySchedule) {
        this.idLotterySchedule = idLotterySchedule;
    }

    public int getIdLotteryScheduleFather() {
        return idLotteryScheduleFather;
    }

    public void setIdLotteryScheduleFather(int idLotteryScheduleFather) {
        this.idLotteryScheduleFather = idLotteryScheduleFather;
    }

    public int getIdLotteryGroup() {
        return idLotteryGroup;
    }

    public void setIdLotteryGroup(int idLotteryGroup) {
        this.idLotteryGroup = idLotteryGroup;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public boolean isKept() {
        return kept;
    }

    public void setKept(boolean kept) {
        this.kept = kept;
    }

    /**
     * Splits the stored string and parses the day's entry with HH:mm:ss; returns null for a day
     * outside 0 to 6 or for an entry that fails to parse.
     */
    public Time getTimeLimit(int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) {
            return null;
        }
        String[] str = this.timeLimit.split(", ");

        SimpleDateFormat tformat = new SimpleDateFormat("HH:mm:ss");
        try {
            return ClockService.getTimeFromDate(tformat.parse(str[dayOfWeek]));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * ArrayList.toString yields "[a, b, c]"; stripping the brackets leaves "a, b, c", the form
     * every getter splits on ", ". setEnabled and setPosition store their lists the same way.
     */
    public void setTimeLimit(ArrayList<String> timeLimit) {
        this.timeLimit = timeLimit.toString().replace("[", "").replace("]", "");
    }

    /**
     * Rewrites one day by splitting the current string, replacing entry dayOfWeek and rejoining
     * through the list setter. The field must already hold an entry at that index, so the list
     * form has to be set first; out-of-range days are ignored.
     */
    public void setTimeLimit(String timeLimit, int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) return;
        String[] timesAux = this.timeLimit.split(", ");
        timesAux[dayOfWeek] = timeLimit;
        ArrayList<String> timesAuxList = new ArrayList<>();
        for (String value : timesAux) {
            timesAuxList.add(value);
        }

        setTimeLimit(timesAuxList);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a malformed entry
     * reads as disabled; out-of-range days also read as false.
     */
    public boolean getEnabled(int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) {
            return false;
        }
        String[] str = this.enabled.split(", ");
        return Boolean.parseBoolean(str[dayOfWeek]);
    }

    public void setEnabled(ArrayList<Boolean> enabled) {
        this.enabled = enabled.toString().replace("[", "").replace("]", "");
    }

    /**
     * Same split-replace-rejoin as the single-day time setter; each entry is reparsed to Boolean
     * before rejoining, so any entry other than "true" is rewritten as false.
     */
    public void setEnabled(Boolean enabled, int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) return;

        String[] enabldedAux = this.enabled.split(", ");
        enabldedAux[dayOfWeek] = enabled.toString();

        ArrayList<Boolean> enabldedAuxList = new ArrayList<>();
        for (String value : enabldedAux) {
            enabldedAuxList.add(Boolean.parseBoolean(value));
        }

        setEnabled(enabldedAuxList);
    }

    /**
     * Returns -1 for a day outside 0 to 6; an entry that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    public int getPosition(int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) {
            return -1;
        }
        String[] str = this.position.split(", ");
        return Integer.parseInt(str[dayOfWeek]);
    }

    public void setPosition(ArrayList<Integer> position) {
        this.position = position.toString().replace("[", "").replace("]", "");
    }

    /**
     * Same split-replace-rejoin pattern; every entry is reparsed with parseInt, so a single
     * non-numeric entry makes the whole update throw.
     */
    public void setPosition(int position, int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) return;

        String[] positionAux = this.position.split(", ");
        positionAux[dayOfWeek] = String.valueOf(position);

        ArrayList<Integer> positionAuxList = new ArrayList<>();
        for (String value : positionAux) {
            positionAuxList.add(Integer.parseInt(value));
        }

        setPosition(positionAuxList);
    }

    public boolean isInstant() {
        return instant;
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }

    public int getMaxPlacing() {
        if (this.maxPlacing == 0)
            return 5; // 5 é o valor padrão se não vier nenhum valor do servidor

        return maxPlacing;
    }

    public void setMaxPlacing(int maxPlacing) {
        this.maxPlacing = maxPlacing;
    }


    /**
     * Copies the server JSON into the given instance without saving it, and returns true. A
     * missing key throws JSONException from the get calls and leaves the instance partly filled.
     * Each value is logged before it is set.
     */
    public static boolean createOrUpdateSchedulesByJson(ScheduleOverride lotteryScheduleAux, final JSONObject jlotteryGroupAux) throws JSONException {
        Utils.showLongLog(jlotteryGroupAux.toString());
        Log.e("IdLotterySchedule", "" + jlotteryGroupAux.getInt("id"));
        lotteryScheduleAux.setIdLotterySchedule(jlotteryGroupAux.getInt("id"));
        Log.e("LabelName", jlotteryGroupAux.getString("name"));
        lotteryScheduleAux.setLabelName(jlotteryGroupAux.getString("name"));
        Log.e("Kept", "" + jlotteryGroupAux.getBoolean("kept"));
        lotteryScheduleAux.setKept(jlotteryGroupAux.getBoolean("kept"));
        Log.e("IdLotteryScheduleFather", "" + jlotteryGroupAux.getJSONObject("lottery_schedule").getInt("id"));
        lotteryScheduleAux.setIdLotteryScheduleFather(jlotteryGroupAux.getJSONObject("lottery_schedule").getInt("id"));
        Log.e("IdLottery", "" + jlotteryGroupAux.getJSONObject("lottery_schedule").getInt("lottery_id"));
        lotteryScheduleAux.setIdLottery(jlotteryGroupAux.getJSONObject("lottery_schedule").getInt("lottery_id"));
        Log.e("IdLotteryGroup", "" + jlotteryGroupAux.getJSONObject("lottery_schedule").getJSONObject("lottery").getInt("lottery_group_id"));
        lotteryScheduleAux.setIdLotteryGroup(jlotteryGroupAux.getJSONObject("lottery_schedule").getJSONObject("lottery").getInt("lottery_group_id"));
        Log.e("Instant", "" + jlotteryGroupAux.getJSONObject("lottery_schedule").getBoolean("instant"));
        lotteryScheduleAux.setInstant(jlotteryGroupAux.getJSONObject("lottery_schedule").getBoolean("instant"));

        // Settings entries are taken in array order, so entry i becomes day index i for the time
        // limit, enabled and position strings alike.
        JSONArray lotteryScheduleSettings = jlotteryGroupAux.getJSONArray("lottery_schedule_settings");
        String zero = "";

        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<Boolean> enabledList = new ArrayList<>();
        ArrayList<String> limitesHorarios = new ArrayList<>(7);
        for (int i = 0; i < lotteryScheduleSettings.length(); i++) {
            Log.e("Position   " + i, "" + lotteryScheduleSettings.getJSONObject(i).getInt("position"));
            Log.e("Enabled    " + i, "" + lotteryScheduleSettings.getJSONObject(i).getBoolean("enabled"));
            Log.e("Time_limit " + i, lotteryScheduleSettings.getJSONObject(i).getString("time_limit"));
            // Times of five characters or fewer get seconds appended so getTimeLimit can parse
            // them with HH:mm:ss: "18:30" becomes "18:30:00", while "18:30:00" is kept as is.
            if (lotteryScheduleSettings.getJSONObject(i).getString("time_limit").length() <= 5)
                zero = ":00";
            else {
                zero = "";
            }

            positions.add(lotteryScheduleSettings.getJSONObject(i).getInt("position"));
            enabledList.add(lotteryScheduleSettings.getJSONObject(i).getBoolean("enabled"));
            limitesHorarios.add(lotteryScheduleSettings.getJSONObject(i).getString("time_limit").concat(zero));

        }
        // The three lists have the same length, so a given day index addresses matching entries in
        // each stored string.
        lotteryScheduleAux.setTimeLimit(limitesHorarios);
        lotteryScheduleAux.setEnabled(enabledList);
        lotteryScheduleAux.setPosition(positions);

        // Only group 0 reads max_placing; a JSON null there stores 5, the same value getMaxPlacing
        // gives for an unset 0.
        if (lotteryScheduleAux.getIdLotteryGroup() == 0) {
            if (jlotteryGroupAux.isNull("max_placing")) {
                lotteryScheduleAux.setMaxPlacing(5);
            } else {
                lotteryScheduleAux.setMaxPlacing(jlotteryGroupAux.getInt("max_placing"));
            }
        } else
            lotteryScheduleAux.setMaxPlacing(-1); //Não configurado para outros tipos de grupo de loteria

        Log.e("MaxPlacing", "" + lotteryScheduleAux.getMaxPlacing());

        return true;
    }

    /**
     * Answers whether any schedule of the requested group or groups is enabled on the date's
     * weekday, has a negative difference between its time limit and the date's time, and matches
     * the requested instant flag. It reads rows straight from the table, so the kept filter is not
     * applied here.
     */
    public static boolean existScheduleType(final Date date, int idLotteryGroup, boolean onlyInstant) {

        String query = "SELECT * FROM SCHEDULE_OVERRIDE ";
        if (idLotteryGroup == -1) {/// -1 pega os dois grupos EXT8 e EXT10
            query += "WHERE (ID_LOTTERY_GROUP = " + Utils.GRUPO_DE_LOTERIA_EXT8 + " OR ID_LOTTERY_GROUP = " + Utils.GRUPO_DE_LOTERIA_EXT10 + ")";
        } else {
            query += "WHERE ID_LOTTERY_GROUP = " + idLotteryGroup;
        }
        // With onlyInstant, the SQL keeps only rows whose INSTANT column is true; without it, the
        // SQL leaves instant rows in and the loop below drops them.
        query += (onlyInstant ? " AND INSTANT" : "");/// cria a parte q pega somentes os idLotteryScheduleFather q são instancias.
        List<ScheduleOverride> lotteryGroupList = SugarRecord.findWithQuery(ScheduleOverride.class, query);

        // Day index for the per-day strings; a value outside 0 to 6 makes getEnabled return false,
        // so no schedule can match.
        int day = ClockService.getIntDayOfWeek(date);

        for (ScheduleOverride schedule : lotteryGroupList) {
            // Called for each schedule, with the formatted draw date and the day, before that
            // schedule's day values are read.
            LotteryScheduleException.checkExceptionForLotterySchedule(schedule, ClockService.getFormattedDrawDate(date), day);
            // The group and instant tests repeat the SQL filter; for idLotteryGroup -1, any row
            // returned by the query passes the group test.
            if (((schedule.idLotteryGroup == idLotteryGroup || idLotteryGroup == -1)) && schedule.getEnabled(day) && ClockService.getDifferenceInSeconds(schedule.getTimeLimit(day), ClockService.getTimeFromDate(date)) < 0 && (onlyInstant && schedule.isInstant() || !onlyInstant && !schedule.isInstant())) {
                return true;/// para a função depois q encontra o primeiro schedule q atenda à condicao acima.
            }
        }

        return false;// não encontrou nenhum grupo de loteria de acordo com o idLotteryGroup passado

    }


    public static String getScheduleByIdLotteryScheduleFather(int idLotteryScheduleFather) {
        List<ScheduleOverride> lotteryScheduleList = listAll();
        Log.e("idLotteryScheduleFather", "" + idLotteryScheduleFather);
        for (ScheduleOverride lotteryS : lotteryScheduleList) {
            if (lotteryS.idLotteryScheduleFather == idLotteryScheduleFather) {
                return lotteryS.labelName;
            }
        }
        return "Todos Horários";
    }

    /**
     * Same scan as above, returning the group id, or -1 when no kept row has that father id.
     */
    public static int getLotteryGroupIdByIdLotteryScheduleFather(int idLotteryScheduleFather) {
        List<ScheduleOverride> lotteryScheduleList = listAll();
        Log.e("idLotteryScheduleFather", "" + idLotteryScheduleFather);
        for (ScheduleOverride lotteryS : lotteryScheduleList) {
            if (lotteryS.idLotteryScheduleFather == idLotteryScheduleFather) {
                return lotteryS.idLotteryGroup;
            }
        }
        return -1;
    }

    /**
     * Returns the first kept row with this schedule id, or null.
     */
    public static ScheduleOverride getScheduleByIdLotterySchedule(int idLotterySchedule) {
        List<ScheduleOverride> lotteryScheduleList = listAll();
        Log.e("idLotterySchedule", "" + idLotterySchedule);
        for (ScheduleOverride lotteryS : lotteryScheduleList) {
            if (lotteryS.idLotterySchedule == idLotterySchedule) {
                return lotteryS;
            }
        }
        return null;
    }

    /**
     * Same search as getScheduleByIdLotteryScheduleFather, but returns the row itself instead of
     * its label, or null when none matches.
     */
    public static ScheduleOverride getScheduleByidLotteryScheduleFather(int idLotteryScheduleFather) {
        List<ScheduleOverride> lotteryScheduleList = listAll();
        Log.e("idLotteryScheduleFather", "" + idLotteryScheduleFather);
        for (ScheduleOverride lotteryS : lotteryScheduleList) {
            if (lotteryS.idLotteryScheduleFather == idLotteryScheduleFather) {
                return lotteryS;
            }
        }
        return null;
    }

    /**
     * Insertion step of an ordering by the given day's position: the schedule goes before the
     * first element whose position is strictly greater, so ties keep arrival order. With positions
     * [1, 3], adding 2 inserts at index 1 to give [1, 2, 3]; adding 3 finds no greater value and
     * is appended.
     */
    public static void addSchedulesOrdered(ArrayList<ScheduleOverride> list, ScheduleOverride schedule, int dayOfWeek) {

        if (list.size() == 0) {
            list.add(schedule);
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPosition(dayOfWeek) > schedule.getPosition(dayOfWeek)) {
                    list.add(i, schedule);
                    break;
                }
            }
            // Covers the case where no greater position was found; contains uses equals by id, so
            // a schedule whose id matches one already listed is not appended.
            if (!list.contains(schedule)) {
                list.add(schedule);
            }
        }

    }

    /**
     * Builds the day's schedules from kept rows, sorted by position. When getAllInstant is set,
     * only the time test and the non-instant flag apply, and lotteryGroupId,
     * checkOnlyForFatherLotterySchedule and isInstant are ignored.
     */
    public static ArrayList<ScheduleOverride> getAllSchedulesAvailable(final Date date, int lotteryGroupId, boolean checkOnlyForFatherLotterySchedule, boolean getAllInstant, boolean isInstant) {
        List<ScheduleOverride> lotteryScheduleList = listAll();

        ArrayList<ScheduleOverride> orderedListByPositions = new ArrayList<>();
        int day = ClockService.getIntDayOfWeek(date);

        for (ScheduleOverride schedule : lotteryScheduleList) {
            LotteryScheduleException.checkExceptionForLotterySchedule(schedule, ClockService.getFormattedDrawDate(date), day);
            if (schedule.getEnabled(day)) {
                if (getAllInstant) {
                    // Takes the opposite side of the time comparison (zero or positive) from the
                    // other branch and from existScheduleType.
                    if (ClockService.getDifferenceInSeconds(schedule.getTimeLimit(day), ClockService.getTimeFromDate(date)) >= 0 && !schedule.isInstant()) { ///não é instancia
                        addSchedulesOrdered(orderedListByPositions, schedule, day);
                    }
                } else if ((ClockService.getDifferenceInSeconds(schedule.getTimeLimit(day), ClockService.getTimeFromDate(date)) < 0) && (isInstant && schedule.isInstant() || !isInstant && !schedule.isInstant())) {
                    // lotteryGroupId -1 accepts either of the two groups named in Utils, as
                    // existScheduleType does.
                    if ((lotteryGroupId == -1 && (schedule.idLotteryGroup == Utils.GRUPO_DE_LOTERIA_EXT8 || schedule.idLotteryGroup == Utils.GRUPO_DE_LOTERIA_EXT10)) || lotteryGroupId == schedule.idLotteryGroup) {
                        // With checkOnlyForFatherLotterySchedule set, only schedules whose
                        // idLottery equals Utils.LOTERIA_ID_ORIGINAL_LK are added.
                        if (!checkOnlyForFatherLotterySchedule || checkOnlyForFatherLotterySchedule && schedule.idLottery == Utils.LOTERIA_ID_ORIGINAL_LK) {
                            addSchedulesOrdered(orderedListByPositions, schedule, day);
                        }
                    }
                }
            }


        }


        return orderedListByPositions;
    }

    /**
     * Drops rows whose kept flag is false. They are collected first and removed in a second loop
     * because removing from ret while iterating over it would throw
     * ConcurrentModificationException; remove matches rows by id through equals.
     */
    public static List<ScheduleOverride> listAll() {
        List<ScheduleOverride> ret = SugarRecord.listAll(ScheduleOverride.class);
        List<ScheduleOverride> aux = new ArrayList<>();
        for (ScheduleOverride r : ret) {
            if (!r.isKept())
                aux.add(r);
        }
        for (ScheduleOverride r : aux) {
            ret.remove(r);
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScheduleOverride)) return false;
        ScheduleOverride that = (ScheduleOverride) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
