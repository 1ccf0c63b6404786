/*
 * Registers a new better under the current terminal's reseller and shows the terminal the server
 * creates for it. onCreateView shows a waiting label and calls Send after the delay_screen delay.
 * Send posts the body from getJson and waits for the reply. On success,
 * getTerminalBetterInformation copies the new terminal's id and initial password into fields
 * before they are passed to ShowTerminalBetter. Failures show the server error or go back to Menu,
 * and the request and reply are logged to Graylog under one UUID with the tag "rgb".
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.ShowTerminalBetter;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SenderResellerBetter extends Fragment implements FragmentScreen {


    /**
     * Sent as the better's name and shown again on ShowTerminalBetter.
     */
    String resellerBetterName;
    /**
     * This field and the next are set only by getTerminalBetterInformation.
     */
    String terminalBetterIdentification;
    String terminalBetterPassword;

    public SenderResellerBetter(String resellerBetterName)
    {
        this.resellerBetterName = resellerBetterName;
    }

    public String getJson(){
        JSONObject data = new JSONObject();
        JSONObject attr = new JSONObject();

        try {
            // Resulting body:
            // {"data":{"attributes":{"reseller_id":…,"name":…},"type":"reseller_betters","method":"create"}},
            // with reseller_id taken from the terminal returned by Terminal.getTerminal(false).
            attr.put("reseller_id", Terminal.getTerminal(false).getIdReseller());
            attr.put("name", resellerBetterName);
            data.put("attributes", attr);
            data.put("type", "reseller_betters");
            data.put("method", "create");

            JSONObject fin = new JSONObject();
            fin.put("data", data);

            return fin.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    public void getTerminalBetterInformation(JSONObject jsonObject) throws JSONException{

        // included is present because the URL in Send asks for include=terminals. Its first entry
        // is taken as the new terminal, and a missing key or an empty array throws JSONException
        // to the caller.
        JSONArray jr = jsonObject.getJSONArray("included");
        terminalBetterIdentification = jr.getJSONObject(0).getString("id");
        terminalBetterPassword = jr.getJSONObject(0).getJSONObject("attributes").getString("init_password");
    }


    private void Send(){
        HttpConnection sender = new HttpConnection();

        String _id = UUID.randomUUID().toString();
        String graylogMessageSend;
        String graylogMessageReceive = "";

        String api = Utils.getHostUrl()+"reseller_betters.json?include=terminals";

        String json = getJson();

        sender.execute(api,"POST",json);
        //HTTP message to graylog
        graylogMessageSend = "("+api+") -> "+json;
        new HttpGraylog().execute(_id, graylogMessageSend, "INPUT", "rgb");

        String str = "";
        try {
            str = sender.get();
            // Any reply without "Erro" counts as success and must contain included; otherwise the
            // JSONException catch returns to Menu.
            if(!str.contains("Erro")){
                // Must run before ShowTerminalBetter is built, because it fills the two fields
                // passed to it.
                getTerminalBetterInformation(new JSONObject(str));

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new ShowTerminalBetter(resellerBetterName, terminalBetterIdentification, terminalBetterPassword)).commit();

            }else{
                // Shows the server's error text and then returns to the main menu.
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(),str);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new Menu()).commit();

            }

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new Menu()).commit();
        }

        // Also reached after a caught exception; str may then be "" and, if the request failed, no
        // screen change happens, but the OUTPUT entry still shares _id with the INPUT one.
        graylogMessageReceive = Utils.getHttpErrorMessageToSendLog(str);

        new HttpGraylog().execute(_id, graylogMessageReceive, "OUTPUT", "rgb");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_transmission));

        TextView textView = (TextView) view.findViewById(R.id.labelDownloader);
        String str = "Cadastrando \n Apostador";
        textView.setText(str);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips Send when the fragment has been detached during the delay, because Send
                // needs getActivity().
                if (getActivity() == null) return;
                Send();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }
}
