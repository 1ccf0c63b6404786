/*
 * Raises the current terminal's bet counter on the server by one. Once the server accepts, it
 * raises the stored local count as well and hands the bet on to SenderBet. The constructor keeps
 * the bet and the FillBetGame caller, and onCreateView shows a progress label and posts Send after
 * delay_screen. On an error reply or an exception, control returns to the caller through
 * showValidOrMoreGames(false) or printerBet(false), chosen by the current terminal's
 * direct-printing setting. INPUT and OUTPUT log entries share one UUID.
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

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderIncreaseBetsCount extends Fragment implements FragmentScreen {

    Bet aBet;
    /**
     * father supplies the fragment shown when the request fails and is passed on to SenderBet on
     * success.
     */
    FillBetGame father;

    public SenderIncreaseBetsCount(Bet bet, FillBetGame father) {
        this.aBet = bet;
        this.father = father;
    }

    private String getJsonTerminalUpdates() {
        JSONObject jsonData = new JSONObject();
        JSONObject jsonSend = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();
        try {
            jsonData.put("type", "multisale_terminals");
            jsonData.put("id", Terminal.getTerminal(false).getIdTerminal());
            jsonData.put("method", "update");
            // The value sent is the stored count plus one: with 41 stored, the body carries
            // current_bets_count 42. The stored count itself changes only after a good reply, so a
            // failed request leaves it at 41 and a retry sends 42 again.
            jsonAttributes.put("current_bets_count", Terminal.getTerminal(false).getBetsCount() + 1);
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
        url += "multisale_terminals" + "/" + Terminal.getTerminal(false).getIdTerminal() + ".json";
        String jsonSend = getJsonTerminalUpdates();
        mHttpConnection.execute(url, "PUT", jsonSend);
        new HttpGraylog().execute(uuidLog, "(" + url + ") -> " + jsonSend, "INPUT", "mtc");
        try {
            httpResult = mHttpConnection.get();
            if (!httpResult.contains("Erro")) {
                // The terminal is read again after the reply, then its count is incremented and
                // saved with SugarRecord, so the local value moves to the number the server
                // accepted.
                Terminal terminal = Terminal.getTerminal(false);
                terminal.setBetsCount(terminal.getBetsCount() + 1);
                SugarRecord.save(terminal);
                getFragmentManager().beginTransaction().replace(R.id.container_home,
                        new SenderBet(aBet, father))
                        .commit();
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), httpResult);
                // The fallback screen depends on isDirectPrinting of
                // Terminal.getCurrentTerminal(), a different lookup from the getTerminal(false)
                // used for the count.
                if (Terminal.getCurrentTerminal().isDirectPrinting())
                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                            father.showValidOrMoreGames(false))
                            .commit();
                else
                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                            father.printerBet(false))
                            .commit();
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            if (Terminal.getCurrentTerminal().isDirectPrinting())
                getFragmentManager().beginTransaction().replace(R.id.container_home,
                        father.showValidOrMoreGames(false))
                        .commit();
            else
                getFragmentManager().beginTransaction().replace(R.id.container_home,
                        father.printerBet(false))
                        .commit();
        }
        log = Utils.getHttpErrorMessageToSendLog(httpResult);
        new HttpGraylog().execute(uuidLog, log, "OUTPUT", "mtc");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
        TextView textSenderIncreaseCount = root.findViewById(R.id.labelDownloader);
        textSenderIncreaseCount.setText("Incrementando\nNúmero Aposta");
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
