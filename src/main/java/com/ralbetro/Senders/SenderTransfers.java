/*
 * Posts a cash transfer between two cash boxes and, on success, updates the local balance and
 * prints a receipt. The constructor stores the ids, display names, value, category and notes.
 * onCreateView shows a waiting label and calls Send after the delay_screen delay. Send posts the
 * body from CreateJsonSend, waits for the reply, and opens PrintReceiptTransferring, or returns to
 * Menu on an error text or a failed request. The request and reply are logged to Graylog under one
 * UUID with the tag "ctf".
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
import com.ralbetro.Printers.PrintReceiptTransferring;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cria o json para a transferencia de dinheiro.
 */

public class SenderTransfers extends Fragment implements FragmentScreen {

    /**
     * The two ids go into the request body; the two names are used only on the receipt.
     */
    int cashBoxSenderId;
    String senderName;
    int cashBoxReceiverId;
    String receiverName;
    /**
     * Sent as value and, once the server accepts the transfer, added to the local terminal
     * balance.
     */
    double value;
    String category;
    String notes;

    public SenderTransfers(int cashBoxSenderId, String senderName, int cashBoxReceiverId, String receiverName, double value, String category, String notes) {
        this .cashBoxSenderId = cashBoxSenderId;
        this.senderName = senderName;
        this.cashBoxReceiverId = cashBoxReceiverId;
        this.receiverName = receiverName;
        this.value = value;
        this.category = category;
        this.notes = notes;
    }

//#########################################################################################################
    /**
     * Cria o json para ser enviado ao website.
     */

    private String CreateJsonSend(){
        JSONObject fin = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject attr = new JSONObject();

        try {

            // put with a double throws JSONException for NaN or infinity, and the method then
            // returns null. A null category or notes removes that key instead of writing a JSON
            // null.
            attr.put("sender_id", cashBoxSenderId);
            attr.put("receiver_id", cashBoxReceiverId);
            attr.put("value", value);
            attr.put("category", category);
            attr.put("notes", notes);
            // Resulting body:
            // {"data":{"method":"create","type":"cash_boxes/cash_transfers","attributes":{"sender_id":…,"receiver_id":…,"value":…,"category":…,"notes":…}}}.
            data.put("method", "create");
            data.put("type", "cash_boxes/cash_transfers");
            data.put("attributes", attr);

            fin.put("data", data);

            return fin.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

//####################################################################################################

    private void Send(){
        HttpConnection sender = new HttpConnection();
        String message = "";
        String _id = UUID.randomUUID().toString();
        String graylogMessageSend;
        String graylogMessageReceive = "";

        String api = Utils.getHostUrl()+"cash_boxes/cash_transfers.json";

        String json = CreateJsonSend();
        sender.execute(api,"POST",json);
        //HTTP message to graylog
        graylogMessageSend = "("+api+") -> "+json;
        new HttpGraylog().execute(_id, graylogMessageSend, "INPUT", "ctf");

        try {
            message = sender.get();

            // Any reply without "Erro" counts as success; the reply itself is never parsed.
            if(!message.contains("Erro")){
                Terminal terminal = Terminal.getTerminal(false);
                // The full value is added to the balance of the terminal from
                // Terminal.getTerminal(false), and only after a successful reply, so a failed
                // transfer leaves the balance unchanged.
                terminal.addBalance(value);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new PrintReceiptTransferring(senderName, receiverName, value)).commit();
            }else{
                // Shows the server's error text, then returns to the main menu without touching
                // the balance.
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(),message);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new Menu()).commit();
            }

        } catch (ExecutionException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new Menu()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new Menu()).commit();
        }

        // Also reached after ExecutionException or InterruptedException; message is then "" and the
        // menu opens, but the OUTPUT entry still shares _id with the INPUT one.
        graylogMessageReceive = Utils.getHttpErrorMessageToSendLog(message);

        new HttpGraylog().execute(_id, graylogMessageReceive, "OUTPUT", "ctf");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_transmission));

        TextView textView = (TextView) view.findViewById(R.id.labelDownloader);
        String str = "Efetuando \n Transação";
        textView.setText(str);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips Send when the fragment has been detached during the delay, because Send
                // needs getActivity().
                if (getActivity() == null) return;
                Send();
            }
        },  getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }
}
