/*
 * Fetches one day's bet sales for the current terminal's reseller, groups them into a printable
 * report and hands that report to PrinterReportSale. onCreateView shows a loading label and posts
 * Download after a resource-defined delay. Download requests the bet/schedule rows, waits for the
 * reply and calls Parser, which fills list and sum. An empty reply, an unusable parse, an error
 * reply or an exception replaces the screen with Menu instead. The constructor's date picks the
 * day to query and the weekday used for ordering; schedulesIds and isAll only shape the request
 * URL.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemReportSale;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrinterReportSale;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReportSale extends Fragment implements FragmentScreen {

    /**
     * Report lines built by Parser, in display order: a header, the bet lines and a footer for
     * each schedule. It stays null until Parser runs.
     */
    List<Item> list;
    Date date;
    String schedulesIds;
    boolean isAll;
    /**
     * Grand total across all schedules, leaving out discarded bets. It starts at zero, only Parser
     * adds to it, and it is passed to the printer together with list.
     */
    double sum = 0;

    public DownloadReportSale(Date date, String schedulesIds, boolean isAll) {
        this.date = date;
        this.schedulesIds = schedulesIds;
        this.isAll = isAll;
    }

    /**
     * Adds up the "value" of every element. An element that fails to read is skipped after
     * printing a stack trace, so the result covers only readable entries. An empty array gives 0,
     * and values 2.0 and 3.5 give 5.5.
     */
    private double GetSumBetGamesValues(JSONArray array) {
        double returnObject = 0;
        for (int i= 0; i < array.length(); i++) {
            try {
                returnObject = returnObject + array.getJSONObject(i).getDouble("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnObject;
    }

    private void Parser(JSONArray array) {
        list = new ArrayList<>();

        // First pass: finds one ScheduleOverride for each distinct lottery_schedule_override_id
        // through getScheduleByIdLotterySchedule. A schedule already present, as judged by
        // contains, is not added again. Ordering is left to addSchedulesOrdered, which receives
        // the weekday of the report date.
        ArrayList<ScheduleOverride> schedules = new ArrayList<>();
        int day = ClockService.getIntDayOfWeek(date);

        //get schedules
        for (int i= 0; i < array.length(); i++) {
            try {
                ScheduleOverride object = ScheduleOverride.getScheduleByIdLotterySchedule(array.getJSONObject(i).getInt("lottery_schedule_override_id"));
                if (!schedules.contains(object)) {
                    ScheduleOverride.addSchedulesOrdered(schedules, object, day);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //organizando por ordem de hora
        for (int i = 0; i < schedules.size(); i++) {
            // Second pass: for each schedule, scans every row and keeps the rows carrying its id.
            // counter counts all matching bets, discarded or not, while total adds only bets whose
            // discarded_at is null.
            int counter = 0;
            double total = 0;
            for (int j= 0; j < array.length(); j++) {
                try {
                    // The draw date and its bracketed first five formatted characters are computed
                    // for every row before the id check. A row whose bet or draw_date cannot be
                    // read throws here and is skipped for this schedule.
                    Date drawDate = ClockService.getFormattedDrawDate(array.getJSONObject(j).getJSONObject("bet").getString("draw_date"));

                    String formattedHour = "(" + ClockService.getFormattedDate(drawDate).substring(0, 5) + ")";

                    if (array.getJSONObject(j).getInt("lottery_schedule_override_id") == schedules.get(i).getIdLotterySchedule()) {
                        // The header is written only at the first match, so each schedule name
                        // appears once. The long separator goes only before later groups, because
                        // list is still empty when the first group starts.
                        if (counter == 0) {
                            if (!list.isEmpty()) list.add(new ItemReportSale("----------------------------------------------------------------", 0, true));
                            list.add(new ItemReportSale(array.getJSONObject(j).getJSONObject("lottery_schedule_override").getString("name"), 0, true));
                            list.add(new ItemReportSale("--------------------------------", 0, true));
                        }

                        double betValue = GetSumBetGamesValues(array.getJSONObject(j).getJSONObject("bet").getJSONArray("bet_games"));
                        // A bet line is the poule_id, with "C" appended when discarded_at is set.
                        // The bracketed time is added only when getDifferenceInDays(drawDate, now)
                        // is negative. For example, discarded poule 123 with a qualifying date
                        // gives "123C" followed by the bracketed time.
                        if (ClockService.getDifferenceInDays(drawDate, ClockService.getClock()) < 0) {
                            list.add(new ItemReportSale(array.getJSONObject(j).getJSONObject("bet").getString("poule_id") + (array.getJSONObject(j).getJSONObject("bet").isNull("discarded_at") ? "" : "C") + formattedHour, betValue, false));
                        } else {
                            list.add(new ItemReportSale(array.getJSONObject(j).getJSONObject("bet").getString("poule_id") + (array.getJSONObject(j).getJSONObject("bet").isNull("discarded_at") ? "" : "C"), betValue, false));
                        }
                        counter = counter + 1;
                        if (array.getJSONObject(j).getJSONObject("bet").isNull("discarded_at")) total = total + betValue;
                    }
                 } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The footer is a separator, then the bet count zero-padded to three digits alongside
            // the group total. For example, 7 bets worth 20.0 in all, one of them a discarded bet
            // of 2.0, give "007" with 18.0. The group total is then added to sum.
            list.add(new ItemReportSale("--------------------------------", 0, true));
            list.add(new ItemReportSale(String.format("%03d", counter), total, false));
            sum = sum + total;
        }
    }

    private void Download() {
        HttpConnection connection = new HttpConnection();
        String response = "";
        // The same id is passed to the INPUT record sent before the request and to the OUTPUT
        // record sent after it, linking the two.
        String session = UUID.randomUUID().toString();

        // Limits the rows to the current reseller and the report date and includes each row's bet,
        // the bet's games and the schedule. The schedule-id filter is left out when isAll is true,
        // and the fields parameters narrow each included object to a few attributes.
        String url =
                Utils.getHostUrl() +
                        "bet_lottery_schedule_overrides.json?" +
                        "include=" +
                            "bet," +
                            "bet.bet_games," +
                            "lottery_schedule_override" +
                        "&filter[reseller_id][eq]=" + Terminal.getCurrentTerminal().getIdReseller() +
                        "&filter[created_at]=" + ClockService.getFormattedDate(date) +
                            (isAll ? "" : "&filter[lottery_schedule_override_id]=" + schedulesIds) +
                        "&fields[bet]=poule_id,discarded_at,value,lottery_schedule_override_ids,draw_date" +
                        "&fields[lottery_schedule_overrides]=name" +
                        "&fields[bet.bet_games]=value";

        connection.execute(url, "GET");

        new HttpGraylog().execute(session, "(" + url + ")", "INPUT", "rps");

        try {
            // get() waits for the request's result. Download runs from the Handler posted in
            // onCreateView, so the wait happens on that thread. Any reply containing "Erro" takes
            // the error branch.
            response = connection.get();
            Log.e("RESPONSE_R", response);
            if (!response.contains("Erro")) {
                // The empty data array is matched as an exact string, so only that exact body
                // counts as having no bets. It shows a toast and returns to Menu.
                if (response.equals("{\"data\":[]}")) {
                    Toast.makeText(getContext(), "Nenhuma aposta registrada até o momento!", Toast.LENGTH_LONG).show();
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
                } else  {
                    Parser(new JSONObject(response).getJSONArray("data"));

                    // list can still be empty after Parser if no row could be read; that case is
                    // reported as a bad response.
                    if ((list == null) || (list.isEmpty())) {
                        Toast.makeText(getContext(), "Erro com a resposta!", Toast.LENGTH_LONG).show();
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new PrinterReportSale(date, list, sum)).commit();
                    }
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), response);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        }
        // This runs on every route, exceptions included. If get() threw, response still holds its
        // initial value.
        new HttpGraylog().execute(session, Utils.getHttpErrorMessageToSendLog(response), "OUTPUT", "rps");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(this.getActivity(), "Relatório Vendas");

        TextView labelDownloader = (TextView) view.findViewById(R.id.labelDownloader);
        // Download is posted after the delay_screen integer resource. The runnable returns early
        // when getActivity() is null, so a fragment detached during the delay does nothing.
        labelDownloader.setText("Buscando\nRelatório");

        (new Handler()).postDelayed(new Runnable() { @Override public void run() { if (getActivity() == null) return; Download(); } }, getActivity().getResources().getInteger(R.integer.delay_screen));

        this.notShowNavigationScreen(container);

        return view;
    }
}
