/*
 * Loading screen that fetches today's bets for the current terminal and opens the reprint menu
 * with them. After the screen delay, Download requests up to 1000 bets filtered by terminal and
 * finish date. Parser turns the data array into reprint items. Every error or empty result returns
 * to Menu, in most cases with a toast. The request and the response are logged through HttpGraylog
 * under one UUID.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemBetReprint;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Menu.MenuReprintBets;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBets extends Fragment implements FragmentScreen {
    /**
     * Filled by Parser and handed to MenuReprintBets; each parse creates a new list.
     */
    List<ItemBetReprint> list;

    /**
     * Maps each entry's poule_id, value and build_started_at. The bet is instant when type equals
     * "Instantânea" and discarded when discarded_at is not JSON null. A malformed entry is skipped
     * on its own, so three entries with one lacking "value" give two items.
     */
    private void Parser(JSONArray array) {
        list = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            try {
                list.add(new ItemBetReprint(array.getJSONObject(i).getString("poule_id"),
                        array.getJSONObject(i).getDouble("value"),
                        ClockService.getDateByJsonFormat(array.getJSONObject(i).getString("build_started_at"), false),
                        array.getJSONObject(i).getString("type").equals("Instantânea"),
                        !array.getJSONObject(i).isNull("discarded_at")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void Download() {
        HttpConnection httpConnection = new HttpConnection();
        String uuid = UUID.randomUUID().toString();

        // page[size]=1000 asks for a single page, and the date filter uses today's date from
        // ClockService's clock.
        String url_response = Utils.getHostUrl() + "bets.json?page[size]=1000&filter[terminal_id]=" + Terminal.getTerminal(false).getIdTerminal() + "&filter[build_finished_at][eq]=" + ClockService.getFormattedDate(ClockService.getClock());
        httpConnection.execute(new String[]{url_response, "GET"});
        new HttpGraylog().execute(new String[]{uuid, "(" + url_response + ")", "INPUT", "bts"});

        String json_response = "";

        try {
            json_response =httpConnection.get();

            // Any text containing "Erro" is shown as an HTTP error, and the screen returns to
            // Menu.
            if (json_response.contains("Erro")) {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), json_response);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
            } else {
                // Only this exact text counts as "no bets". An empty array written differently
                // reaches Parser, yields an empty list and takes the error-toast branch below.
                if (json_response.equals("{\"data\":[]}")) {
                    Toast.makeText(getContext(), "Nenhuma aposta registrada até o momento!", Toast.LENGTH_LONG).show();
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
                } else {
                    JSONObject jsonObject = new JSONObject(json_response);
                    JSONArray array = jsonObject.getJSONArray("data");

                    Parser(array);

                    // A non-empty array whose entries all failed to parse also ends here with the
                    // error toast.
                    if (list != null && !list.isEmpty()) {
                        getFragmentManager().beginTransaction().
                                replace(R.id.container_home, new MenuReprintBets(list)).commit();
                    } else {
                        Toast.makeText(getContext(), "Erro com a resposta!", Toast.LENGTH_LONG).show();
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
                    }
                }
            }
        } catch (ExecutionException e) {
            // Each failure while waiting or parsing returns to Menu without a toast.
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        }

        // Logged on every path, after the navigation above has already been committed.
        new HttpGraylog().execute(new String[]{uuid, Utils.getHttpErrorMessageToSendLog(json_response), "OUTPUT", "bts"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), "Relatório Vendas");

        TextView label = root.findViewById(R.id.labelDownloader);

        label.setText("Buscando\nApostas");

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
