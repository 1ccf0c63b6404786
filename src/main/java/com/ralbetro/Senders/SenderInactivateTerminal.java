/*
 * Toggles the discard state of a reseller better's first terminal with a PATCH. It then returns to
 * the reseller better menu, with that better's JSON updated from the server reply. The constructor
 * reads the name, the first terminal's id and its kept flag. onCreateView shows the name and posts
 * Send after delay_screen. Send builds the body, waits for the reply, replaces the terminal entry
 * through getUpdateJsonReturn on success, and ends by opening MenuResellerBetter with the same
 * JSON object.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.MenuResellerBetter;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SenderInactivateTerminal extends Fragment implements FragmentScreen {

    String name;
    JSONObject json;
    String terminalId;
    /**
     * Holds the first terminal's kept flag: true makes the request ask for discard, false for
     * undiscard.
     */
    boolean arquived_at;

    /**
     * Any missing key, including an empty terminals array, resets name to Apostador, terminalId to
     * null and the flag to false. Only index 0 of terminals is ever read.
     */
    public SenderInactivateTerminal(JSONObject json) {
        this.json = json;
        try {
            this.name = json.getString("name");
            JSONArray terminals = json.getJSONArray("terminals");
            JSONObject terminal = terminals.getJSONObject(0);
            this.terminalId = terminal.getString("id");
            this.arquived_at = terminal.getBoolean("kept");
        } catch (JSONException e) {
            this.name = "Apostador";
            this.terminalId = null;
            this.arquived_at = false;
            e.printStackTrace();
        }
    }

    private String getJsonTerminalUpdates() {
        JSONObject jsonSend = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", "terminals");
            // The id is read again from json rather than taken from terminalId; a missing terminal
            // throws here, and the method then returns null.
            jsonData.put("id", this.json.getJSONArray("terminals").getJSONObject(0).getString("id"));

            jsonSend.put("data", jsonData);
            // The flag goes in as a top-level key beside data, not inside it; for example, kept
            // true with id "7" gives {"data":{"type":"terminals","id":"7"},"discard":true}.
            if (arquived_at)
                jsonSend.put("discard", true);
            else
                jsonSend.put("undiscard", true);
            return jsonSend.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes the json field in place, and that field is the very object the constructor received.
     * It drops terminals[0] and appends the reply's data.attributes with data.id copied in as id.
     * With a single terminal the new entry lands at index 0 again; with more, it ends up last.
     */
    private void getUpdateJsonReturn(JSONObject httpResult) {
        try {
            json.getJSONArray("terminals").remove(0);
            JSONObject attributes = httpResult.getJSONObject("data").getJSONObject("attributes");
            attributes.put("id", httpResult.getJSONObject("data").getString("id"));
            json.getJSONArray("terminals").put(attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void Send() {
        HttpConnection mHttpConnection = new HttpConnection();
        String httpResult = "", log;
        String uuidLog = UUID.randomUUID().toString();
        String url = Utils.getHostUrl();
        url += "terminals" + "/" + terminalId + ".json";
        String jsonSend = getJsonTerminalUpdates();
        // The body is built before this check; with no id it goes unused, and the menu is still
        // opened below.
        if (terminalId == null) {
            Toast.makeText(getActivity().getApplicationContext(), "Erro ao criar arquivo de update!",
                    Toast.LENGTH_SHORT).show();
        } else {
            mHttpConnection.execute(url, "PATCH", jsonSend);
            new HttpGraylog().execute(uuidLog, "(" + url + ") -> " + jsonSend, "INPUT", "itr");
            try {
                httpResult = mHttpConnection.get();
                // On an error reply or an exception json is left unchanged, so the menu shows the
                // terminal as it was before.
                if (httpResult.contains("Erro")) {
                    Utils.showHttpErrorMessage(getActivity().getApplicationContext(), httpResult);
                } else {
                    getUpdateJsonReturn(new JSONObject(httpResult));
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            log = Utils.getHttpErrorMessageToSendLog(httpResult);
            new HttpGraylog().execute(uuidLog, log, "OUTPUT", "itr");
        }
        // Runs on every path, including a missing id, so the menu receives json whether or not it
        // changed.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new MenuResellerBetter(json)).commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
        TextView textInactivateterminal = root.findViewById(R.id.labelDownloader);
        textInactivateterminal.setText("Inativando Terminal\ndo " + name);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                Send();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));
        notShowNavigationScreen(container);
        return root;
    }
}
