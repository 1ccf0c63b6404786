/*
 * Builds a reseller's cash report for a single day or a date range by running up to three GET
 * requests one after another. Each request blocks on the HttpConnection result before the next one
 * starts. Each download method calls the next one from inside its success branch, so the calls
 * nest, and the innermost call performs the final fragment replacement. The parsed results collect
 * in the instance fields listScheduleSummary, cashBox and listPrizes, and all three go to
 * PrintCashBox together. Every request gets its own random id, which pairs its INPUT and OUTPUT
 * entries sent through HttpGraylog.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemCashBoxScheduleSummary;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Objects.CashBox;
import com.ralbetro.Objects.CashBoxPrize;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrintCashBox;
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

/**
 * Fragment that fetches a reseller's extract as a chain of blocking requests and then replaces
 * itself with PrintCashBox. The detailed path runs schedule summary, cash box and released prizes,
 * while the summary path skips the first step. Any error response returns to Home. An exception
 * stops the chain and returns to Home.
 */
public class DownloadExtract extends Fragment implements FragmentScreen {

    /**
     * Start day of the report. It is used alone when dateEnd is null.
     */
    Date date;
    /**
     * End of the range, or null for a single day. The schedule summary request also treats an end
     * equal to date as a single day. The cash box and prize requests send a from/to range whenever
     * this is non-null.
     */
    Date dateEnd;
    /**
     * Filled by ParserCashBox and passed to PrintCashBox. It stays null until the cash box
     * response has been parsed.
     */
    CashBox cashBox;
    /**
     * Receives one item per grouped prize from ParserPrizes, where a local list with the same name
     * shadows this field.
     */
    List<Item> listPrizes = new ArrayList<>();
    /**
     * Filled only on the detailed path, so the summary path gives PrintCashBox an empty list.
     */
    List<Item> listScheduleSummary = new ArrayList<>();
    /**
     * Chooses the first request in onCreateView and is passed on to PrintCashBox.
     */
    boolean detailed;
    /**
     * When true, a non-null balance from the cash box response is written to the current Terminal.
     */
    boolean updateBalance;
    /**
     * Reseller id used as the reseller_id filter in all three requests.
     */
    int idOwner;
    /**
     * Not read from any response. It is copied into cashBox at the end of ParserCashBox.
     */
    double balanceComissionWithheld;

    /**
     * Only stores the parameters. No request starts until the view is created.
     */
    public DownloadExtract(Date date, Date dateEnd, boolean detailed, boolean updateBalance, int idOwner, double balanceComissionWithheld) {
        this.date = date;
        this.dateEnd = dateEnd;
        this.detailed = detailed;
        this.updateBalance = updateBalance;
        this.idOwner = idOwner;
        this.balanceComissionWithheld = balanceComissionWithheld;
    }

    /**
     * Appends one ItemCashBoxScheduleSummary for each row of data whose bet_count is above zero.
     * For rows with bet_count 0 and 4, only the second row becomes an item. A missing array or
     * field throws JSONException, and the caller turns that into a return to Home.
     */
    private void ParserScheduleSummary(JSONObject jsonObject) throws JSONException, ParseException {
        JSONArray resultSet = jsonObject.getJSONArray("data");
        for (int i = 0; i < resultSet.length(); i++) {
            Log.e("Schedule Summary " + i, resultSet.getJSONObject(i).toString());
            if (resultSet.getJSONObject(i).getInt("bet_count") > 0) {
                listScheduleSummary.add(new ItemCashBoxScheduleSummary(resultSet.getJSONObject(i).getString("lottery_schedule_override_name"),
                        resultSet.getJSONObject(i).getInt("bet_count"),
                        resultSet.getJSONObject(i).getDouble("bet_value_sum"),
                        resultSet.getJSONObject(i).getDouble("bet_prize_releases_value_sum")));
            }
        }
    }

    private void DownloadSchedulesSummary() {
        HttpConnection httpDownload = new HttpConnection();
        String output = "";
        String id = UUID.randomUUID().toString();
        String detailsParams = "&filter[date_range][eq]";
        // When date and dateEnd are different days, the filter becomes
        // [from]=date&filter[date_range][eq][to]=dateEnd. When dateEnd is null or equal to date,
        // it becomes a single =date value.
        String url = Utils.getHostUrl() + "reports/lottery_schedule_override_summaries.json?" + detailsParams +
                (dateEnd != null && !date.equals(dateEnd) ? "[from]=" + ClockService.getFormattedDate(date) + "&filter[date_range][eq][to]=" + ClockService.getFormattedDate(dateEnd) : "=" + ClockService.getFormattedDate(date)) +
                "&filter[reseller_id][eq]=" + idOwner;
        // execute starts the request, and get below blocks until the result arrives. Because the
        // later steps are called from inside, this method returns only after the rest of the chain
        // has run.
        httpDownload.execute(url, "GET");
        new HttpGraylog().execute(id, "(" + url + ")", "INPUT", "rsh");
        try {
            output = httpDownload.get();
            // A response containing the text Erro is treated as a failure. Any other response is
            // parsed as JSON.
            if (!output.contains("Erro")) {
                ParserScheduleSummary(new JSONObject(output));
                // The next request runs only after this response has parsed, so the schedule items
                // are already in listScheduleSummary when PrintCashBox is built.
                DownloadCashBox();
                // On success no OUTPUT entry is sent for this request
                return;
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), output);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException | InterruptedException | ParseException | JSONException e) {
            // An exception skips the rest of the chain, but the OUTPUT entry below is still sent.
            // It carries 1:+@ if a non-empty response without Erro failed to parse, and 0:+@ if
            // get threw before any output was set.
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }

        // Reached only after an error response or an exception. After an error response it always
        // sends 0:+@, because the output contains Erro.
        new HttpGraylog().execute(id, !output.isEmpty() && !output.contains("Erro") ? "1:+@" : "0:+@", "OUTPUT", "rsh");
    }

    /**
     * Builds a fresh CashBox from the first element of data only, so an empty data array makes
     * getJSONObject(0) throw JSONException. A null field falls back to a default: -1 for the
     * reseller id, an empty string for the name, and 0.0 for each amount.
     */
    private void ParserCashBox(JSONObject jsonObject) throws JSONException, ParseException {
        cashBox = new CashBox();
        JSONArray resultSet = jsonObject.getJSONArray("data");

        if (resultSet.getJSONObject(0).isNull("reseller_id"))
            cashBox.setId(-1);
        else
            cashBox.setId(resultSet.getJSONObject(0).getInt("reseller_id"));

        if (resultSet.getJSONObject(0).isNull("reseller_name"))
            cashBox.setOwnerName("");
        else
            cashBox.setOwnerName(resultSet.getJSONObject(0).getString("reseller_name"));

        if (resultSet.getJSONObject(0).isNull("last_balance"))
            cashBox.setLastBalance(0.0);
        else
            cashBox.setLastBalance(resultSet.getJSONObject(0).getDouble("last_balance"));

        if (resultSet.getJSONObject(0).isNull("bet_sale"))
            cashBox.setBetSale(0.0);
        else
            cashBox.setBetSale(resultSet.getJSONObject(0).getDouble("bet_sale"));

        if (resultSet.getJSONObject(0).isNull("bet_commission"))
            cashBox.setBetComission(0.0);
        else
            cashBox.setBetComission(resultSet.getJSONObject(0).getDouble("bet_commission"));

        // The commission from betters is read from meta.stats, which the cash box URL asks for,
        // not from the data row. It is read only when the current terminal registers reseller
        // betters; otherwise it is 0.0.
        if (Terminal.getCurrentTerminal().isRegisterResellerBetters()) {
            if (jsonObject.getJSONObject("meta").getJSONObject("stats").getJSONObject("bet_commission_from_betters").isNull("sum"))
                cashBox.setBetCommissionFromBetters(0.0);
            else
                cashBox.setBetCommissionFromBetters(jsonObject.getJSONObject("meta").getJSONObject("stats").getJSONObject("bet_commission_from_betters").getDouble("sum"));
        } else
            cashBox.setBetCommissionFromBetters(0.0);

        if (resultSet.getJSONObject(0).isNull("net_gross"))
            cashBox.setNetGross(0.0);
        else
            cashBox.setNetGross(resultSet.getJSONObject(0).getDouble("net_gross"));

        if (resultSet.getJSONObject(0).isNull("prize_release"))
            cashBox.setPrizeRelease(0.0);
        else
            cashBox.setPrizeRelease(resultSet.getJSONObject(0).getDouble("prize_release"));

        if (resultSet.getJSONObject(0).isNull("profit"))
            cashBox.setProfit(0.0);
        else
            cashBox.setProfit(resultSet.getJSONObject(0).getDouble("profit"));

        if (resultSet.getJSONObject(0).isNull("receivement"))
            cashBox.setReceivement(0.0);
        else
            cashBox.setReceivement(resultSet.getJSONObject(0).getDouble("receivement"));

        if (resultSet.getJSONObject(0).isNull("payment"))
            cashBox.setPayment(0.0);
        else
            cashBox.setPayment(resultSet.getJSONObject(0).getDouble("payment"));

        if (resultSet.getJSONObject(0).isNull("reseller_better_withdraw"))
            cashBox.setResellerBetterWithdraw(0.0);
        else
            cashBox.setResellerBetterWithdraw(resultSet.getJSONObject(0).getDouble("reseller_better_withdraw"));

        if (resultSet.getJSONObject(0).isNull("reseller_better_deposit"))
            cashBox.setResellerBetterDeposit(0.0);
        else
            cashBox.setResellerBetterDeposit(resultSet.getJSONObject(0).getDouble("reseller_better_deposit"));

        if (resultSet.getJSONObject(0).isNull("expense"))
            cashBox.setExpense(0.0);
        else
            cashBox.setExpense(resultSet.getJSONObject(0).getDouble("expense"));

        // A null balance sets 0.0 without touching the terminal, so the terminal balance is
        // updated only from a real value.
        if (resultSet.getJSONObject(0).isNull("balance")) {
            cashBox.setBalance(0.0);
        } else {
            cashBox.setBalance(resultSet.getJSONObject(0).getDouble("balance"));
            if (updateBalance)
                Terminal.getCurrentTerminal().updateBalance(cashBox.getBalance());
        }

        cashBox.setBalanceComissionWithheld(balanceComissionWithheld);
    }

    /**
     * Requests the primary cash box summary for the reseller and, on success, continues to
     * DownloadReleasedPrizes. This is the first step on the summary path and the second on the
     * detailed path.
     */
    private void DownloadCashBox() {
        Log.e("TESTE_AQUI_MESMO", "");
        HttpConnection httpDownload = new HttpConnection();
        String output = "";
        String id = UUID.randomUUID().toString();
        String include_params = "stats[bet_commission_from_betters]=sum&filter[date_range][eq]";
        String kind_params = "filter[cash_boxes_kind]=primary";
        String id_params = "filter[reseller_id][eq]=";

        // Unlike the schedule summary URL, any non-null dateEnd produces a from/to range here,
        // even when it equals date.
        String url = Utils.getHostUrl() + "reports/reseller_summaries.json?" + include_params +
                (dateEnd != null ? "[from]=" + ClockService.getFormattedDate(date) + "&filter[date_range][eq][to]=" + ClockService.getFormattedDate(dateEnd) : "=" + ClockService.getFormattedDate(date)) +
                "&" + kind_params + "&" + id_params + idOwner;
        httpDownload.execute(url, "GET");
        new HttpGraylog().execute(id, "(" + url + ")", "INPUT", "cbx");
        try {
            output = httpDownload.get();
            Log.e("TESTE_AAA", output);
            if (!output.contains("Erro")) {
                ParserCashBox(new JSONObject(output));
                // The prize request runs and the fragment is replaced before this method sends its
                // own OUTPUT entry, so the pzr entries are logged before the cbx OUTPUT entry.
                DownloadReleasedPrizes();
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), output);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException | InterruptedException | ParseException | JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }

        // Sent on every path. Its text comes from Utils.getHttpErrorMessageToSendLog, not from the
        // 1:+@ and 0:+@ flags that the other two requests send.
        new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(output), "OUTPUT", "cbx");
    }

    /**
     * Groups prize rows by their bet_lottery_schedule_override id. Each group keeps the name, draw
     * date and poule id of its first row, and later values are passed to sumValues. Rows with ids
     * 7, 7 and 9 give two groups: 7 is created, the second 7 matches it, and then 9 is created.
     * The search is linear, so the work grows with rows times groups.
     */
    private void ParserPrizes(JSONObject jsonObject) throws JSONException, ParseException {
        JSONArray resultSet = jsonObject.getJSONArray("data");
        ArrayList<CashBoxPrize> listPrizes = new ArrayList<>();
        // Set to false when a row matches an existing group, then reset to true in the else
        // branch, so each row starts its search assuming a new group.
        boolean createItem = true;

        // Prizes of the same bet schedule are summed into a single entry
        for (int i = 0; i < resultSet.length(); i++) {
            Log.e("Prize " + i, resultSet.getJSONObject(i).toString());
            // The first row always creates a group without any search.
            if (!listPrizes.isEmpty()) {
                int id = resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getInt("id");
                for (CashBoxPrize cashBoxPrize : listPrizes) {
                    if (cashBoxPrize.getBetLotteryScheduleOverrideId() == id) {
                        cashBoxPrize.sumValues(resultSet.getJSONObject(i).getDouble("value"));
                        createItem = false;
                        break;
                    }
                }

                if (createItem)
                    listPrizes.add(new CashBoxPrize(
                            resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getInt("id"),
                            resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("lottery_schedule_override").getString("name"),
                            resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("bet").getString("draw_date"),
                            resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("bet").getString("poule_id"),
                            resultSet.getJSONObject(i).getDouble("value")
                    ));
                else
                    createItem = true;
            } else {
                listPrizes.add(new CashBoxPrize(
                        resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getInt("id"),
                        resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("lottery_schedule_override").getString("name"),
                        resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("bet").getString("draw_date"),
                        resultSet.getJSONObject(i).getJSONObject("bet_lottery_schedule_override").getJSONObject("bet").getString("poule_id"),
                        resultSet.getJSONObject(i).getDouble("value")
                ));
            }
        }

        // Turns each group into an Item and appends it to the field list that goes to
        // PrintCashBox.
        if (!listPrizes.isEmpty())
            for (CashBoxPrize cashBoxPrize : listPrizes)
                this.listPrizes.add(cashBoxPrize.getItem());
    }

    /**
     * Last step of the chain. It fetches the prizes released in the period, with their bet and
     * schedule included, and then opens PrintCashBox with everything collected.
     */
    private void DownloadReleasedPrizes() {
        HttpConnection httpDownload = new HttpConnection();
        String output = "";
        String id = UUID.randomUUID().toString();
        // The filter is on released_at. Any non-null dateEnd gives a from/to range.
        String url = Utils.getHostUrl()
                + "prizes.json?include=bet_lottery_schedule_override.bet,bet_lottery_schedule_override.lottery_schedule_override&filter[released_at][eq]" +
                (dateEnd != null ? "[from]=" + ClockService.getFormattedDate(date) + "&filter[released_at][eq][to]=" + ClockService.getFormattedDate(dateEnd) : "=" + ClockService.getFormattedDate(date)) +
                "&filter[reseller_id][eq]=" + idOwner;
        httpDownload.execute(url, "GET");
        new HttpGraylog().execute(id, "(" + url + ")", "INPUT", "pzr");
        try {

            output = httpDownload.get();
            if (!output.contains("Erro")) {
                ParserPrizes(new JSONObject(output));
                // cashBox was set by the previous step. listScheduleSummary is empty on the
                // summary path.
                getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintCashBox(date, dateEnd, cashBox, listPrizes, listScheduleSummary, detailed)).commit();
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), output);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        } catch (ExecutionException | InterruptedException | ParseException | JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }

        // Uses the same flags as the schedule summary log: 1:+@ for a non-empty response without
        // Erro, otherwise 0:+@. It is sent after the fragment replacement.
        new HttpGraylog().execute(id, !output.isEmpty() && !output.contains("Erro") ? "1:+@" : "0:+@", "OUTPUT", "pzr");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        ((TextView) view.findViewById(R.id.labelDownloader)).setText("Buscando \nExtrato " + (detailed ? "Detalhado" : "Resumido"));

        // Requests start after the delay_screen interval, so the download screen is shown first.
        // The whole chain then runs inside this callback on the Handler's thread, blocking that
        // thread while each get waits.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment has left its activity during the delay, no request is made.
                if (getActivity() == null) return;
                // The detailed path adds the schedule summary step before the cash box. The
                // summary path starts at the cash box.
                if (detailed)
                    DownloadSchedulesSummary();
                else
                    DownloadCashBox();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }
}
