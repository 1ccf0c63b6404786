/*
 * Shows the drawn results for a date and one or more schedule ids. After a configured delay the
 * fragment requests the matching draws and waits for the reply. It turns the JSON into a flat list
 * of text rows and hands that list to PrintDraw. Download picks the next screen: PrintDraw when
 * there is data, MenuDraws when the data array is empty, and Home on an error reply or a failed
 * parse. Each request is logged through HttpGraylog before and after, under one random request id.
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

import com.ralbetro.Adapters.Itens.ItemDraw;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Menu.MenuDraws;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Printers.PrintDraw;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDraw extends Fragment implements FragmentScreen {

    /**
     * Formatted by ClockService, this date filters the request, is matched against
     * contest_number_by_date entries and is printed under each draw name.
     */
    Date date;
    String schedulesIds;

    public DownloadDraw(Date date, String schedulesIds) {
        super();
        this.date = date;
        this.schedulesIds = schedulesIds;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        final TextView labelDownloader = view.findViewById(R.id.labelDownloader);
        labelDownloader.setText("Buscando Resultado");
        // The download waits for the delay_screen integer resource, so the layout with its
        // searching label is returned and shown before the request runs.
        int delay = getActivity().getResources().getInteger(R.integer.delay_screen);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment was detached during the delay there is no activity for
                // Download's context and fragment manager calls, so the download is dropped.
                if (getActivity() == null) return;
                Download();
            }
        }, delay);
        notShowNavigationScreen(container);
        return view;
    }

    /**
     * Builds one block per draw: a separator, the name with its contest number, the bracketed
     * date, another separator, and then the result rows.
     */
    private List<Item> ParserDraw(JSONObject response) throws JSONException, ParseException {

        List<Item> list            = new ArrayList<>();
        JSONArray arrayData = response.getJSONArray("data");

        // Walks the data array from the last entry to the first, so blocks appear in the reverse
        // of the order the server returned them.
        for(int i = arrayData.length() - 1; i >= 0 ;i--) {
            // Only the first schedule override is read, for both the name and max_placing. If that
            // array is empty, a JSONException is thrown, which Download answers with the failure
            // toast and a return to Home.
            String drawName = arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getJSONArray("lottery_schedule_overrides").getJSONObject(0).getString("name");
            Log.e("Draw Name", drawName);
            int max_placing = arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getJSONArray("lottery_schedule_overrides").getJSONObject(0).getInt("max_placing");

            //Adicionando separadores
            list.add(new ItemDraw("-----------------------------------------", -1, true));

            //Nome do Sorteio
            int contest_number = -1;
            // contest_number stays -1 when contest_number_by_date is null or has no entry for the
            // formatted draw date; the first match wins, and both branches add the same name row.
            if(!arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getJSONObject("lottery").isNull("contest_number_by_date")){
                JSONArray contestsList = arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getJSONObject("lottery").getJSONArray("contest_number_by_date");
                for(int j = 0; j < contestsList.length(); j++){
                    if(contestsList.getJSONObject(j).getString("date").equals(ClockService.getFormattedDate(date))){
                        contest_number = Integer.parseInt(contestsList.getJSONObject(j).getString("value"));
                        break;
                    }
                }
                list.add(new ItemDraw(arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getJSONArray("lottery_schedule_overrides").getJSONObject(0).getString("name"), contest_number, true));
            } else {
                list.add(new ItemDraw(arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getJSONArray("lottery_schedule_overrides").getJSONObject(0).getString("name"), contest_number, true));
            }


            //Data do concurso
            list.add(new ItemDraw("(" +  ClockService.getFormattedDate(date) + ")", -1, true));
            list.add(new ItemDraw("-----------------------------------------", -1, true));
            JSONArray placings = arrayData.getJSONObject(i).getJSONArray("results");
            Log.e("lottery_id", "" + arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getInt("lottery_id"));
            // These four lottery ids print their results as dash-joined values instead of labelled
            // placings.
            if(arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getInt("lottery_id") == Utils.LOTERIA_ID_SENINHA || arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getInt("lottery_id") == Utils.LOTERIA_ID_QUINABR || arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getInt("lottery_id") == Utils.LOTERIA_ID_LOTINHA || arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getInt("lottery_id") == Utils.LOTERIA_ID_LOTOMANIA){
                String sumString = "";

                for(int k = 0; k < placings.length(); k++){
                    Log.e("value " + k, placings.getJSONObject(k).getString("value"));
                    // For the two ids tested here, a row is flushed at each fifth value. With
                    // values a to g, at k = 5 the row "a-b-c-d-e-" loses its trailing dash and is
                    // added, then sumString restarts as "f-" and ends as "f-g". The length check
                    // stops k = 0 from flushing an empty row.
                    if((arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getInt("lottery_id") == Utils.LOTERIA_ID_LOTINHA || arrayData.getJSONObject(i).getJSONObject("lottery_schedule").getInt("lottery_id") == Utils.LOTERIA_ID_LOTOMANIA) && k % 5 == 0 && sumString.length() > 0){
                        //Dezenas de LOTINHA e LOTOMANIA armazenadas de 5 em 5
                        Log.e("Placing", sumString);
                        list.add(new ItemDraw(sumString.substring(0, sumString.length()-1), -1, true));
                        sumString = "";
                        sumString = sumString.concat(placings.getJSONObject(k).getString("value") + "-");
                    } else {
                        // Every value but the last gets a trailing dash, so the other two ids end
                        // up with a single row such as "a-b-c".
                        if (k < placings.length() - 1) {
                            sumString = sumString.concat(placings.getJSONObject(k).getString("value") + "-");
                        } else {
                            sumString = sumString.concat(placings.getJSONObject(k).getString("value"));
                        }
                    }
                    }

                Log.e("Placing", sumString);
                // The remainder is always added, so a draw with no results gets an empty-string
                // row.
                list.add(new ItemDraw(sumString, -1, true));

            } else {
                // sum totals the values of placings with index up to 5 when max_placing is below
                // 10. For example, the values 1234, 0056, 7890, 0001 and 4321 give 13502.
                int sum = 0;
                for(int j = 0; j < placings.length(); j++){
                    if(placings.getJSONObject(j).getJSONObject("lottery_placing").getString("kind").equals("super5")) {

                        // A super5 placing is shown only when a modality under
                        // MODALIDADE_ID_ORIGINAL_SUPER_5 exists. In that case the running sum is
                        // printed before it and reset. Without that modality the placing is
                        // skipped and sum keeps growing.
                        if(ModalityOverride.getFristModalitiesByIdModalityFather(Utils.MODALIDADE_ID_ORIGINAL_SUPER_5) != null) {

                            list.add(new ItemDraw("Soma:  " + sum, -1, false));
                            Log.e("name " + j, placings.getJSONObject(j).getJSONObject("lottery_placing").getString("name"));
                            String itemString = "";
                            itemString = itemString.concat(placings.getJSONObject(j).getJSONObject("lottery_placing").getString("name") + ":  ");
                            Log.e("value " + j, placings.getJSONObject(j).getString("value"));
                            itemString = itemString.concat(placings.getJSONObject(j).getString("value"));
                            Log.e("Placing " + j, itemString);
                            list.add(new ItemDraw(itemString, -1, false));

                            sum = 0;
                        }
                    } else {
                        // Placings whose index is above the schedule's max_placing are dropped,
                        // and Utils.getPlacingLabel formats each kept row from the whole placing
                        // object.
                        if(placings.getJSONObject(j).getJSONObject("lottery_placing").getInt("index") <= max_placing) {
                            String Label = Utils.getPlacingLabel(placings.getJSONObject(j));
                            Log.e("Placing " + j, Label);
                            list.add(new ItemDraw(Label, -1, false));

                            //Soma das dezenas
                            if(placings.getJSONObject(j).getJSONObject("lottery_placing").getInt("index") <= 5 && max_placing < 10)
                                sum = sum + Integer.parseInt(placings.getJSONObject(j).getString("value"));
                        }
                    }
                }
                // The closing sum row is skipped when nothing has been added since the last reset,
                // and also when every summed value is zero.
                if(sum > 0)
                    list.add(new ItemDraw("Soma:  " + sum, -1, false));
            }

        }
        return list;
    }

    /**
     * Requests the draws, waits for the reply on this call, and replaces the home container
     * according to the outcome.
     */
    private void Download() {
        HttpConnection connection = new HttpConnection();
        String response  = "";
        String requestID = UUID.randomUUID().toString();

        // schedulesIds goes into the filter unchanged, and several ids are joined with ",".
        // max_placing is requested because ParserDraw reads it.
        String url  = Utils.getHostUrl() + "draws.json?include=lottery_schedule.lottery_schedule_overrides,lottery_schedule.lottery&filter[draw_date]=" + ClockService.getFormattedDate(date) + "&filter[lottery_schedule_override_id]=" + schedulesIds + "&sort=-position&extra_fields[lottery_schedule_overrides]=max_placing";
        // execute starts the request, and get below blocks until the reply string is available.
        connection.execute(url, "GET");
        // This INPUT entry and the OUTPUT entry at the end share requestID, so the two can be
        // paired.
        new HttpGraylog().execute(requestID, "(" + url + ")", "INPUT", "drw");

        try {
            response = connection.get();

            // A reply containing "Erro" anywhere is treated as error text: showHttpErrorMessage
            // reports it and the user goes back to Home.
            if(!response.contains("Erro")) {

                // Only this exact string takes the unavailable path. An empty array written with
                // other spacing reaches ParserDraw and gives PrintDraw an empty list.
                if(!response.equals("{\"data\":[]}")){
                    List<Item> printDraw = ParserDraw(new JSONObject(response));
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintDraw(printDraw)).commit();
                } else {
                    // A "," in schedulesIds means several schedules, so the plural message is
                    // used.
                    Toast.makeText(getContext(), schedulesIds.contains(",") ? "Resultados não estão disponíveis" : "Resultado não está disponível", Toast.LENGTH_SHORT).show();
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuDraws()).commit();
                }

            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), response);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException | InterruptedException | ParseException | JSONException e) {
            // A request failure, an interruption, or a JSON or date parse error all end in the
            // same toast and a return to Home.
            e.printStackTrace();
            Toast.makeText(getContext(), "Não foi possível obter o resultado", Toast.LENGTH_SHORT).show();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }

        // Runs after every branch; if get threw, response is still the empty string it started as.
        new HttpGraylog().execute(requestID, Utils.getHttpErrorMessageToSendLog(response), "OUTPUT", "drw");
    }
}
