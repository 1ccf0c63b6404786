/*
 * Loads the prizes of one bet that are waiting for release and passes them to the release receipt
 * screen. onCreateView shows a loading label and posts Download after a configured delay. Download
 * builds a GET filtered on the bet id, logs the request, waits for the reply, and then either
 * returns to Menu or hands the list built by Parser, with its summed value, to
 * PrintReceiptPrizeRelease. Parser fills the list and totalValuePerPrize fields, so it must run
 * before those fields are read. The reseller and seller names stay empty strings here.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemPrizeRelease;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Printers.PrintReceiptPrizeRelease;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCheckAwards extends Fragment implements FragmentScreen {

    /**
     * Bet id used as the bet_poule_id filter and forwarded to the receipt; it is null when the
     * no-argument constructor is used.
     */
    String betPouleId;
    String betReseller = "", betSeller = "";
    List<Item> list;
    double totalValuePerPrize;

    public DownloadCheckAwards() {
    }

    public DownloadCheckAwards(String betPouleId) {
        this.betPouleId = betPouleId;
    }

    // Parser Response.
    private void Parser(JSONArray array) throws JSONException {
        // Builds one ItemPrizeRelease per prize from the guess, modality name, lottery schedule
        // name, placing, value per guess and prize value, and adds up each prize value. Any
        // missing nested field is rethrown as JSONException, so Download shows the read-error
        // toast. Example: prizes worth 10.0 and 5.5 give totalValuePerPrize 15.5.
        list = new ArrayList<>();
        totalValuePerPrize = 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(new ItemPrizeRelease(array.getJSONObject(i).getString("winning_guess"), array.getJSONObject(i).getJSONObject("bet_game").getJSONObject("modality_override").getString("name"), array.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("lottery_schedule_override").getString("name"), array.getJSONObject(i).getString("winning_guess_placing"), array.getJSONObject(i).getJSONObject("bet_game").getDouble("value_per_guess"), array.getJSONObject(i).getDouble("value"), null, false, true));
            } catch (Exception e) {
                throw new JSONException(e.toString());
            }
            totalValuePerPrize = totalValuePerPrize + array.getJSONObject(i).getDouble("value");
        }
        // The last item is taken out, has its separator turned off and is put back, so only the
        // final row of the receipt has no divider. This needs at least one prize; Download answers
        // the empty case before calling Parser.
        ItemPrizeRelease finalItem = (ItemPrizeRelease) list.get(list.size() - 1);
        list.remove(list.size() - 1);
        finalItem.setShowSeparator(false);
        list.add(finalItem);
    }

    private void Download() {
        HttpConnection conn = new HttpConnection();
        String responseToReturn = "";
        String logId = UUID.randomUUID().toString();
        String urlToGraylog = Utils.getHostUrl() + "prizes.json?include=bet_game,bet_game.modality_override,bet_lottery_schedule_override.lottery_schedule_override&filter[bet_poule_id][eq]=" + betPouleId + "&filter[status]=waiting_release";
        String log = "(" + urlToGraylog + ")";

        conn.execute(urlToGraylog, "GET");
        new HttpGraylog().execute(logId, log, "INPUT", "cka");

        try {
            responseToReturn = conn.get();
            Log.e("RESPONSE_C", responseToReturn);
            if (!responseToReturn.contains("Erro")) {
                // The empty data array is matched by exact text, so this branch applies only when
                // the server sends it with no spacing.
                if (responseToReturn.equals("{\"data\":[]}")) {
                    Toast.makeText(getContext(), "No momento, não há prêmio pendente de liberação!", Toast.LENGTH_LONG).show();
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
                } else {
                    JSONObject queueBalance = new JSONObject(responseToReturn);
                    Parser(queueBalance.getJSONArray("data"));
                    // The three boolean flags and the empty reseller and seller names are passed
                    // as they stand to the receipt screen.
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintReceiptPrizeRelease(betPouleId, totalValuePerPrize, list, false, true, false, betReseller, betSeller)).commit();
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), responseToReturn);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Não foi possível ler a resposta do servidor!", Toast.LENGTH_LONG).show();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        }

        // Sent after the try block with the same log id, carrying whatever responseToReturn held
        // last.
        new HttpGraylog().execute(logId, Utils.getHttpErrorMessageToSendLog(responseToReturn), "OUTPUT", "cka"); // Response Parser log.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView textContacts = (TextView)rootView.findViewById(R.id.labelDownloader);
        textContacts.setText("Buscando\nPrêmios");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity is null if the fragment was detached during the delay; Download
                // needs the activity and its fragment manager.
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);
        return rootView;
    }

}
