/*
 * Releases the prizes of one bet on the server and turns the reply into a printable receipt.
 * onCreateView shows a waiting label and, after the delay_screen delay, calls Send. Send posts the
 * body from CreateJsonSend, waits for the reply and picks the next screen from its text. On
 * success, Parser fills list, totalPrize, betReseller and betSeller, and those fields are handed
 * to PrintReceiptPrizeRelease. A reply saying everything was already released goes to ShowMessage;
 * a reply saying there was nothing to release goes to a receipt only when the terminal prints
 * non-winning bets; any other error returns to Menu, and the request and reply are logged to
 * Graylog under one UUID with the tag "prz".
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemPrizeRelease;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.BetGame;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrintReceiptPrizeRelease;
import com.ralbetro.R;
import com.ralbetro.ShowMessage;
import com.ralbetro.Utilities.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Com base na resposta do website, criação do json de envio para a criação do json de respota para impressão.
 */

public class SenderPrizeRelease extends Fragment implements FragmentScreen {
    /**
     * Sent as bet_poule_id and passed on to whichever screen follows.
     */
    String betId;
    String betAuthCode;
    /**
     * These four fields are filled only by Parser; the receipt screens read them afterwards.
     */
    List<Item> list;
    double totalPrize;
    String betReseller, betSeller;

    public SenderPrizeRelease(String betId, String betAuthCode) {
        this.betId = betId;
        this.betAuthCode = betAuthCode;
    }



//###########################################################################################
    /**
     * Faz a criação do json que sera enviado para o website
     */

    private String CreateJsonSend(){
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject attr = new JSONObject();

        try {

            attr.put("bet_poule_id", betId);

            // An empty code is sent as an explicit JSON null, so the key is present with a null
            // value rather than an empty string.
            if(betAuthCode.isEmpty()){
                attr.put("bet_auth_code", JSONObject.NULL);
            }else{
                attr.put("bet_auth_code", betAuthCode);

            }

            // Resulting body:
            // {"data":{"type":"prize_releases","attributes":{"bet_poule_id":…,"bet_auth_code":…}}}.
            data.put("type","prize_releases");
            data.put("attributes",attr);

            json.put("data", data);

            Log.e("Json message", json.toString());

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

//###########################################################################################
    /**
     * Tratamento da string de resposta para um objeto JSON e obtem as informações para a impressão
     */
    private void Parser(JSONObject data) throws JSONException, ParseException {

        // A fresh list on each call, so a second parse does not append to earlier items.
        list = new ArrayList<Item>();

        BetGame betGame;

        // The nested keys read here and in the loop exist only because the URL in Send asks the
        // server to include them.
        JSONArray jsonArrayPrizes = data.getJSONObject("data").getJSONArray("prizes");
        totalPrize =  data.getJSONObject("data").getDouble("value");
        betReseller = data.getJSONObject("data").getString("bet_reseller");
        betSeller = data.getJSONObject("data").getString("bet_seller");

        JSONObject jsonBetLotteryScheduleOverride;
        JSONObject jsonBetGame;

        for(int i = 0; i < jsonArrayPrizes.length(); i++){

            jsonBetLotteryScheduleOverride = jsonArrayPrizes.getJSONObject(i);
            jsonBetGame = jsonBetLotteryScheduleOverride.getJSONObject("bet_game");

            betGame = BetGame.betGameFromJson(jsonBetGame);

            // Each prize becomes one item holding its guess, modality name, lottery schedule name,
            // placing, value per guess and prize value. The placing comes from
            // betGame.getPlacingPrize when the current terminal has isFindPlacingPrize set, and
            // otherwise from the server's winning_guess_placing.
            list.add(new ItemPrizeRelease(jsonArrayPrizes.getJSONObject(i).getString("winning_guess"),
                    jsonArrayPrizes.getJSONObject(i).getJSONObject("bet_game").getJSONObject("modality_override").getString("name"),
                    jsonArrayPrizes.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("lottery_schedule_override").getString("name"),
                    Terminal.getCurrentTerminal().isFindPlacingPrize() ? betGame.getPlacingPrize(jsonBetLotteryScheduleOverride) : jsonArrayPrizes.getJSONObject(i).getString("winning_guess_placing"),
                    jsonArrayPrizes.getJSONObject(i).getJSONObject("bet_game").getDouble("value_per_guess"),
                    jsonArrayPrizes.getJSONObject(i).getDouble("value"),
                    null,
                    false, true));
        }

        // Replaces the last item with itself after setShowSeparator(false), so only the final row
        // is drawn without a separator. Order is kept because the item is removed from the end and
        // added back at the end. This step needs at least one prize: with an empty array, size()-1
        // is -1 and list.get throws.
        ItemPrizeRelease itemPrizeRelease = (ItemPrizeRelease) list.get(list.size()-1 );
        list.remove(list.size()-1);
        itemPrizeRelease.setShowSeparator(false);
        list.add(itemPrizeRelease);
    }

//#########################################################################################################

    private void Send(){
        HttpConnection sender = new HttpConnection();
        String message = "";
        String _id = UUID.randomUUID().toString();
        String graylogMessageSend;
        String graylogMessageReceive = "";

        // include makes the server embed each prize's bet_game.modality_override and
        // bet_lottery_schedule_override.lottery_schedule_override, and extra_fields adds
        // bet_reseller and bet_seller; Parser reads all of them.
        String api = Utils.getHostUrl()+"prize_releases" +
                ".json?include=prizes.bet_game.modality_override,prizes.bet_lottery_schedule_override.lottery_schedule_override&" +
                "extra_fields[prize_releases]=bet_reseller,bet_seller";

        String json = CreateJsonSend();
        sender.execute(api,"POST",json);
        //HTTP message to graylog
        graylogMessageSend = "("+api+") -> "+json;
        new HttpGraylog().execute(_id, graylogMessageSend, "INPUT", "prz");


        try {
            message = sender.get();
            Log.e("HERE_RES", message);
            // Any reply without "Erro" is treated as success and must parse; otherwise the
            // JSONException or ParseException catch returns to Menu.
            if(!message.contains("Erro")){

                Parser(new JSONObject(message));
                getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintReceiptPrizeRelease(betId, totalPrize, list, false, false, false, betReseller, betSeller)).commit();
            }else if(message.contains("Todos os prêmios já foram liberados")){
                getFragmentManager().beginTransaction().replace(R.id.container_home, new ShowMessage(


                        betId,
                        null,
                        -3)).commit();
            }else if(message.contains("Não existem prêmios a serem liberados.") && Terminal.getTerminal(false).isPrintNonWinningBets()){
                // Parser has not run on this reply, so the receipt gets list, totalPrize,
                // betReseller and betSeller as they stand, which on a fresh fragment are null and
                // 0.0. The sixth argument, true, is the only difference from the success call.
                getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintReceiptPrizeRelease(betId, totalPrize, list, false, false, true, betReseller, betSeller)).commit();
            }else{
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(),message);
                // Any other error text is shown to the user before returning to the main menu.
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
            }

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        }

        // Also reached after any caught exception; message may then be "" and, unless the reply
        // could not be parsed, no screen change happens, but the OUTPUT entry still shares _id
        // with the INPUT one.
        graylogMessageReceive = Utils.getHttpErrorMessageToSendLog(message);

        new HttpGraylog().execute(_id, graylogMessageReceive, "OUTPUT", "prz");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_transmission));

        TextView textView = (TextView) view.findViewById(R.id.labelDownloader);
        String str = "Enviando\nLiberação de Premio";
        textView.setText(str);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips Send when the fragment has been detached during the delay, because Send
                // needs the activity and the fragment manager.
                if (getActivity() == null) return;
                Send();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }
}
