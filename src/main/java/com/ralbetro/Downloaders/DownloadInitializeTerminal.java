/*
 * Registers this device as a terminal. It saves a new Terminal row carrying the app version,
 * fetches the terminal by id using the init password along with its reseller data, and fills the
 * row from the response. On success, a multisale terminal goes straight to Home, and any other
 * terminal starts the download chain at DownloadSchedulesOverride. On an error response or a
 * caught exception, all Terminal rows are deleted and the app returns to Login.
 */
package com.ralbetro.Downloaders;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Login;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInitializeTerminal extends Fragment implements FragmentScreen {
    /**
     * Terminal id placed in the request path.
     */
    String idTerminal;
    /**
     * Sent as the init_password query parameter and masked in the logged URL.
     */
    String initPassword;

    /**
     * Public no-argument constructor that Android uses to recreate the fragment. It leaves both
     * fields null.
     */
    public DownloadInitializeTerminal() {}

    public DownloadInitializeTerminal(String idTerminal, String initPassword) {
        this.idTerminal = idTerminal;
        this.initPassword = initPassword;
    }

    private void Download() {
        HttpConnection httpDownload = new HttpConnection();
        Terminal terminal = new Terminal(Utils.getAplicationVersion(getContext()));
        // The terminal row is saved before the request. An error response deletes every Terminal
        // row, this one included, and returns to Login. An exception does the same.
        SugarRecord.save(terminal);
        String output = "";
        String id = UUID.randomUUID().toString();

        // include asks for the reseller's cash boxes, config and seller plus the terminal config.
        // extra_fields adds the terminal's bet count and the reseller's balance.
        String action_params =
                "include=reseller.cash_boxes,reseller.reseller_config,reseller.seller,terminal_config" +
                "&app_version=" + terminal.getVersion() +
                "&model=Android " + Build.VERSION.RELEASE +
                "&init_password=" + initPassword +
                "&extra_fields[terminals]=bets_count&extra_fields[resellers]=balance";

        String url = Utils.getHostUrl() + "terminals/" + idTerminal + ".json?" + action_params;
        httpDownload.execute(url, "GET");
        // The init password is masked before the request is logged
        new HttpGraylog().execute(id, "(" + url.replace("&init_password=" + initPassword, "&init_password=***") + ")", "INPUT", "ini");
        try {
            output = httpDownload.get();
            if (!output.contains("Erro")) {
                // Attributes are read from the data object, and the second save stores them.
                terminal.updateAttributesByJson(new JSONObject(output).getJSONObject("data"));
                SugarRecord.save(terminal);

                // A multisale terminal skips the schedule download and opens Home directly. Any
                // other terminal begins the download chain, passing -1.
                if (terminal.isMultisaleTerminal())
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                else
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadSchedulesOverride(-1, false, false)).commit();
            } else {
                // The raw response text is shown to the user.
                Toast.makeText(getContext(), output, Toast.LENGTH_SHORT).show();
                SugarRecord.deleteAll(Terminal.class);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Login()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(Terminal.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Login()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(Terminal.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Login()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            SugarRecord.deleteAll(Terminal.class);
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Login()).commit();
        }

        // Sent on every path after the screen change, paired with the INPUT entry through id.
        new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(output), "OUTPUT", "ini");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView text = view.findViewById(R.id.labelDownloader);
        text.setText(text.getText() + "\nTerminal");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment has left its activity during the delay, no request runs.
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }
}
