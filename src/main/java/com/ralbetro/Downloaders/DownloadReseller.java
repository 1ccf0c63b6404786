/*
 * Refreshes the current terminal's reseller data from the server, then moves on to downloading the
 * reseller's logo. onCreateView shows a loading label and posts Download after a resource-defined
 * delay. Download fetches the reseller with its seller and cash boxes and passes the data object
 * to updateOrParseResellerAttributesByJson. It opens DownloadLogo only when that call returns
 * true. Every other outcome, including error replies and exceptions, replaces the screen with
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

public class DownloadReseller extends Fragment implements FragmentScreen {

    private void Download() {
        HttpConnection connection = new HttpConnection();
        String response = "";
        String session = UUID.randomUUID().toString();

        // The reseller id is read through Terminal.getTerminal(false), and the reply is applied
        // through the same call below.
        String url  = Utils.getHostUrl()+ "resellers/" + Terminal.getTerminal(false).getIdReseller() + ".json?include=seller,cash_boxes";
        connection.execute(url, "GET");
        new HttpGraylog().execute(session, "(" + url + ")", "INPUT", "lgo");

        try {
            // get() waits for the request's result; a reply containing "Erro" goes to the error
            // branch.
            response = connection.get();
            if (!response.contains("Erro")) {
                // getUrlLogo is read only after updateOrParseResellerAttributesByJson has run. A
                // false result from that call skips the logo and goes to Home.
                if (Terminal.getTerminal(false).updateOrParseResellerAttributesByJson(new JSONObject(response).getJSONObject("data"), true)) {
                    Utils.replaceFragment(getFragmentManager(), new DownloadLogo(Terminal.getTerminal(false).getUrlLogo(), this.getContext(), false));
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), response);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }
        // Sent on every route with the same session id as the INPUT record; response keeps its
        // initial value if get() threw.
        new HttpGraylog().execute(session, Utils.getHttpErrorMessageToSendLog(response), "OUTPUT", "lgo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(this.getActivity(), this.getActivity().getString(R.string.app_title_download));

        TextView labelDownloader = (TextView) view.findViewById(R.id.labelDownloader);
        // The label keeps its layout text and adds a Logo line. Download is then posted after the
        // delay_screen resource and is skipped if the fragment has no activity by then.
        labelDownloader.setText(labelDownloader.getText()+"\n Logo");

        (new Handler()).postDelayed(new Runnable() { @Override public void run() { if (getActivity() == null) return; Download(); } }, getActivity().getResources().getInteger(R.integer.delay_screen));

        this.notShowNavigationScreen(container);

        return view;
    }
}
