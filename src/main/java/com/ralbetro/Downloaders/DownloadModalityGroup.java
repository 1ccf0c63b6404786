/*
 * Downloads the modality groups with their lottery group links, stores them through
 * ModalityGroup.createOrUpdateByJson, and then routes to the next step based on the id and the
 * redownloadTerminal flag. onCreateView shows the download screen and calls Download on the main
 * thread after the configured delay. Download waits for the response, logs the request and its
 * outcome to Graylog under one UUID, and navigates. Every failure, whether an error response, an
 * exception while waiting or malformed JSON, deletes all stored modality groups and returns to
 * Home.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderConsumeTerminalUpdate;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadModalityGroup extends Fragment implements FragmentScreen {

    /**
     * Selects the next screen: zero or more, exactly -1, or any other negative value, as the
     * branch in Download shows.
     */
    int id;
    /**
     * Consulted only when id is below -1.
     */
    boolean redownloadTerminal;

    public DownloadModalityGroup(int id, boolean redownloadTerminal) {
        this.id = id;
        this.redownloadTerminal = redownloadTerminal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView titleLabel = v.findViewById(R.id.labelDownloader);
        titleLabel.setText(titleLabel.getText() + "\nGrupos de Modalidades");

        Handler screen = new Handler();
        screen.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        return v;
    }

    private void Download() {
        String responseStr = "";

        HttpConnection connection = new HttpConnection();
        String uuid = UUID.randomUUID().toString();
        String url = Utils.getHostUrl() + "modality_groups.json?include=lottery_group_modality_groups&page[size]=1000";
        connection.execute(new String[]{url, "GET"});
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, "(" + url + ")", "INPUT", "mgr"});
        FragmentManager fragmentManager = getFragmentManager();

        try {
            responseStr = connection.get();

            if (!responseStr.contains("Erro")) {
                ParserAndSave(new JSONObject(responseStr).getJSONArray("data"));
                // Routing examples: id 5 consumes terminal update 5; id -1 continues with
                // DownloadGuessException(-1); id -2 with redownloadTerminal true downloads the
                // terminal again by its stored id; id -2 with false goes to DownloadBalance and
                // resets DownloadTerminalUpdates.updatingModalityGroup.
                if (this.id >= 0) {
                    Utils.replaceFragment(fragmentManager, new SenderConsumeTerminalUpdate(id, false));
                } else if (this.id == -1) {
                    Utils.replaceFragment(fragmentManager,new DownloadGuessException(-1));
                } else if (this.redownloadTerminal){
                    // The stored terminal id is turned into a string by concatenating it with an
                    // empty string.
                    Utils.replaceFragment(fragmentManager,new DownloadTerminal(""+Terminal.getTerminal(false).getIdTerminal(), true));
                } else {
                    Utils.replaceFragment(
                            fragmentManager,
                            new DownloadBalance(-1, "", false,
                                    false, -1, false));
                    DownloadTerminalUpdates.updatingModalityGroup = false;
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseStr);
                // Each failure branch removes every ModalityGroup row, including rows already
                // saved in this run before a JSON error.
                SugarRecord.deleteAll(ModalityGroup.class);
                Utils.replaceFragment(fragmentManager, new Home());
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ModalityGroup.class);
            Utils.replaceFragment(fragmentManager, new Home());
        } catch (InterruptedException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ModalityGroup.class);
            Utils.replaceFragment(fragmentManager, new Home());
        } catch (JSONException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ModalityGroup.class);
            Utils.replaceFragment(fragmentManager, new Home());
        }
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, Utils.getHttpErrorMessageToSendLog(responseStr), "OUTPUT", "mgr"});

    }

    /**
     * getJSONObject throws if an element is not an object, which ends the loop and triggers the
     * cleanup in Download; the true argument is passed as it is to createOrUpdateByJson.
     */
    private void ParserAndSave(JSONArray json) throws JSONException {
        for(int i=0; i< json.length(); i++) {
            ModalityGroup.createOrUpdateByJson(json.getJSONObject(i), true);
        }
    }
}
