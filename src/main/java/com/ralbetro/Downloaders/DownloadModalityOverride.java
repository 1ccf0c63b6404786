/*
 * Downloads the enabled modality overrides, including each modality's group and its related
 * combined, composed and sub-modalities, and saves one local record per item. onCreateView shows
 * the download screen and calls Download after the configured delay. Download waits for the
 * response, logs the request and its outcome to Graylog under one shared UUID, and picks the next
 * screen. An id of -1 continues the setup chain with DownloadModalityGroup(-1, false), which then
 * moves on to DownloadGuessException(-1); any other id consumes that terminal update. Every
 * failure deletes all stored overrides and replaces the home container with Home.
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
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderConsumeTerminalUpdate;
import com.ralbetro.Utilities.Utils;

import java.text.ParseException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadModalityOverride extends Fragment implements FragmentScreen {

    /**
     * -1 marks the chained setup run; any other value is a terminal update id passed to
     * SenderConsumeTerminalUpdate.
     */
    int id;

    public DownloadModalityOverride(int id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView titleLabel = v.findViewById(R.id.labelDownloader);
        titleLabel.setText(titleLabel.getText() + "\nModalidades");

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
        // The include list asks the server to embed the related modality data in the same
        // response, and filter[enabled]=true limits the results to enabled overrides; only one
        // page of up to 1000 is requested.
        String url = Utils.getHostUrl()+"modality_overrides.json?include=modality" +
                ".modality_group,modality.combined_modality,modality" +
                ".composed_modality,modality.modalities&page[size]=1000&filter[enabled]=true";
        connection.execute(new String[]{url, "GET"});
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, "("+url+")","INPUT","mod"});
        FragmentManager fragmentManager = getFragmentManager();

        try {
            responseStr = connection.get();
            // A response text containing "Erro" is treated as a failure, and no parsing is
            // attempted.
            if(!responseStr.contains("Erro")) {
                ParserAndSave(new JSONObject(responseStr).getJSONArray("data"));
                if(this.id != -1) {
                    Utils.replaceFragment(fragmentManager, new SenderConsumeTerminalUpdate(id, false));
                } else {
                    Utils.replaceFragment(fragmentManager, new DownloadModalityGroup(-1, false));
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseStr);
                SugarRecord.deleteAll(ModalityOverride.class);
                // This path commits the replacement into container_home directly on the fragment
                // manager, not through Utils.replaceFragment.
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ModalityOverride.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ModalityOverride.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (ParseException e) {
            e.printStackTrace();
            // ParseException comes from createOrUpdateByJson, so the rows saved for earlier items
            // in this run are wiped along with all older ones.
            SugarRecord.deleteAll(ModalityOverride.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(ModalityOverride.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, Utils.getHttpErrorMessageToSendLog(responseStr),"OUTPUT","mod"});

    }

    /**
     * Builds and saves a new ModalityOverride for each element in array order; an element that is
     * not an object or fails to parse stops the loop and leaves the cleanup to Download.
     */
    private void ParserAndSave(JSONArray json) throws JSONException, ParseException {
        for(int i=0; i< json.length(); i++) {
            ModalityOverride modalityOverride = new ModalityOverride();
            ModalityOverride.createOrUpdateByJson(modalityOverride, json.getJSONObject(i));
            SugarRecord.save(modalityOverride);
        }
    }

}
