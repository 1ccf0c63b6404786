/*
 * Downloads the kept guess exception overrides as a single page of up to 1000 records, stores each
 * one through GuessException.createOrUpdateByJson, and moves on to the next screen. The field id
 * picks that screen: -1 continues the chain with DownloadLotteryScheduleException, and any other
 * value goes to SenderConsumeTerminalUpdate. After an error response or an exception, all stored
 * GuessException rows are deleted and the app returns to Home, so a failed download leaves none of
 * its rows behind.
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
import androidx.fragment.app.FragmentManager;

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderConsumeTerminalUpdate;
import com.ralbetro.Utilities.Utils;

import java.text.ParseException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadGuessException extends Fragment implements FragmentScreen {

    /**
     * -1 continues the download chain. Any other value is passed to SenderConsumeTerminalUpdate.
     * Download declares a local String id, so this field is read there as this.id.
     */
    int id;

    public DownloadGuessException(int id) {
        this.id = id;
    }

    /**
     * Rows are saved one at a time. An exception partway through leaves the earlier rows stored
     * until the failure handler deletes all of them.
     */
    private void ParserAndSave(JSONArray jsonArray) throws JSONException, ParseException {
        for (int i = 0; i < jsonArray.length(); i++) {
            GuessException.createOrUpdateByJson(jsonArray.optJSONObject(i), true);
        }
    }

    /**
     * Shared by all four exception types. It shows the exception text, clears the stored guess
     * exceptions and returns to Home.
     */
    private void onDownloadFailed(FragmentManager fragmentManager, Exception e) {
        Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        SugarRecord.deleteAll(GuessException.class);
        Utils.replaceFragment(fragmentManager, new Home());
    }

    private void Download() {
        HttpConnection httpDownload = new HttpConnection();
        String output = "";
        String id = UUID.randomUUID().toString();

        String action_params = "&page[size]=1000&filter[kept]=true";

        String url = Utils.getHostUrl() + "guess_exception_overrides.json?" + action_params;
        httpDownload.execute(url, "GET");
        new HttpGraylog().execute(id, "(" + url + ")", "INPUT", "gex");
        // The manager is captured before the blocking get. It is used for every replacement except
        // the one to SenderConsumeTerminalUpdate.
        FragmentManager fragmentManager = getFragmentManager();
        try {
            output = httpDownload.get();
            if (!output.contains("Erro")) {
                ParserAndSave(new JSONObject(output).getJSONArray("data"));
                if (this.id != -1)
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_home, new SenderConsumeTerminalUpdate(this.id, false))
                            .commit();
                else
                    Utils.replaceFragment(fragmentManager, new DownloadLotteryScheduleException(-1));
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), output);
                SugarRecord.deleteAll(GuessException.class);
                Utils.replaceFragment(fragmentManager, new Home());
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            onDownloadFailed(fragmentManager, e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            onDownloadFailed(fragmentManager, e);
        } catch (ParseException e) {
            e.printStackTrace();
            onDownloadFailed(fragmentManager, e);
        } catch (JSONException e) {
            e.printStackTrace();
            onDownloadFailed(fragmentManager, e);
        }

        // Logged on every path, including after an exception.
        new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(output), "OUTPUT", "gex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView text = view.findViewById(R.id.labelDownloader);
        text.setText(text.getText() + "\nCotados");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment has left its activity during the delay, no download runs.
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);
        return view;
    }
}
