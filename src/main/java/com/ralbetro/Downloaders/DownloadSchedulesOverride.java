/*
 * Fetches the reseller's lottery schedule overrides from the server, stores each one as a
 * ScheduleOverride record, then replaces itself in container_home with the next screen that the
 * constructor arguments pick. onCreateView shows the download label and posts Download after a
 * configured delay. Download issues the GET, blocks on its result, parses it through ParserAndSave
 * and then routes. With id -1 it continues to DownloadModalityOverride; with 0 it follows the two
 * redownload flags; any other id confirms that terminal update through
 * SenderConsumeTerminalUpdate. Any failure deletes all stored overrides and returns Home.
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
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderConsumeTerminalUpdate;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSchedulesOverride extends Fragment implements FragmentScreen{

    /**
     * Routing key read after a successful download; DownloadTerminal passes -1, and
     * DownloadTerminalUpdates passes the id of the update that cleared the overrides.
     */
    int id;
    /**
     * This flag and the next are only consulted when id is 0.
     */
    boolean redownloadModalityGroup;
    boolean redownloadTerminal;

    public DownloadSchedulesOverride(int id, boolean redownloadTerminal, boolean redownloadModalityGroup){
        this.id = id;
        this.redownloadTerminal = redownloadTerminal;
        this.redownloadModalityGroup = redownloadModalityGroup;
    }

    /**
     * Builds a fresh ScheduleOverride for every array element and saves it whatever
     * createOrUpdateSchedulesByJson returns. If a later element throws JSONException, the earlier
     * ones stay saved until Download's handler deletes them all.
     */
    private void ParserAndSave(JSONArray jsonArray) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            ScheduleOverride schedule = new ScheduleOverride();
            ScheduleOverride.createOrUpdateSchedulesByJson(schedule, jsonArray.getJSONObject(i));
            SugarRecord.save(schedule);
        }
    }

    private void Download() {
        HttpConnection network = new HttpConnection();

        String json = "";
        String idLog = UUID.randomUUID().toString();
        // The overrider filter takes the reseller id from Terminal.getTerminal(true) on a
        // multisale terminal and from getTerminal(false) otherwise. page[size]=1000 is requested
        // with no later page, so at most 1000 overrides arrive.
        String url = Utils.getHostUrl()+ "lottery_schedule_overrides" +
                ".json?include=lottery_schedule.lottery&page[size]=1000&filter[kept]=true&" +
                "filter[overrider_id]="+(Terminal.getTerminal(false).isMultisaleTerminal()?Terminal.getTerminal(true).getIdReseller():Terminal.getTerminal(false).getIdReseller())+"&extra_fields[lottery_schedule_overrides]=max_placing";
        String params[] = {url, "GET"};
        network.execute(params);

        // The same idLog tags this INPUT entry and the OUTPUT entry sent at the end, so the two
        // can be matched.
        new HttpGraylog().execute(idLog, "("+url+")", "INPUT", "sch");

        try {
            // get() blocks until HttpConnection finishes; since Download runs from a Handler
            // created on the UI thread, the screen waits on the request.
            json = network.get();

            // A result containing "Erro" is treated as a failed request, and its text is shown to
            // the user below.
            if (!json.contains("Erro")) {
                JSONObject jsonSchedule = new JSONObject(json);
                ParserAndSave(jsonSchedule.getJSONArray("data"));

                if(id != -1){
                    if(id==0){
                        if(redownloadModalityGroup) {
                            // The stored groups are cleared before DownloadModalityGroup is shown;
                            // redownloadTerminal is passed on to it.
                            SugarRecord.deleteAll(ModalityGroup.class);
                            getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadModalityGroup(-2, redownloadTerminal)).commit();
                        }else{
                            if(redownloadTerminal)
                                getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminal(Terminal.getTerminal(false).getIdTerminal()+"", true)).commit();
                            else
                                getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(-1, "", false, false, -1, false)).commit();
                        }
                    }else{
                        // Any id other than -1 and 0 is a terminal update id, confirmed as
                        // consumed only after the overrides are saved.
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new SenderConsumeTerminalUpdate(id, false)).commit();
                    }
                }else{
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadModalityOverride(-1)).commit();
                }

            }else{
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), json);

                // Deletes every ScheduleOverride, including any that ParserAndSave saved in this
                // pass, so no partial set remains.
                SugarRecord.deleteAll(ScheduleOverride.class);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ScheduleOverride.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ScheduleOverride.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ScheduleOverride.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }

        // Sent on every path, after routing; json is still "" when get() threw.
        new HttpGraylog().execute(idLog, Utils.getHttpErrorMessageToSendLog(json), "OUTPUT", "sch");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));

        TextView tvDownloader = (TextView) view.findViewById(R.id.labelDownloader);
        tvDownloader.setText(tvDownloader.getText() + "\nHorários");

        new Handler().postDelayed(new Runnable(){
            public void run() {
                // The delay lets the label render first; this check skips the download when the
                // fragment was detached while waiting.
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }

}
