/*
 * Fetches one modality override by id, turns its per-guess-count prize table into a map on the
 * given Bet, then opens PrintBet for that bet in the home container. The constructor stores the
 * bet, the override id, the registered flag and the caller, and onCreateView posts Download after
 * the screen delay. Download waits for the response, runs Parser and hands the resulting
 * modalityValues map to the bet before navigating. The request and its result are logged through
 * HttpGraylog under one random identifier.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Printers.PrintBet;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPossibleWin extends Fragment implements FragmentScreen {

    HashMap<Integer, Double> modalityValues;
    Bet bet;
    int idModalityOverride;
    FillBetGame father;
    boolean registered;

    /**
     * father is passed on to PrintBet, and whether it is null is passed there as a separate flag.
     */
    public DownloadPossibleWin(Bet bet, int idModalityOverride, boolean registered, FillBetGame father) {
        this.bet = bet;
        this.idModalityOverride = idModalityOverride;
        this.father = father;
        this.registered = registered;
    }

    /**
     * Maps each table row's guess count to its value_per_prize, keying a range such as "15..20" by
     * its start, 15. A repeated count keeps the last row's value, since put overwrites. A null
     * table leaves the map empty.
     */
    private void Parser(JSONObject json) throws JSONException {
        modalityValues = new HashMap<Integer, Double>();
        if(!json.isNull("calc_guess_count_value_per_prize")){
            for(int x=0;x<json.getJSONArray("calc_guess_count_value_per_prize").length();x++){
                int guessCount = 0;
                if(json.getJSONArray("calc_guess_count_value_per_prize").getJSONObject(x).getString("guess_count").contains("..")){
                    guessCount = Integer.parseInt(json.getJSONArray("calc_guess_count_value_per_prize").getJSONObject(x).getString("guess_count").substring(0,json.getJSONArray("calc_guess_count_value_per_prize").getJSONObject(x).getString("guess_count").indexOf("..")));
                }else{
                    guessCount = json.getJSONArray("calc_guess_count_value_per_prize").getJSONObject(x).getInt("guess_count");
                }
                Log.e("guessCount",guessCount+"");
                Log.e("value",json.getJSONArray("calc_guess_count_value_per_prize").getJSONObject(x).getDouble("value_per_prize")+"");
                modalityValues.put(guessCount,json.getJSONArray("calc_guess_count_value_per_prize").getJSONObject(x).getDouble("value_per_prize"));
            }
        }
    }

    /**
     * Handles failures differently from the list download. A parse error is only printed and
     * PrintBet still opens, while ExecutionException or InterruptedException leaves this fragment
     * showing without navigating.
     */
    private void Download(){
        HttpConnection httpConnection = new HttpConnection();
        String resp="";
        String user_guid = UUID.randomUUID().toString();
        // Uses the same filters and fields as the list request, but for the single override
        // idModalityOverride; Parser reads only calc_guess_count_value_per_prize.
        String url = Utils.getHostUrl()+"modality_overrides/"+idModalityOverride+".json?include=modality&" +
                "filter[enabled]=true&" +
                "filter[not_composed_modality]=true&" +
                "filter[not_modality_3x]=true&" +
                "filter[not_modality_4x]=true&" +
                "fields[modality_overrides]=name,modality_id,calc_value_per_prize_molhada,calc_guess_count_value_per_prize,value_per_prize,value_per_prize_molhada,giftable,giftable_value,giftable_value_per_prize,modality&" +
                "fields[modality]=type,min_guess_groupings_amount,max_guess_groupings_amount";
        httpConnection.execute(url,"GET");
        new HttpGraylog().execute(user_guid, "("+url+")", "INPUT", "mpw");
        try {
            resp = httpConnection.get();
            if(resp.contains("Erro")){
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(),resp);
                getFragmentManager().beginTransaction().replace(R.id.container_home,new Menu()).commit();
            }else{
                // If new JSONObject fails, Parser never runs and the bet receives whatever
                // modalityValues held before, which is null on first use. If Parser fails midway,
                // the map holds the rows read so far.
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    Parser(jsonObject.getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bet.setModalityValues(modalityValues);
                getFragmentManager().beginTransaction().replace(R.id.container_home,new PrintBet(bet,father==null,registered,father)).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Logged on every path, with resp still empty if get() threw.
        new HttpGraylog().execute(user_guid, Utils.getHttpErrorMessageToSendLog(resp),"OUTPUT", "mpw");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_download));

        TextView labelDownload = (TextView) view.findViewById(R.id.labelDownloader);
        labelDownload.setText(labelDownload.getText()+"\nPossível Ganho");

        // Download waits for the delay_screen resource and is skipped if the fragment has lost its
        // activity by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));
        notShowNavigationScreen(container);
        return view;
    }


}
