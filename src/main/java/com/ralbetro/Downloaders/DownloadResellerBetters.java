/*
 * Loads the kept reseller betters of the current terminal's reseller and opens MenuResellerBetters
 * with one selectable item per better. onCreateView shows a loading label and posts Download after
 * a resource-defined delay. Download requests up to 1000 betters sorted by name, with their
 * terminals, cash boxes and balance. ParseResellerBetters then turns the data array into items. An
 * error reply or a JSON failure returns to Menu.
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

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.Itens.ItemSimpleJson;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Menu.MenuResellerBetters;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResellerBetters extends Fragment implements FragmentScreen {

    /**
     * Each label is the id of the better's first terminal, then " - ", then the better's name;
     * terminal 15 and name "Centro" give "15 - Centro". The item index is the array position, and
     * the whole better JSON object travels with the item. A better with an empty terminals array,
     * or an id that getInt cannot read, throws and aborts the entire list.
     */
    public List<ItemSimpleJson> ParseResellerBetters(JSONArray jsonResellerBetters) throws JSONException {
        List<ItemSimpleJson> itens = new ArrayList<>();
        ItemSimple item;
        for (int i = 0; i < jsonResellerBetters.length(); i++) {
            Log.e("Json " + i, jsonResellerBetters.getJSONObject(i).toString());
            String name = jsonResellerBetters.getJSONObject(i).getJSONArray("terminals").getJSONObject(0).getInt("id") + " - ";
            name = name.concat(jsonResellerBetters.getJSONObject(i).getString("name"));
            item = new ItemSimple(name, i);
            itens.add(new ItemSimpleJson(item, jsonResellerBetters.getJSONObject(i)));
        }
        return itens;
    }

    private void Download() {
        HttpConnection connection = new HttpConnection();
        String response = "";
        String session = UUID.randomUUID().toString();
        // Only one page of up to 1000 is requested. Filtering to kept betters and sorting by name
        // are done by the server, and extra_fields adds each better's balance.
        String url = Utils.getHostUrl()+ "reseller_betters.json?include=terminals,cash_boxes&page[size]=1000" +
                "&filter[reseller_id][eq]=" + Terminal.getTerminal(false).getIdReseller() + "&filter[kept]=true&extra_fields[reseller_betters]=balance&sort=name";
        connection.execute(url, "GET");
        new HttpGraylog().execute(session, "(" + url + ")", "INPUT", "rbl");

        try {
            // A JSON error inside the parse is caught below, which returns to the menu.
            if (!(response = connection.get()).contains("Erro")) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new MenuResellerBetters(ParseResellerBetters(new JSONObject(response).getJSONArray("data")))).commit();
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), response);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        }
        // Runs on every route with the same session id as the INPUT record; response keeps its
        // initial value if get() threw.
        new HttpGraylog().execute(session, Utils.getHttpErrorMessageToSendLog(response), "OUTPUT", "rbl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(this.getActivity(), getActivity().getString(R.string.app_title_download));

        TextView labelDownloader = (TextView) view.findViewById(R.id.labelDownloader);
        // Download is posted after the delay_screen resource and is skipped if the fragment has
        // lost its activity by then.
        labelDownloader.setText(labelDownloader.getText()+"\nApostadores");

        (new Handler()).postDelayed(new Runnable() { @Override public void run() { if (getActivity() == null) return; Download(); } },
                getActivity().getResources().getInteger(R.integer.delay_screen));

        this.notShowNavigationScreen(container);

        return view;
    }
}
