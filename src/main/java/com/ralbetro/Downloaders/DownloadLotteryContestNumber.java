/*
 * Fetches one lottery's record from the server, finds the contest number whose date matches the
 * bet's draw date, stores it on the bet, and then shows the schedule screen that the caller
 * builds. onCreateView shows the download screen and, after the configured delay, runs Download on
 * the main thread. Download waits for the HTTP result, logs the request and its outcome to Graylog
 * under one UUID, and picks the next fragment. An error response or malformed JSON sends the user
 * to Menu instead.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLotteryContestNumber extends Fragment implements FragmentScreen {

    /**
     * Passed unchanged to father.setSchedulesSelecteds when the next screen is built.
     */
    boolean onlySchedulesLook;
    /**
     * Builds the fragment shown after a successful lookup.
     */
    FillBetGame father;
    /**
     * Supplies the draw date to match, and receives the contest number that Parser finds.
     */
    Bet bet;
    int idLottery;
    /**
     * Forwarded with the draw date to setSchedulesSelecteds.
     */
    ArrayList<ScheduleOverride> list;


    public DownloadLotteryContestNumber(Bet bet, int idLottery, ArrayList<ScheduleOverride> list,
                                        boolean onlySchedulesLook, FillBetGame father) {
        this.bet = bet;
        this.idLottery = idLottery;
        this.list = list;
        this.onlySchedulesLook = onlySchedulesLook;
        this.father = father;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView titleLabel = v.findViewById(R.id.labelDownloader);
        titleLabel.setText(titleLabel.getText() + "\nNúmero do Concurso");

        Handler screen = new Handler();
        screen.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return v;
    }

    private void Download() {
        String responseStr = "";

        HttpConnection connection = new HttpConnection();
        // The same UUID tags the INPUT and OUTPUT Graylog entries so the two can be matched.
        String uuid = UUID.randomUUID().toString();
        String url = Utils.getHostUrl() + "lotteries/" + idLottery + ".json";
        connection.execute(new String[]{url, "GET"});
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, "(" + url + ")", "INPUT", "lcn"});
        FragmentManager fragmentManager = getFragmentManager();

        try {
            // get returns the response text of the connection started above; any text containing
            // "Erro" counts as an error response.
            responseStr = connection.get();
            if (!responseStr.contains("Erro")) {
                try {
                    // Only the "data" object is parsed; if that key is missing, JSONException is
                    // thrown and the flow falls back to Menu.
                    JSONObject parsedJson = (new JSONObject(responseStr)).getJSONObject("data");
                    Parser(parsedJson);
                    Utils.replaceFragment(fragmentManager, father.setSchedulesSelecteds(bet.getDrawDate(), list, onlySchedulesLook));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.replaceFragment(fragmentManager, new Menu());
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseStr);
                Utils.replaceFragment(fragmentManager, new Menu());
            }

        } catch (ExecutionException e) {
            // Here only the stack trace is printed and no fragment is replaced, but the OUTPUT log
            // below is still sent with whatever responseStr holds.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, Utils.getHttpErrorMessageToSendLog(responseStr), "OUTPUT", "lcn"});

    }

    private void Parser(JSONObject parsedJson) throws JSONException {

        // A missing or null contest_number_by_date leaves the bet's contest number as it was.
        if (!parsedJson.isNull("contest_number_by_date")){

            Log.e("Data", ClockService.getFormattedDate(bet.getDrawDate()));
            JSONArray contest_number_by_date = parsedJson.getJSONArray("contest_number_by_date");

            // -1 marks that no date matched, and it stays if the loop finds nothing.
            bet.setContestNumber(-1);
            // The scan runs from the last entry back, so when two entries share a date the later
            // one wins. Example: with entries (d1,"10"), (d2,"11"), (d2,"12") and a draw date
            // formatted as d2, the result is 12; a draw date that matches none gives -1.
            for(int i=contest_number_by_date.length() -1; i>=0; i--) {
                Log.e("Date", contest_number_by_date.getJSONObject(i).getString("date"));
                // Dates are compared as exact strings, so ClockService.getFormattedDate must
                // produce the same format the server sends.
                if (contest_number_by_date.getJSONObject(i).getString("date").equals(ClockService.getFormattedDate(bet.getDrawDate()))) {
                    bet.setContestNumber(Integer.parseInt(contest_number_by_date.getJSONObject(i).getString("value")));
                    break;
                }
            }
        }

        Log.e("Concurso", "" + bet.getContestNumber());
    }

}
