/*
 * Checks whether this terminal is still accepted as a multi-reseller terminal and routes the app
 * to match. After the configured delay, Download requests the terminal's multisale record. A
 * successful reply opens Home. A 403 opens ShowMessage; if the terminal is kept, it also shows an
 * inactive notice and updates the kept state through Terminal. Other errors show their message and
 * open Home. The start and end of the check are logged under one random id.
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

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.ShowMessage;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class DownloadCheckMultisaleKept extends Fragment implements FragmentScreen {

    private void Download() {
        HttpConnection conn = new HttpConnection();
        String responseToReturn = "";

        String logId = UUID.randomUUID().toString();
        String urlToGraylog = Utils.getHostUrl() + "multisale_terminals/" + Terminal.getTerminal(false).getIdTerminal() + ".json";
        String log = "(" + urlToGraylog + ")";

        conn.execute(urlToGraylog, "GET");
        new HttpGraylog().execute(logId, log, "INPUT", "mck"); // Started log.

        try {
            responseToReturn = conn.get();
            if (!responseToReturn.contains("Erro")) {
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            } else if (Utils.getCodeByErrorMessage(responseToReturn) == 403) {
                // The toast and updateKeptTerminal apply only when the terminal is currently kept;
                // ShowMessage opens either way.
                if(Terminal.getTerminal(false).isKept()) {
                    Toast.makeText(getContext(), "Terminal encontra-se inativado!", Toast.LENGTH_LONG).show();
                    Terminal.getTerminal(false).updateKeptTerminal();
                }
                getFragmentManager().beginTransaction().replace(R.id.container_home, new ShowMessage("", null, 0)).commit();
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseToReturn);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }
        new HttpGraylog().execute(logId, Utils.getHttpErrorMessageToSendLog(responseToReturn), "OUTPUT", "mck"); // Finished log.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), "MultiRevenda");
        TextView textContacts = (TextView)rootView.findViewById(R.id.labelDownloader);
        textContacts.setText("Checando Terminal \n MultiRevenda");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the download if the fragment was detached before the delay ran out.
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);
        return rootView;
    }

}
