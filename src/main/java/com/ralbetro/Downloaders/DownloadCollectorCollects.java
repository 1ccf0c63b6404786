/*
 * Fetches one collector's pending collects for today and checks the typed password against the one
 * returned with the first collect. It then hands the list and the net amount to
 * PrintCollectorCollects. onCreateView posts Download after a configured delay. Download sends the
 * filtered GET, logs it and calls Parser, which fills list, collectorName and collectsAmount as a
 * side effect. An empty result, a wrong password, an error reply or a handled exception all return
 * to MenuCollector. Logged collects go through withoutPassword, so the access_password field is
 * dropped from what is logged.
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

import com.ralbetro.Adapters.Itens.ItemCollect;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Menu.MenuCollector;
import com.ralbetro.Printers.PrintCollectorCollects;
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

public class DownloadCollectorCollects extends Fragment implements FragmentScreen {

    /**
     * Collector id placed in the collector_id filter of the request URL.
     */
    String collectorIdentification;
    /**
     * Password typed by the user, compared with the collector's access_password from the first
     * collect.
     */
    String collectorPassword;
    String collectorName;
    List<Item> list;
    double collectsAmount;

    public DownloadCollectorCollects(String collectorIdentification, String collectorPassword) {
        this.collectorIdentification = collectorIdentification;
        this.collectorPassword = collectorPassword;
    }

    // Copy of a collect for logging, without the collector's password.
    private static String withoutPassword(JSONObject item) throws JSONException {
        // Works on a copy parsed from the text, so removing the key leaves the caller's object
        // unchanged; a collect without a collector object is logged as it is.
        JSONObject copy = new JSONObject(item.toString());
        JSONObject collector = copy.optJSONObject("collector");
        if (collector != null) collector.remove("access_password");
        return copy.toString();
    }

    // Parser Response.
    private boolean Parser(JSONObject object) throws JSONException {
        // Returns false without adding items when the password does not match. Only the first
        // collect's collector is checked, which relies on the collector_id filter returning a
        // single collector's collects.
        list = new ArrayList<>();
        collectsAmount = 0;
        JSONArray array = object.getJSONArray("data");

        Log.e("Collects 0", withoutPassword(array.getJSONObject(0)));

        if (array.getJSONObject(0).getJSONObject("collector").getString("access_password").equals(collectorPassword)) {
            collectorName = array.getJSONObject(0).getJSONObject("collector").getString("name");
            for (int i = 0; i < array.length(); i++) {
                Log.e("Collects " + i, withoutPassword(array.getJSONObject(i)));
                list.add(new ItemCollect(array.getJSONObject(i).getString("reseller_name"), ClockService.getDateByJsonFormat(array.getJSONObject(i).getString("created_at"), false), (array.getJSONObject(i).getString("kind")), array.getJSONObject(i).getDouble("value"), array.getJSONObject(i).getString("notes")));
                // kind_integer 1 subtracts and 0 adds; other values are listed but leave the
                // amount unchanged. Example: a kind 0 collect of 50.0 and a kind 1 collect of 20.0
                // give collectsAmount 30.0.
                if (array.getJSONObject(i).getInt("kind_integer") == 1) collectsAmount = collectsAmount - array.getJSONObject(i).getDouble("value");
                if (array.getJSONObject(i).getInt("kind_integer") == 0) collectsAmount = collectsAmount + array.getJSONObject(i).getDouble("value");
            }
        } else { // Senha incorreta.
            Toast.makeText(getContext(), "Senha incorreta!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void Download() {
        HttpConnection conn = new HttpConnection();
        String responseToReturn = "";

        String logId = UUID.randomUUID().toString();
        String urlToGraylog = Utils.getHostUrl() + "collects.json?include=collector,reseller&extra_fields[collects]=reseller_name&filter[collector_id]=" + collectorIdentification + "&filter[kept]=true&filter[from_today]=true&filter[status]=pending";
        String log = "(" + urlToGraylog + ")";

        conn.execute(urlToGraylog, "GET");
        new HttpGraylog().execute(logId, log, "INPUT", "cex");

        try {
            responseToReturn = conn.get();
            if (!responseToReturn.contains("Erro")) { // Valid result.
                // Exact text match, so an empty array sent with other spacing reaches Parser
                // instead and fails at the first element.
                if (responseToReturn.equals("{\"data\":[]}")) { // No results.
                    Toast.makeText(getContext(), "Cobrador não registrou nenhuma cobrança no hoje", Toast.LENGTH_SHORT).show();
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
                } else {
                    JSONObject jsonResult = new JSONObject(responseToReturn);

                    if (Parser(jsonResult)) { // Success to parser response.
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintCollectorCollects(collectorName, list, collectsAmount)).commit();
                    } else { // Fails to parser response (password).
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
                    }
                }

            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseToReturn);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
            }
        } catch (ExecutionException | InterruptedException | JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
        }
        // Closes the log pair started before the request, using the same id and the last value of
        // responseToReturn.
        new HttpGraylog().execute(logId, Utils.getHttpErrorMessageToSendLog(responseToReturn), "OUTPUT", "cex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView textContacts = (TextView)rootView.findViewById(R.id.labelDownloader);
        textContacts.setText("Buscando\nExtrato Cobrador");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the download if the fragment was detached while the delay ran.
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);
        return rootView;
    }

}
