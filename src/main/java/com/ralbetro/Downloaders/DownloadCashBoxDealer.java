/*
 * Shows a loading screen, then after a configured delay fetches the terminal's dealer record with
 * its cash boxes. It picks the box whose kind is primary and opens the transfer sender with it.
 * onCreateView schedules Download on a Handler. Download starts the GET and an INPUT log, waits
 * for the reply, finds the box with getPrimaryCashBox, and replaces the home container with
 * SenderTransfers or, on a failure it handles, with Menu. The OUTPUT log with the same id is sent
 * after the try block.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderTransfers;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCashBoxDealer extends Fragment implements FragmentScreen {

    /**
     * Amount given to the constructor and forwarded unchanged to SenderTransfers as the transfer
     * value.
     */
    double value;

    public DownloadCashBoxDealer(double value) {
        this.value = value;
    }

    /**
     * Scans the cash boxes in order and returns the id, parsed as int, of the first entry whose
     * kind is primary. An entry whose kind or id cannot be read is logged and skipped, and the
     * scan goes on. Example: [{kind: secondary, id: 7}, {kind: primary, id: 12}] yields 12. A
     * result of 0 means no primary box was found, and Download treats that as an error.
     */
    public int getPrimaryCashBox(JSONArray collumnData) {
        for (int i=0; i<collumnData.length(); i++) {
            try {
                Utils.showLongLog(collumnData.getJSONObject(i).toString());
                if (collumnData.getJSONObject(i).getString("kind").equals("primary")) {
                    return Integer.parseInt(collumnData.getJSONObject(i).getString("id"));
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return 0;
    }

    private void Download() {
        HttpConnection conn = new HttpConnection();
        String responseToReturn = "";

        // The same random id tags both the INPUT and the OUTPUT log entry so the pair can be
        // matched.
        String logId = UUID.randomUUID().toString();
        String urlToGraylog = Utils.getHostUrl() + "resellers/" + Terminal.getTerminal(false).getIdDealer() + ".json?include=cash_boxes";
        String log = "(" + urlToGraylog + ")";

        conn.execute(urlToGraylog, "GET");
        new HttpGraylog().execute(logId, log, "INPUT", "cbd"); // Started log.

        try {
            // get waits for the result of the request started by execute above; either a response
            // body or an error text containing Erro ends up here.
            responseToReturn = conn.get();
            if (!responseToReturn.contains("Erro")) {
                JSONObject reseller = new JSONObject(responseToReturn).getJSONObject("data");
                int primaryCashBox = getPrimaryCashBox(reseller.getJSONArray("cash_boxes"));
                if (primaryCashBox != 0) {
                    // The source is this terminal's own cash box and the target is the dealer's
                    // primary box; the note text names the reseller.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderTransfers(Terminal.getTerminal(false).getIdCashbox(), Terminal.getTerminal(false).getResellerName(), primaryCashBox, reseller.getString("name"), value, "reseller_better_deposit", "Referente a saque feito por "+ Terminal.getTerminal(false).getResellerName())).commit();
                } else {
                    // A 0 from getPrimaryCashBox is turned into return code -103 so the user sees
                    // a message before going back to the menu.
                    responseToReturn = Utils.getReturnCodeMessage(-103, "");
                    Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseToReturn);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseToReturn);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        }
        // Finished log.
        new HttpGraylog().execute(logId, Utils.getHttpErrorMessageToSendLog(responseToReturn), "OUTPUT", "cbd");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView textContacts = (TextView)rootView.findViewById(R.id.labelDownloader);
        textContacts.setText("Buscando\nDados do Responsável");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay can outlive the fragment. getActivity is null once the fragment is
                // detached, and Download would then fail on its fragment manager calls.
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);
        return rootView;
    }

}
