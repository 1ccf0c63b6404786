/*
 * Posts a text message to the server and then returns to Home. A message equal to the
 * default_daily_message string resource takes a special path. For it the label reads Liberando
 * Terminal, and a good reply calls setDailyTerminalBlocking on the stored terminal and shows its
 * own toast. onCreateView sets the label and posts Send after delay_screen. Send builds the body,
 * waits for the reply, shows the outcome and logs INPUT and OUTPUT entries under one UUID.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderMessage extends Fragment implements FragmentScreen {

    /**
     * Must be non-null before onCreateView, which calls message.equals; the no-argument
     * constructor leaves it null.
     */
    String message;

    public SenderMessage() {
    }

    public SenderMessage(String message) {
        this.message = message;
    }

    /**
     * Body example for hello: {"data":{"type":"messages","attributes":{"text":"hello"}}}. The
     * whole body is also written to Logcat at error level.
     */
    private String CreateJsonSend() {
        JSONObject jsonSend = new JSONObject();
        JSONObject jsonData = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();
        try {
            jsonAttributes.put("text", message);

            jsonData.put("type", "messages");
            jsonData.put("attributes", jsonAttributes);

            jsonSend.put("data", jsonData);

            Log.e("Json message",jsonSend.toString());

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
        url += "messages.json";
        String jsonSend = CreateJsonSend();
        mHttpConnection.execute(url, "POST", jsonSend);
        new HttpGraylog().execute(uuidLog, "(" + url + ") -> " + jsonSend, "INPUT", "msg");
        try {
            httpResult = mHttpConnection.get();
            if (httpResult.contains("Erro")) {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), httpResult);
            } else {
                // The comparison with the string resource is exact and case-sensitive, so only
                // that exact text takes the daily path.
                if (message.equals(getString(R.string.default_daily_message))) {
                    Terminal terminal = Terminal.getTerminal(false);
                    terminal.setDailyTerminalBlocking();
                    Toast.makeText(getContext(), "Terminal liberado.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), "Mensagem enviada com sucesso.", Toast.LENGTH_SHORT).show();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Home follows both a success and an error reply, and also an exception from get().
        getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        // The log is sent after the fragment transaction is committed; when get() threw,
        // httpResult is still the empty string.
        log = Utils.getHttpErrorMessageToSendLog(httpResult);
        new HttpGraylog().execute(uuidLog, log, "OUTPUT", "msg");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
        TextView textSend = root.findViewById(R.id.labelDownloader);
        textSend.setText(message.equals(getString(R.string.default_daily_message)) ?
                "Liberando Terminal" : "Enviando Mensagem");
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
