/*
 * Downloads one terminal together with its reseller, cash boxes, configs and seller, writes the
 * response into a local Terminal record, and moves on to the next download screen. The update flag
 * picks both the record and the route. With true it refreshes Terminal.getTerminal(false) and
 * continues to DownloadBalance. With false it fills Terminal.getTerminal(true) and starts the
 * chain at DownloadSchedulesOverride(-1, false, false), which leads on to
 * DownloadModalityOverride. onCreateView posts Download after a configured delay, and Download
 * blocks on the request.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTerminal extends Fragment implements FragmentScreen{

    /**
     * Concatenated into the request path as is; DownloadSchedulesOverride builds it from the
     * stored terminal's numeric id.
     */
    String idTerminal;
    boolean update;

    /**
     * Android needs a public no-argument constructor to recreate a fragment. It leaves idTerminal
     * null and update false; TerminalScreen restores no fragment, so nothing calls it.
     */
    public DownloadTerminal(){}

    public DownloadTerminal(String idTerminal, boolean update){
        this.idTerminal = idTerminal;
        this.update = update;
    }

    private void Download(){
        HttpConnection network = new HttpConnection();

        String idLog = UUID.randomUUID().toString();

        // The extra_fields parameters ask the server to add the terminal's bets count and the
        // reseller's balance to the returned attributes.
        String url = Utils.getHostUrl()+"terminals/"+ idTerminal+".json?include=reseller.cash_boxes,reseller.reseller_config,reseller.seller,terminal_config&extra_fields[terminals]=bets_count&extra_fields[resellers]=balance";
        String params[] = {url, "GET"};
        network.execute(params);

        String json = "";

        // INPUT entry tagged with idLog, so it pairs with the OUTPUT entry sent after routing.
        new HttpGraylog().execute(idLog, "("+url+")", "INPUT", "ter");

        try {
            json = network.get();

            if (!json.contains("Erro")) {

                Terminal terminal;
                if(update){
                    terminal = Terminal.getTerminal(false);
                }else{
                    terminal = Terminal.getTerminal(true);
                }
                // The attributes are applied in memory and persisted by the save that follows; a
                // JSONException here skips the save and ends in the failure branch.
                terminal.updateAttributesByJson(new JSONObject(json).getJSONObject("data"));

                SugarRecord.save(terminal);

                // The chosen route mirrors the record choice above, so a refresh never restarts
                // the schedule download chain.
                if(update)
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(-1, "", false, false, -1, false)).commit();
                else
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadSchedulesOverride(-1, false, false)).commit();
            }else{
                // On failure the record returned by getTerminal(true) is deleted in both modes,
                // then the app goes Home.
                SugarRecord.delete(Terminal.getTerminal(true));
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }

        } catch (ExecutionException e) {
            // Exceptions are printed and handled like a failed request.
            e.printStackTrace();
            SugarRecord.delete(Terminal.getTerminal(true));
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            SugarRecord.delete(Terminal.getTerminal(true));
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            SugarRecord.delete(Terminal.getTerminal(true));
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }

        // Sent on every path after routing; json stays "" when get() threw.
        new HttpGraylog().execute(idLog, Utils.getHttpErrorMessageToSendLog(json), "OUTPUT", "ter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));

        TextView tvDownloader = (TextView) view.findViewById(R.id.labelDownloader);
        tvDownloader.setText(tvDownloader.getText() + "\nTerminal");

        // The delay lets the label render before Download blocks the UI thread on the request.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }

}
