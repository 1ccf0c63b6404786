/*
 * Removes one reseller better on the server with a DELETE, then opens the reseller better download
 * on success or Home on failure. The constructor reads the display name and id from the given
 * JSON. onCreateView shows the name and posts Send after delay_screen. Send issues the request
 * only when an id was read; otherwise it shows a toast and stays on this screen. Each request that
 * is sent is logged as an INPUT and OUTPUT pair sharing one UUID.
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
import com.ralbetro.Downloaders.DownloadResellerBetters;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderInactivateResellerBetter extends Fragment implements FragmentScreen {

    String name;
    String userId;
    JSONObject json;

    /**
     * Both fields are read in one try, so if either key is missing the name falls back to
     * Apostador and userId becomes null, even when the name alone was readable. A null userId
     * later stops the request from being sent.
     */
    public SenderInactivateResellerBetter(JSONObject json) {
        this.json = json;
        try {
            this.name = json.getString("name");
            this.userId = json.getString("id");
        } catch (JSONException e) {
            this.name = "Apostador";
            this.userId = null;
            e.printStackTrace();
        }
    }

    private String getJsonTerminalUpdates() {
        JSONObject jsonSend = new JSONObject();
        JSONObject jsonData = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();
        try {
            jsonAttributes.put("discarded_at", ClockService.getFormattedClock());

            jsonData.put("type", "reseller_better");
            jsonData.put("id", this.userId);
            jsonData.put("method", "update");
            jsonData.put("attributes", jsonAttributes);

            jsonSend.put("data", jsonData);

            return jsonSend.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void Send() {
        HttpConnection mHttpConnection = new HttpConnection();
        String httpResult = "", log;
        String uuidLog = UUID.randomUUID().toString();
        String url = Utils.getHostUrl();
        // The URL is built before the null check, so with a null userId it would read
        // reseller_betters/null.json, but it is used only in the else branch.
        url += "reseller_betters" + "/" + userId + ".json";
        if (userId == null) {
            // With no id there is no request, no log entry and no navigation; the toast is the
            // only feedback.
            Toast.makeText(getActivity().getApplicationContext(), "Erro ao criar arquivo de update!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // DELETE carries no body, so only the URL and method go to the HTTP task, and the
            // INPUT log records DELETE in place of a body.
            mHttpConnection.execute(url, "DELETE");
            new HttpGraylog().execute(uuidLog, "(" + url + ") -> DELETE", "INPUT", "dgb");
            try {
                httpResult = mHttpConnection.get();
                // An error reply and both exceptions lead to Home; only a reply without Erro opens
                // DownloadResellerBetters.
                if (httpResult.contains("Erro")) {
                    Utils.showHttpErrorMessage(getActivity().getApplicationContext(), httpResult);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadResellerBetters()).commit();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            } catch (InterruptedException e) {
                e.printStackTrace();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
            // When get() threw, httpResult is still the empty string, and the OUTPUT entry is
            // built from that.
            log = Utils.getHttpErrorMessageToSendLog(httpResult);
            new HttpGraylog().execute(uuidLog, log, "OUTPUT", "dgb");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
        TextView terminalInactivateText = root.findViewById(R.id.labelDownloader);
        terminalInactivateText.setText("Inativando Terminal\ndo " + name);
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
