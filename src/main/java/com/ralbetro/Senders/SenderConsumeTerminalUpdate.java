/*
 * Confirms to the server that terminal update id has been consumed, by a PUT of a consumed_at
 * timestamp. After a good reply it either clears local tables and closes the activity, or moves on
 * to downloading terminal updates. onCreateView shows the update number and posts Send after the
 * delay_screen interval. Send builds the body, waits for the reply and logs INPUT and OUTPUT
 * entries under one UUID.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Downloaders.DownloadTerminalUpdates;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderConsumeTerminalUpdate extends Fragment implements FragmentScreen {

    /**
     * id is the terminal update id, used in both the URL and the body; shutdown selects the path
     * taken after a good reply.
     */
    int id;
    boolean shutdown;

    public SenderConsumeTerminalUpdate(int id, boolean shutdown) {
        this.id = id;
        this.shutdown = shutdown;
    }

    /**
     * Body example for id 12:
     * {"data":{"type":"terminal_updates","id":12,"method":"update","attributes":{"consumed_at":<clock
     * text>}}}. The id is put as a number, not a string.
     */
    private String getJsonConsumeTerminalUpdates() {
        JSONObject jsonSend = new JSONObject();
        JSONObject jsonData = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();
        try {
            jsonAttributes.put("consumed_at", ClockService.getFormattedClock());

            jsonData.put("type", "terminal_updates");
            jsonData.put("id", this.id);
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
        url += "terminal_updates" + "/" + id + ".json";
        String jsonSend = getJsonConsumeTerminalUpdates();
        // The body holds no password, so the INPUT entry logs it unmasked.
        new HttpGraylog().execute(uuidLog, "(" + url + ") -> " + jsonSend, "INPUT", "ctu");
        mHttpConnection.execute(url, "PUT", jsonSend);
        // Taken before the wait on get() and used only on the non-shutdown path.
        FragmentManager fm = getFragmentManager();
        try {
            httpResult = mHttpConnection.get();
            // On an error reply the message is shown and no navigation follows, so this screen
            // stays up; the same holds when get() throws.
            if (httpResult.contains("Erro")) {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), httpResult);
            } else {
                if (shutdown) {
                    // clearAllTables(true) runs before finish(), so the activity closes only after
                    // the clearing call returns.
                    Utils.clearAllTables(true);
                    getActivity().finish();
                } else {
                    Utils.replaceFragment(fm, new DownloadTerminalUpdates());
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log = Utils.getHttpErrorMessageToSendLog(httpResult);
        new HttpGraylog().execute(uuidLog, log, "OUTPUT", "ctu");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
        TextView textUpdates = root.findViewById(R.id.labelDownloader);
        textUpdates.setText("Confirmando\nAtualização " + id);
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
