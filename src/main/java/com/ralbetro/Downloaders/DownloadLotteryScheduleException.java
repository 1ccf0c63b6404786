/*
 * Downloads the lottery schedule exceptions, saves each one as a local record, and then picks the
 * next screen from the id it was built with and the stored terminal's settings. onCreateView shows
 * the download screen and runs Download after the configured delay. Download waits for the
 * response, logs the request and its outcome to Graylog under one UUID, and navigates. An id of -1
 * continues a setup chain to the logo download, terminal updates or Home; any other id either
 * returns to Home or consumes that terminal update. An error response deletes every stored
 * exception before going to Home.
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
import com.ralbetro.Objects.LotteryScheduleException;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderConsumeTerminalUpdate;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLotteryScheduleException extends Fragment implements FragmentScreen {

    /**
     * -1 means the download is part of the chained setup; any other value is the id of a terminal
     * update to consume.
     */
    int id;

    public DownloadLotteryScheduleException(int id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView titleLabel = v.findViewById(R.id.labelDownloader);
        titleLabel.setText(titleLabel.getText() + "\nExceções de Horários");

        Handler screen = new Handler();
        screen.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return v;
    }

    private void Download() {
        String responseStr = "";

        HttpConnection connection = new HttpConnection();
        String uuid = UUID.randomUUID().toString();
        // A single request asks for a page of up to 1000 entries; no further pages are fetched.
        String url = Utils.getHostUrl() + "lottery_schedule_exceptions.json?page[size]=1000";
        connection.execute(new String[]{url, "GET"});
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, "(" + url + ")", "INPUT", "lse"});
        FragmentManager fragmentManager = getFragmentManager();

        try {
            responseStr = connection.get();
            if (!responseStr.contains("Erro")) {
                ParserAndSave(new JSONObject(responseStr).getJSONArray("data"));

                if(this.id != -1) {
                    // Multisale terminals go straight to Home instead of consuming the update
                    // through SenderConsumeTerminalUpdate.
                    if(Terminal.getTerminal(false).isMultisaleTerminal()) {
                        Utils.replaceFragment(fragmentManager, new Home());
                    } else {
                        Utils.replaceFragment(fragmentManager, new SenderConsumeTerminalUpdate(id, false));
                    }
                } else {
                    // DownloadLogo is built with option false, so once the logo is saved it goes
                    // to Home rather than chaining further.
                    if (Terminal.getTerminal(false).hasLogo()){
                        Utils.replaceFragment(fragmentManager,new DownloadLogo(Terminal.getTerminal(false).getUrlLogo(),getContext(),false));
                    } else {
                        if (!Terminal.getTerminal(false).isMultisaleTerminal()) {
                            Utils.replaceFragment(fragmentManager, new DownloadTerminalUpdates());
                        } else {
                            Utils.replaceFragment(fragmentManager, new Home());
                        }
                    }
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseStr);
                // Every stored LotteryScheduleException row is removed, not only the rows from
                // this run.
                SugarRecord.deleteAll(LotteryScheduleException.class);
                Utils.replaceFragment(fragmentManager, new Home());
            }
        } catch (ExecutionException | InterruptedException | JSONException e) {
            // On these exceptions the screen returns to Home, and the OUTPUT log is still sent.
            e.printStackTrace();
            Utils.replaceFragment(fragmentManager, new Home());
        }
        //sending log to graylog
        new HttpGraylog().execute(new String[]{uuid, Utils.getHttpErrorMessageToSendLog(responseStr), "OUTPUT", "lse"});
    }

    /**
     * Creates a fresh record for each array element, fills it through createOrUpdateByJson and
     * saves it; an empty array saves nothing.
     */
    private void ParserAndSave(JSONArray json) throws JSONException {
        for(int i=0; i< json.length(); i++) {
            LotteryScheduleException lotteryScheduleException = new LotteryScheduleException();
            // optJSONObject returns null instead of throwing when an element is not a JSON object,
            // so that case is left to createOrUpdateByJson.
            LotteryScheduleException.createOrUpdateByJson(lotteryScheduleException, json.optJSONObject(i));
            SugarRecord.save(lotteryScheduleException);
        }
    }
}
