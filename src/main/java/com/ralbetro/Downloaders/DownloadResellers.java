/*
 * Lists the usable terminals of the resellers tied to the current terminal's seller, then opens
 * MenuSelectionReseller with them for selection. onCreateView shows a loading label and posts
 * Download after a resource-defined delay. Download requests up to 1000 kept resellers with their
 * terminals, filtered by seller and by the current terminal id. ParseResellers flattens those
 * resellers into one item per usable terminal. A 403 reply goes to ShowMessage, possibly marking
 * the terminal first; any other error or exception goes to Home.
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

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.Itens.ItemSimpleJson;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.MenuSelectionReseller;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.ShowMessage;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResellers extends Fragment implements FragmentScreen {

    /**
     * Walks every terminal of every reseller and keeps only those with test false and kept true.
     * The index given to ItemSimple is itens.size(), so indices stay consecutive across skipped
     * terminals. For example, a reseller with a test terminal, a normal one and an unkept one
     * yields a single item with index 0. Each item carries the terminal's JSON, not the
     * reseller's.
     */
    public List<ItemSimpleJson> ParseResellers(JSONArray jsonResellers) throws JSONException {
        List<ItemSimpleJson> itens = new ArrayList<>();
        ItemSimple item;
        for (int i = 0; i < jsonResellers.length(); i++) {
            Log.e("Json " + i, jsonResellers.getJSONObject(i).toString());
            JSONArray terminals = jsonResellers.getJSONObject(i).getJSONArray("terminals");
            for (int j = 0; j < terminals.length(); j++) {
                // The label is the terminal id, " - " and the reseller name. A terminal missing
                // its id, test or kept field makes the whole parse throw, which Download handles
                // by going to Home.
                String name = terminals.getJSONObject(j).getString("id") + " - ";
                name = name.concat(jsonResellers.getJSONObject(i).getString("name"));
                if (!terminals.getJSONObject(j).getBoolean("test") && terminals.getJSONObject(j).getBoolean("kept")) {
                    item = new ItemSimple(name, itens.size());
                    itens.add(new ItemSimpleJson(item, terminals.getJSONObject(j)));
                }
            }
        }
        return itens;
    }

    private void Download() {
        HttpConnection connection = new HttpConnection();
        String response = "";
        String session = UUID.randomUUID().toString();
        // filter[multisale] is given the current terminal's id. Only one page of up to 1000 is
        // requested, and ordering by name is left to the server.
        String url = Utils.getHostUrl()+
                "normal_resellers.json?" +
                    "page[number]=1" +
                    "&page[size]=1000" +
                    "&include=terminals" +
                    "&filter[seller_id][eq]=" + Terminal.getTerminal(false).getIdSeller() +
                    "&filter[multisale]=" + Terminal.getTerminal(false).getIdTerminal() +
                    "&filter[kept]=true" +
                    "&sort=name";
        connection.execute(url, "GET");
        new HttpGraylog().execute(session, "(" + url + ")", "INPUT", "rsl");

        try {
            // get() waits for the reply, and anything containing "Erro" counts as an error. A JSON
            // failure inside ParseResellers lands in the JSONException handler.
            if (!(response = connection.get()).contains("Erro")) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new MenuSelectionReseller(ParseResellers(new JSONObject(response).getJSONArray("data")))).commit();
            } else {
                // A 403 code read from the error text is handled on its own. The toast and
                // updateKeptTerminal run only while isKept() returns true, and ShowMessage with
                // empty text replaces the screen either way.
                if (Utils.getCodeByErrorMessage(response) == 403) {
                    if (Terminal.getTerminal(false).isKept()) {
                        Toast.makeText(getContext(), "Terminal encontra-se inativado!", Toast.LENGTH_LONG).show();
                        Terminal.getTerminal(false).updateKeptTerminal();
                    }
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new ShowMessage("", null, 0)).commit();
                } else {
                    // Any other error reply shows the server message and returns to Home.
                    Utils.showHttpErrorMessage(getActivity().getApplicationContext(), response);
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }
        // Runs on every route with the same session id as the INPUT record; response keeps its
        // initial value if get() threw.
        new HttpGraylog().execute(session, Utils.getHttpErrorMessageToSendLog(response), "OUTPUT", "rsl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(this.getActivity(), getActivity().getString(R.string.app_title_download));

        TextView labelDownloader = (TextView) view.findViewById(R.id.labelDownloader);
        // Download is posted after the delay_screen resource and is skipped if the fragment has
        // lost its activity by then.
        labelDownloader.setText(labelDownloader.getText()+"\nRevendedores");

        (new Handler()).postDelayed(new Runnable() { @Override public void run() { if (getActivity() == null) return; Download(); } },
                getActivity().getResources().getInteger(R.integer.delay_screen));

        this.notShowNavigationScreen(container);

        return view;
    }
}
