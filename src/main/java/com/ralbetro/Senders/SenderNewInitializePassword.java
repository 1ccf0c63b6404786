/*
 * Asks the server for a new eight-digit initial password for a reseller's terminal, then shows it.
 * The constructor reads the reseller name and the first terminal id from the given JSON.
 * onCreateView shows a waiting label and, after the delay_screen delay, calls Send through a
 * Handler. Send builds a PUT body with getJsonTerminalUpdates, which also stores the password in
 * initPassword, and waits for the reply. It then opens ShowTerminalBetter on success or goes back
 * to MenuResellerBetter otherwise, and logs the request and the reply to Graylog under one shared
 * UUID.
 */
package com.ralbetro.Senders;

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
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.MenuResellerBetter;
import com.ralbetro.R;
import com.ralbetro.ShowTerminalBetter;
import com.ralbetro.Utilities.Utils;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderNewInitializePassword extends Fragment implements FragmentScreen{
    /**
     * Kept whole so that every failure path can rebuild MenuResellerBetter with the same reseller
     * data.
     */
    JSONObject json;


    String reselleName;
    String terminalId;
    /**
     * Set by getJsonTerminalUpdates and read afterwards by Send, both to mask the password in the
     * log and to pass it to ShowTerminalBetter, so getJsonTerminalUpdates must run first.
     */
    String initPassword;

    public SenderNewInitializePassword(JSONObject json) {
        this.json = json;

        // Any missing key, including an empty terminals array, lands in the catch, which resets
        // both fields; the null terminalId later sends Send down its error path.
        try {
            this.reselleName = json.getString("name");
            this.terminalId = json.getJSONArray("terminals").getJSONObject(0).getString("id");
        } catch (JSONException e) {
            reselleName = "Apostador";
            terminalId = null;
            e.printStackTrace();
        }

    }

    private String getJsonTerminalUpdates(){
        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();
        JSONObject attrib = new JSONObject();
        try {
            Random random = new SecureRandom();
            String s = "";
            // Generates an 8-digit password from two 4-digit blocks
            while(initPassword == null || initPassword.length() != 8) {
                // nextInt(9999) yields 0 to 9998 and %04d zero-pads it, so each block is exactly
                // four characters; for example, draws of 42 and 7301 give "00427301". While
                // initPassword is still null, one pass of the loop reaches eight characters and
                // ends it.
                s = s.concat(String.format("%04d", random.nextInt(9999)))
                        .concat(String.format("%04d", random.nextInt(9999)));
                initPassword = s;
            }



            // The body gets s, which on the first call holds the same eight digits as
            // initPassword.
            attrib.put("init_password", s);


            // Resulting body:
            // {"data":{"type":"terminals","id":…,"method":"update","attributes":{"init_password":…}}}.
            data.put("type", "terminals");
            data.put("id", terminalId);
            data.put("method", "update");
            data.put("attributes", attrib);

            json.put("data", data);

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;

    }


    private void Send(){

        HttpConnection sender = new HttpConnection();
        String message = "";
        String _id = UUID.randomUUID().toString();
        String graylogMessageSend;
        String graylogMessageReceive = "";

        String api = Utils.getHostUrl()+"terminals/"+terminalId + ".json";
        // Built before the null check, so initPassword is set even when the request is never sent.
        String json = getJsonTerminalUpdates();

        // terminalId is null only when the constructor could not read it from the JSON.
        if(terminalId == null){

            Toast.makeText(getActivity().getApplicationContext(),"Erro ao criar arquivo de update!",Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new MenuResellerBetter(this.json)).commit();

        }else{

            // The request is started with execute, and sender.get() below waits for its reply
            // string.
            sender.execute(api,"PUT",json);
            //HTTP message to graylog, without the new password
            graylogMessageSend = "("+api+") -> "+json.replace(initPassword, "***");
            // The tag "nip" together with the shared _id pairs this INPUT entry with the later
            // OUTPUT entry.
            new HttpGraylog().execute(_id, graylogMessageSend, "INPUT", "nip");

            try {
                message = sender.get();

                // Any reply containing "Erro" counts as a failure; every other reply is taken as
                // success without being parsed.
                if(!message.contains("Erro")){
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_home, new ShowTerminalBetter(reselleName, terminalId, initPassword)).commit();

                }else{
                    // Shows the server's error text, then falls back to the reseller menu built
                    // from the stored JSON.
                    Utils.showHttpErrorMessage(getActivity().getApplicationContext(),message);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_home, new MenuResellerBetter(this.json)).commit();

                }

            } catch (ExecutionException e) {
                e.printStackTrace();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new MenuResellerBetter(this.json)).commit();
            } catch (InterruptedException e) {
                e.printStackTrace();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new MenuResellerBetter(this.json)).commit();
            }

            // Also reached after ExecutionException or InterruptedException; message is then still
            // "", the reseller menu opens, and the OUTPUT entry is logged under the same _id as
            // the INPUT one.
            graylogMessageReceive = Utils.getHttpErrorMessageToSendLog(message);

            new HttpGraylog().execute(_id, graylogMessageReceive, "OUTPUT", "nip");
        }

    }







    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_transmission));

        TextView textView = (TextView) view.findViewById(R.id.labelDownloader);
        String str = "Requisitando \n Nova Senha";

        textView.setText(str);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips Send when the fragment has been detached during the delay, because Send
                // needs getActivity() for its toasts and fragment transactions.
                if (getActivity() == null) return;
                Send();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }
}
