/*
 * Loading screen that fetches the reseller's balance and then moves on. After the configured
 * screen delay, Download requests either the commission balance or the primary balance, logs the
 * request and its result through HttpGraylog under one UUID, and stores the primary balance on the
 * current terminal. It then replaces itself with the next screen, and the constructor flags choose
 * both the field fetched and that destination. Failure goes to Home, commission goes to the
 * extract, and a non-negative addTheDate starts a bet. Anything else goes to Home after counting a
 * pending-bet retry.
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
import com.ralbetro.Gamble.StartBet;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBalance extends Fragment implements FragmentScreen {
    /**
     * Day offset passed on to StartBet; a negative value means no bet follows the update.
     */
    int addTheDate;
    boolean instant;
    /**
     * Selects the commission balance and the extract screen instead of the primary balance.
     */
    boolean comission_cash_box;
    int idLotteryGroup;
    String betString;
    boolean limitBet;

    public DownloadBalance(int addTheDate, String betString, boolean instant, boolean comission_cash_box,
                           int idLotteryGroup, boolean limitBet) {
        this.addTheDate = addTheDate;
        this.betString = betString;
        this.instant = instant;
        this.comission_cash_box = comission_cash_box;
        this.idLotteryGroup = idLotteryGroup;
        this.limitBet = limitBet;
    }

    private void Download() {
        boolean screenFailed = false;
        String json_response = "";
        double cashBalance = 0;

        HttpConnection httpConnection = new HttpConnection();
        String uuid = UUID.randomUUID().toString();

        // With the commission flag false, the query asks for balance_primary, e.g.
        // resellers/<id>.json?extra_fields[resellers]=balance_primary.
        String url_response = Utils.getHostUrl() + "resellers/" + Terminal.getCurrentTerminal().getIdReseller() + ".json?extra_fields[resellers]=" + (comission_cash_box? "balance_commission" : "balance_primary");
        httpConnection.execute(new String[]{url_response, "GET"});
        // The same uuid tags this INPUT entry and the OUTPUT entry below, so the two can be
        // matched.
        new HttpGraylog().execute(new String[]{uuid, "("+ url_response + ")", "INPUT", "blc"});

        try {
            // Waits on get() for the response text. Any text containing "Erro" is treated as an
            // error message, not JSON, and ends in Home.
            json_response = httpConnection.get();

            if (json_response.contains("Erro")) {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), json_response);
                screenFailed = true;
            } else {
                JSONObject jsonObject = new JSONObject(json_response).getJSONObject("data");

                if (comission_cash_box) {
                    Log.e("Balance", "" + jsonObject.getDouble("balance_commission"));
                    cashBalance = jsonObject.getDouble("balance_commission");
                } else {
                    Log.e("Balance", "" + jsonObject.getDouble("balance_primary"));
                    cashBalance = jsonObject.getDouble("balance_primary");
                }

                // Only the primary balance is written to the terminal, with a fresh update time;
                // the commission value is only handed to the extract screen.
                if (!comission_cash_box) {
                    Terminal currentTerminal = Terminal.getCurrentTerminal();
                    currentTerminal.updateBalance(cashBalance);
                    currentTerminal.setLastUpdate();
                }
            }
        } catch (ExecutionException | InterruptedException | JSONException e) {
            e.printStackTrace();
            screenFailed = true;
        }

        // Runs on every path. The response is whatever was read, and it stays empty if get()
        // threw.
        new HttpGraylog().execute(new String[]{uuid, Utils.getHttpErrorMessageToSendLog(json_response), "OUTPUT", "blc"});

        FragmentManager fm = getFragmentManager();

        // Checks are in priority order, so a failure wins over the commission flag, and the
        // commission flag wins over addTheDate.
        if (screenFailed) {
            Utils.replaceFragment(fm, new Home());
        } else if (comission_cash_box) {
            Utils.replaceFragment(fm, new DownloadExtract(
                    ClockService.getDateIncrementDays(0), null, instant, true, addTheDate, cashBalance));
        } else if (addTheDate >= 0) {
            Utils.replaceFragment(fm, new StartBet(addTheDate, betString, instant, idLotteryGroup, limitBet));
        } else {
            // Counts another attempt to send pending bets before returning home.
            DownloadTerminalUpdates.trySendBetPendings++;
            Utils.replaceFragment(fm, new Home());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));

        TextView label = root.findViewById(R.id.labelDownloader);

        label.setText("Atualizando\n" + (comission_cash_box? "Saldo Comissão Retida" : "Caixa"));

        // Delayed so the loading label shows first. The null check skips the download if the
        // fragment was detached during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return root;
    }
}
