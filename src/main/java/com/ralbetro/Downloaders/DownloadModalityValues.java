/*
 * Fetches the enabled modality overrides from the server once the screen delay has passed, turns
 * the JSON into display items and hands them to PrintModalityValues in the home container.
 * onCreateView posts Download after the configured delay. Download builds the request, waits for
 * the response string, calls Parser and then swaps fragments, falling back to Menu on an error
 * response or an exception. Parser refills the shared list field, and Download reads that field
 * right after it, so parsing must finish before the PrintModalityValues transaction is built. Each
 * request is logged twice through HttpGraylog under one random identifier, once with the URL and
 * once with the outcome.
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

import com.ralbetro.Adapters.Itens.ItemModalityValues;
import com.ralbetro.Adapters.Itens.ItemModalityValuesExceptions;
import com.ralbetro.Adapters.Itens.ItemModalityValuesExceptionsPrizes;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Printers.PrintModalityValues;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FragmentScreen so it can call notShowNavigationScreen on its container.
 */
public class DownloadModalityValues extends Fragment implements FragmentScreen {

    /**
     * Rebuilt from scratch on each Parser call; it holds the regular modality items in response
     * order followed by the gift items, and is passed as is to PrintModalityValues.
     */
    List<Item> list;
    /**
     * Turns each element of the data array into an ItemModalityValues, choosing between flat
     * seco/molhado values and per-guess-count exception groups, and queues a second gift item for
     * giftable entries. A JSON field that is missing or of the wrong type throws JSONException,
     * which aborts the whole parse and sends Download to Menu.
     */
    private void Parser(JSONArray json) throws JSONException {
        list = new ArrayList<Item>();
        // Gift items are held apart so they all land after the regular items, in the order their
        // source entries appeared.
        List<Item> giftList = new ArrayList<Item>();
        for(int x=0;x<json.length();x++){
            ItemModalityValues itemModalityValues = new ItemModalityValues();
            Utils.showLongLog("Modalidade "+x+" "+json.getJSONObject(x).toString());
            itemModalityValues.setModalityName(json.getJSONObject(x).getString("name"));
            itemModalityValues.setModalityId(json.getJSONObject(x).getInt("modality_id"));
            // Combined modalities always show the alert; grouping modalities with a variable grouping amount only when not one of the original modalities
            if(json.getJSONObject(x).getJSONObject("modality").getString("type").equals("CombinedModality") || (json.getJSONObject(x).getJSONObject("modality").getString("type").equals("GroupingModality") && json.getJSONObject(x).getJSONObject("modality").getInt("min_guess_groupings_amount") != json.getJSONObject(x).getJSONObject("modality").getInt("max_guess_groupings_amount") &&
                        json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_SENINHA &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_SUPERMANIA &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_LOTINHA &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_QUININHA &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_SENINHA_SUPER_6 &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_QUININHA_SUPER_5 &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_SUPER_5 &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR &&
                                json.getJSONObject(x).getInt("modality_id") != Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP)){
                itemModalityValues.setShowCombinedAlert(true);
            }
            // With no per-guess-count table the entry has only flat prize values, and the test
            // below decides which of them are shown as seco and molhado.
            if(json.getJSONObject(x).isNull("calc_guess_count_value_per_prize")){
                // Both values are kept when the modality is one of the four listed originals, or
                // when it is not a fixed-size grouping and its two prices differ. For example,
                // value_per_prize 18 with calc_value_per_prize_molhada 16 sets seco 18 and molhado
                // 16. A GroupingModality with min equal to max, or equal prices, falls to the else
                // branch.
                if(
                        itemModalityValues.getModalityId() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO ||
                                itemModalityValues.getModalityId() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO ||
                                itemModalityValues.getModalityId() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO ||
                                itemModalityValues.getModalityId() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO ||
                                (
                                        !(json.getJSONObject(x).getJSONObject("modality").getString("type").equals("GroupingModality") &&
                                                (json.getJSONObject(x).getJSONObject("modality").getInt("min_guess_groupings_amount") == json.getJSONObject(x).getJSONObject("modality").getInt("max_guess_groupings_amount"))) &&
                                                (json.getJSONObject(x).getDouble("value_per_prize") != json.getJSONObject(x).getDouble("calc_value_per_prize_molhada"))
                                )
                ){
                    // Only grouping modalities record their minimum grouping count alongside the
                    // two values.
                    if(json.getJSONObject(x).getJSONObject("modality").getString("type").equals("GroupingModality")) {
                        itemModalityValues.setMinGruping(json.getJSONObject(x).getJSONObject("modality").getInt("min_guess_groupings_amount"));
                    }
                    itemModalityValues.setValuePerGuessSeco(json.getJSONObject(x).getDouble("value_per_prize"));
                    itemModalityValues.setValuePerGuessMolhado(json.getJSONObject(x).getDouble("calc_value_per_prize_molhada"));
                }else{
                    // In the single-price case value_per_prize is stored as the molhado value and
                    // seco is left unset.
                    itemModalityValues.setValuePerGuessMolhado(json.getJSONObject(x).getDouble("value_per_prize"));
                }
            }else{
                // Table rows are folded into groups, one for each run of consecutive rows with the
                // same guess_count. The open group is pushed to the item's exceptions when the
                // count changes, and once more after the loop. For example, counts 6, 6, 7 give a
                // group for 6 with two prizes and a group for 7 with one. Counts 6, 7, 6 give
                // three groups, because only adjacent rows merge.
                ItemModalityValuesExceptions itemModalityValuesExceptions = new ItemModalityValuesExceptions();
                for(int y=0;y<json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").length();y++){
                    // A row without guess_count joins whatever group is open and is labelled with
                    // its wins_count.
                    if(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).isNull("guess_count")){
                        itemModalityValuesExceptions.getPrizes().add(new ItemModalityValuesExceptionsPrizes(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getInt("wins_count")+" Acertos: "+Utils.labelConcatMoneyValue("",json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getDouble("value_per_prize"),0)));
                    }else{
                        // -1 marks a group that has no guess_count yet, so the first row that has
                        // one claims the group opened before the loop instead of pushing it.
                        if(itemModalityValuesExceptions.getGuessCount() == -1){
                            itemModalityValuesExceptions.setGuessCount(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getInt("guess_count"));
                            // Rows without wins_count get a single "Prêmio:" label instead of the
                            // hit-count label.
                            if(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).isNull("wins_count")){
                                itemModalityValuesExceptions.getPrizes().add(new ItemModalityValuesExceptionsPrizes(Utils.labelConcatMoneyValue("Prêmio:",json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getDouble("value_per_prize"),0)));
                            }else{
                                itemModalityValuesExceptions.getPrizes().add(new ItemModalityValuesExceptionsPrizes(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getInt("wins_count")+" Acertos: "+Utils.labelConcatMoneyValue("",json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getDouble("value_per_prize"),0)));
                            }
                        }else{
                            int guessCount = 0;
                            Log.e("guessCount",json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getString("guess_count"));
                            // A range such as "15..20" is read by its start, giving 15.
                            if(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getString("guess_count").contains("..")){
                                guessCount = Integer.parseInt(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getString("guess_count").substring(0,json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getString("guess_count").indexOf("..")));
                            }else{
                                guessCount = json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getInt("guess_count");
                            }
                            Log.e(itemModalityValuesExceptions.getGuessCount()+"",guessCount+"");
                            // When the count matches the open group, the prize is added to that
                            // group.
                            if(itemModalityValuesExceptions.getGuessCount() == guessCount){
                                itemModalityValuesExceptions.getPrizes().add(new ItemModalityValuesExceptionsPrizes(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getInt("wins_count")+" Acertos: "+Utils.labelConcatMoneyValue("",json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getDouble("value_per_prize"),0)));
                            }else{
                                // When the count changes, the finished group is stored and a new
                                // one is opened for this row's count.
                                itemModalityValues.getExcepitions().add(itemModalityValuesExceptions);
                                itemModalityValuesExceptions = new ItemModalityValuesExceptions();
                                itemModalityValuesExceptions.setGuessCount(guessCount);
                                if(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).isNull("wins_count")){
                                    itemModalityValuesExceptions.getPrizes().add(new ItemModalityValuesExceptionsPrizes(Utils.labelConcatMoneyValue("Prêmio:",json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getDouble("value_per_prize"),0)));
                                }else{
                                    itemModalityValuesExceptions.getPrizes().add(new ItemModalityValuesExceptionsPrizes(json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getInt("wins_count")+" Acertos: "+Utils.labelConcatMoneyValue("",json.getJSONObject(x).getJSONArray("calc_guess_count_value_per_prize").getJSONObject(y).getDouble("value_per_prize"),0)));
                                }
                            }
                        }
                    }
                }
                // Stores the last open group; if the table has no rows, this is the untouched
                // group created before the loop.
                itemModalityValues.getExcepitions().add(itemModalityValuesExceptions);
            }
            list.add(itemModalityValues);
            // A giftable entry also yields a separate gift item named with a " Brinde" suffix. Its
            // seco value comes from giftable_value_per_prize and its molhado value from
            // giftable_value, and nothing is added to its exceptions.
            if(json.getJSONObject(x).getBoolean("giftable")){
                ItemModalityValues itemModalityValuesGift = new ItemModalityValues();
                itemModalityValuesGift.setGiftModality(true);
                itemModalityValuesGift.setModalityName(json.getJSONObject(x).getString("name").concat(" Brinde"));
                itemModalityValuesGift.setValuePerGuessSeco(json.getJSONObject(x).getDouble("giftable_value_per_prize"));
                itemModalityValuesGift.setValuePerGuessMolhado(json.getJSONObject(x).getDouble("giftable_value"));
                giftList.add(itemModalityValuesGift);
            }
        }
        for(Item i : giftList){
            list.add(i);
        }
    }

    /**
     * Builds the list request, waits in get() for the response and then navigates based on the
     * outcome.
     */
    private void Download(){
        HttpConnection httpConnection = new HttpConnection();
        String resp="";
        // One random identifier ties together the INPUT and OUTPUT log entries of this request.
        String user_guid = UUID.randomUUID().toString();
        // Requests up to 1000 enabled overrides sorted by modality position, excluding composed
        // and 3x/4x modalities. It asks only for the fields Parser reads, plus the embedded
        // modality's type and grouping bounds.
        String url =Utils.getHostUrl()+"modality_overrides.json?include=modality&sort=modality_position&page[size]=1000&" +
                "filter[enabled]=true&" +
                "filter[not_composed_modality]=true&" +
                "filter[not_modality_3x]=true&" +
                "filter[not_modality_4x]=true&" +
                "fields[modality_overrides]=name,modality_id,calc_value_per_prize_molhada,calc_guess_count_value_per_prize,value_per_prize,value_per_prize_molhada,giftable,giftable_value,giftable_value_per_prize,modality&" +
                "fields[modality]=type,min_guess_groupings_amount,max_guess_groupings_amount";
        httpConnection.execute(url,"GET");
        new HttpGraylog().execute(user_guid, "("+url+")", "INPUT", "mxv");
        try {
            resp = httpConnection.get();
            // Any response containing "Erro" counts as a failure: the message is shown and the
            // screen returns to Menu without parsing.
            if(resp.contains("Erro")){
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(),resp);
                getFragmentManager().beginTransaction().replace(R.id.container_home,new Menu()).commit();
            }else{
                JSONObject jsonObject = new JSONObject(resp);
                Parser(jsonObject.getJSONArray("data"));
                getFragmentManager().beginTransaction().replace(R.id.container_home,new PrintModalityValues(list)).commit();
            }
        } catch (ExecutionException e) {
            // Every failure path, whether an error response or any of the three exceptions,
            // replaces this screen with Menu so the download view is not left showing.
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home,new Menu()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home,new Menu()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home,new Menu()).commit();
        }
        // The outcome is logged on every path, including failures; resp is still empty if get()
        // threw.
        new HttpGraylog().execute(user_guid, Utils.getHttpErrorMessageToSendLog(resp),"OUTPUT", "mxv");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_download));

        TextView labelDownload = (TextView) view.findViewById(R.id.labelDownloader);
        // Appends the target of this download to the label's existing text.
        labelDownload.setText(labelDownload.getText()+"\nCotação");

        // Download is deferred by the delay_screen integer resource so this view appears first. It
        // is skipped if the fragment has lost its activity in the meantime.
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
