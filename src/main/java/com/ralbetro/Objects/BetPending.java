/*
 * A Sugar ORM table of bets still waiting to be sent; each row holds a poule id, an instant flag
 * and the bet's request JSON. The constructor captures that JSON from the Bet and, on terminals
 * that are not multisale, updates the terminal's bet registers. getPouleStringJSON re-stamps the
 * JSON with the current clock every time it is read. The static helpers and getBetPendingForSend
 * all load every row and scan them in memory.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.ralbetro.Services.ClockService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class BetPending {
    private Long id;
    private String pouleId;
    private String pouleStringJSON;
    private boolean isInstant;

    /**
     * Serializes the bet once with getBetJsonStringSend(true), so later changes to the Bet are not
     * reflected in the row.
     */
    public BetPending(Bet bet){

        this.pouleId = bet.getPouleId();
        this.isInstant = bet.isInstant();
        this.pouleStringJSON = bet.getBetJsonStringSend(true);


        if(!Terminal.getTerminal(false).isMultisaleTerminal()) {
            Terminal.getTerminal(false).updateBetsRegisters(bet);
        }
    }

    public BetPending() {

    }

    public String getPouleId() {
        return pouleId;
    }

    public String getTypeBet(){

        if(isInstant)
            return "instant_bets";
        else
            return "normal_bets";
    }

    public String getPouleStringJSON() {

        try {
            // The stored JSON must contain data.attributes. Each parse is independent, so
            // attributes is edited, put back into data, and data into the root copy. A fixed -0300
            // offset is appended to the clock text.
            JSONObject jsonMainAtt = new JSONObject(pouleStringJSON).getJSONObject("data").getJSONObject("attributes");
            JSONObject jsonMainData = new JSONObject(pouleStringJSON).getJSONObject("data");
            JSONObject jsonFinal = new JSONObject(pouleStringJSON);

            jsonMainAtt.put("terminal_timestamp", ClockService.getFormattedClock() + " -0300");
            jsonMainData.put("attributes", jsonMainAtt);
            jsonFinal.put("data", jsonMainData);

            return jsonFinal.toString();

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // On any JSON error the stored text is returned without a timestamp.
        return pouleStringJSON;
    }

    /**
     * Compares poule ids row by row across the whole table.
     */
    public static boolean existBetPendingByPouleId(String pouleId) {

        List<BetPending> pendingBets = SugarRecord.listAll(BetPending.class);

        if (pendingBets.isEmpty())
            return false;

        for (BetPending pendingBet: pendingBets) {
            if(pendingBet.pouleId.equals(pouleId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes only the first matching row. Returns true for an empty table or after a deletion,
     * and false when no row matches.
     */
    public static boolean removeByPouleId(String pouleId) {
        List<BetPending> pendingBets = SugarRecord.listAll(BetPending.class);

        if (pendingBets.isEmpty())
            return true;


        for (BetPending pendingBet: pendingBets) {
            if(pendingBet.pouleId.equals(pouleId)) {
                Log.e("Aposta Removida", pouleId);
                SugarRecord.delete(pendingBet);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first row listAll yields, or null when nothing is pending.
     */
    public BetPending getBetPendingForSend(){

        List<BetPending> pendingBets = SugarRecord.listAll(BetPending.class);

        if (pendingBets.isEmpty())
            return null;

        return pendingBets.get(0);
    }

}
