/*
 * Keeps a Bet as a flattened JSON snapshot in a Sugar ORM table so it can be rebuilt later for
 * reprinting. The constructor writes only what a reprint needs: poule id, dates, auth code,
 * schedule labels, per-game modality and placing data, guesses and, for instant bets, the drawn
 * result, prizes and prize sum. getBetObject parses that same layout back into new Bet, BetGame,
 * ModalityOverride, ModalityGroup and item objects. Schedule labels, games and prizes are built
 * with JSONObject.accumulate plus a trailing JSON null, and the reader relies on that by dropping
 * "null" labels or skipping the last array entry. getBetReprint rebuilds the first stored row.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.ralbetro.Adapters.Itens.ItemDraw;
import com.ralbetro.Adapters.Itens.ItemPrizeRelease;
import com.ralbetro.Interface.Item;
import com.ralbetro.Services.ClockService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table
public class BetReprint {
    private Long id;

    public BetReprint() {

    }

    public BetReprint(Bet bet) {


        // Layout: {data: {is_instant, attributes: {...}, bet_games: [...], instant_result,
        // instant_prizes, instant_value_sum_prizes}}.
        JSONObject mainJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONObject attJson = new JSONObject();
        JSONObject jsonBetGame;
        JSONObject jsonInstantResult;
        JSONObject jsonInstantPrizes;


        try {

            dataJson.put("is_instant", bet.isInstant());


            attJson.put("poule_id",bet.getPouleId());
            attJson.put("build_started_at",ClockService.getFormattedDateAndTime(bet.getBuildStart()));
            attJson.put("draw_date",ClockService.getFormattedDate(bet.getDrawDate()));
            attJson.put("auth_code",bet.getAuthCode());


            for (ScheduleOverride scheduleOverride : bet.getSchedules()) {
                attJson.accumulate("lottery_schedule_override_labels", scheduleOverride.getLabelName());
            }

            // The trailing null keeps the labels an array, so one schedule gives ["label", null];
            // getBetObject drops the "null" entry.
            attJson.accumulate("lottery_schedule_override_labels", JSONObject.NULL);

            dataJson.put("attributes", attJson);

            for (BetGame betGame:
                    bet.getGames()) {

                jsonBetGame = new JSONObject();

                jsonBetGame.put("is_gift", betGame.isModalityGift());
                jsonBetGame.put("is_ranged", betGame.isModalityRanged());

                jsonBetGame.put("modality_label", betGame.getModality().getLabelName());
                jsonBetGame.put("modality_type", betGame.getModality().getModalityType());

                jsonBetGame.put("modality_min_guess_grouping_amount", betGame.getModality().getMinGuessGroupingsAmount());
                jsonBetGame.put("modality_max_guess_grouping_amount", betGame.getModality().getMaxGuessGroupingsAmount());

                jsonBetGame.put("group_max_placing", betGame.getGroup().getMaxCol());

                jsonBetGame.put("min_seca", betGame.getMinSeca() <= 0 ? JSONObject.NULL : betGame.getMinSeca());
                jsonBetGame.put("max_seca", betGame.getMaxSeca() <= 0 ? JSONObject.NULL : betGame.getMaxSeca());

                jsonBetGame.put("min_molhada",betGame.getMinMolhada() <= 0 ? JSONObject.NULL : betGame.getMinMolhada());
                jsonBetGame.put("max_molhada",betGame.getMaxMolhada() <= 0 ? JSONObject.NULL : betGame.getMaxMolhada());

                // No trailing null is added here, so one guess is stored as a plain string and
                // several as an array. getBetObject handles both forms by stripping brackets and
                // quotes from the text.
                for (String guess: betGame.getGuesses() ) {
                    jsonBetGame.accumulate("guesses",guess);
                }

                jsonBetGame.put("value_per_guess",betGame.getValuePerGuess());
                jsonBetGame.put("print_as_vale",betGame.itsVale());


                dataJson.accumulate("bet_games", jsonBetGame);
            }

            // With no games this stores a bare null; getJSONArray in getBetObject then throws, so
            // the read returns null.
            dataJson.accumulate("bet_games", JSONObject.NULL);

            if (bet.isInstant()){

                for (Item itemBet :
                        bet.getInstantResult()) {

                    // Instant result items must be ItemDraw and prizes must be ItemPrizeRelease.
                    // Any other Item throws ClassCastException, which the JSONException handler
                    // does not catch.
                    ItemDraw itemDraw = (ItemDraw) itemBet;

                    jsonInstantResult = new JSONObject();
                    jsonInstantResult.put("placing_label",itemDraw.getLabel());
                    jsonInstantResult.put("placing_align_center",itemDraw.getAlignCenter());

                    // instant_result gets no trailing null, so it ends up absent (no items), a
                    // single object (one item) or an array; the reader accepts all three.
                    dataJson.accumulate("instant_result",jsonInstantResult);
                }

                for (Item itemBet:
                        bet.getInstantPrizes()) {
                    ItemPrizeRelease itemPrize = (ItemPrizeRelease) itemBet;

                    jsonInstantPrizes = new JSONObject();
                    jsonInstantPrizes.put("prize_guess",itemPrize.getGuess());
                    jsonInstantPrizes.put("prize_modality",itemPrize.getModality());
                    jsonInstantPrizes.put("prize_placing",itemPrize.getPlacing());
                    jsonInstantPrizes.put("prize_value_guess",itemPrize.getValue());
                    jsonInstantPrizes.put("prize_value",itemPrize.getValuePrize());
                    jsonInstantPrizes.put("prize_show_separator",itemPrize.isShowSeparator());

                    dataJson.accumulate("instant_prizes",jsonInstantPrizes);

                }

                // With zero prizes this stores a bare null, which the reader skips through isNull;
                // otherwise the trailing null is the last array entry.
                dataJson.accumulate("instant_prizes",JSONObject.NULL);
                dataJson.put("instant_value_sum_prizes",bet.getSumValueInstantPrizes());
            }
            mainJson.put("data",dataJson);
            // The snapshot is stored only once it is fully built; a JSONException leaves
            // betStringJson unset.
            this.betStringJson = mainJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The persisted snapshot text, written by the constructor and read by getBetObject.
     */
    private String betStringJson;

    public Bet getBetObject(){
        Bet bet;
        JSONObject mainJson;

        try {

            mainJson = new JSONObject(this.betStringJson);
            mainJson = mainJson.getJSONObject("data");

            bet = new Bet();

            bet.setInstant(mainJson.getBoolean("is_instant"));

            bet.setPouleId(mainJson.getJSONObject("attributes").getString("poule_id"));
            // The auth code is read back as text and parsed, so the stored value must be an
            // integer.
            bet.setAuthCode(Integer.parseInt(mainJson.getJSONObject("attributes").getString("auth_code")));

            bet.setBuildStart(ClockService.getDateFormattedByString(mainJson.getJSONObject("attributes").getString("build_started_at")));
            bet.setDrawDate(ClockService.getFormattedDrawDate(mainJson.getJSONObject("attributes").getString("draw_date")));

            // getString returns the array's JSON text, which is stripped of quotes and brackets
            // and then split on commas.
            String lottery_labels = mainJson.getJSONObject("attributes").getString("lottery_schedule_override_labels");

            for (String label :lottery_labels.replace("\"", "").replace("[", "").replace("]", "").split(",")) {
                Log.e("lottery_labels",label);

                if (!label.equals("null")) {

                    ScheduleOverride scheduleOverride = new ScheduleOverride();
                    scheduleOverride.setLabelName(label);
                    bet.getSchedules().add(scheduleOverride);
                }
            }

            JSONArray gamesJsonArray = mainJson.getJSONArray("bet_games");

            // the last entry is the trailing null
            for (int i = 0; i < gamesJsonArray.length() - 1; i++) {
                // Only the fields written by the constructor are restored; everything else keeps
                // the defaults of newly created objects.
                BetGame betGame = new BetGame();
                ModalityOverride modality = new ModalityOverride();
                modality.setLabelName(gamesJsonArray.getJSONObject(i).getString("modality_label"));
                modality.setModalityType(gamesJsonArray.getJSONObject(i).getString("modality_type"));

                modality.setMinGuessGroupingsAmount(gamesJsonArray.getJSONObject(i).getInt("modality_min_guess_grouping_amount"));
                modality.setMaxGuessGroupingsAmount(gamesJsonArray.getJSONObject(i).getInt("modality_max_guess_grouping_amount"));

                betGame.setModality(modality);

                ModalityGroup group = new ModalityGroup();

                group.setMaxCol(gamesJsonArray.getJSONObject(i).getInt("group_max_placing"));
                betGame.setGroup(group);
                betGame.setModalityGift(gamesJsonArray.getJSONObject(i).getBoolean("is_gift"));
                betGame.setModalityRanged(gamesJsonArray.getJSONObject(i).getBoolean("is_ranged"));
                // A JSON null placing bound maps back to 0, which means unset.
                betGame.setMinSeca(gamesJsonArray.getJSONObject(i).isNull("min_seca") ? 0 : gamesJsonArray.getJSONObject(i).getInt("min_seca"));
                betGame.setMaxSeca(gamesJsonArray.getJSONObject(i).isNull("max_seca") ? 0 : gamesJsonArray.getJSONObject(i).getInt("max_seca"));
                betGame.setMinMolhada(gamesJsonArray.getJSONObject(i).isNull("min_molhada") ? 0: gamesJsonArray.getJSONObject(i).getInt("min_molhada"));
                betGame.setMaxMolhada(gamesJsonArray.getJSONObject(i).isNull("max_molhada") ? 0 : gamesJsonArray.getJSONObject(i).getInt("max_molhada"));
                betGame.setBetGameVale(gamesJsonArray.getJSONObject(i).getBoolean("print_as_vale"));
                Log.e("Guesses",gamesJsonArray.getJSONObject(i).getString("guesses"));

                // Handles both stored forms: a single guess string, or array text such as
                // ["1","2"] that becomes the guesses 1 and 2.
                String result = gamesJsonArray.getJSONObject(i).getString("guesses");
                result = result.replace("[", "").replace("]", "");
                result = result.replace("\"", "");


                for (String guess :result.split(",")) {
                    Log.e("Guess",guess);
                    betGame.getGuesses().add(guess);
                }

                betGame.setValuePerGuess(gamesJsonArray.getJSONObject(i).getDouble("value_per_guess"));

                // Appending restores the games in their stored order.
                bet.getGames().add(betGame);

            }

            if(bet.isInstant()) {

                // Normalizes the three stored shapes into one array: a missing key gives an empty
                // array and a single object gives a one-element array.
                Object instantResultValue = mainJson.opt("instant_result");
                JSONArray jsonInstantResult;
                if (instantResultValue instanceof JSONArray) {
                    jsonInstantResult = (JSONArray) instantResultValue;
                } else {
                    jsonInstantResult = new JSONArray();
                    if (instantResultValue instanceof JSONObject) {
                        jsonInstantResult.put(instantResultValue);
                    }
                }

                ItemDraw itemDraw;
                for(int i = 0; i < jsonInstantResult.length(); i++){
                    itemDraw = new ItemDraw(jsonInstantResult.getJSONObject(i).getString("placing_label"), -1,
                            jsonInstantResult.getJSONObject(i).getBoolean("placing_align_center"));

                    bet.getInstantResult().add(itemDraw);

                }

                if (!mainJson.isNull("instant_prizes")) {
                    JSONArray jsonInstantPrizes = mainJson.getJSONArray("instant_prizes");

                    ItemPrizeRelease itemPrizeRelease;
                    // Stops before the trailing null; for example, two prizes are stored as three
                    // entries and read back as two.
                    for (int i = 0; i < jsonInstantPrizes.length() - 1; i++) {
                        itemPrizeRelease = new ItemPrizeRelease(
                                jsonInstantPrizes.getJSONObject(i).getString("prize_guess"),
                                jsonInstantPrizes.getJSONObject(i).getString("prize_modality"),
                                "",
                                jsonInstantPrizes.getJSONObject(i).getString("prize_placing"),
                                jsonInstantPrizes.getJSONObject(i).getDouble("prize_value_guess"),
                                jsonInstantPrizes.getJSONObject(i).getDouble("prize_value"),
                                null,
                                true,
                                jsonInstantPrizes.getJSONObject(i).getBoolean("prize_show_separator"));

                        bet.getInstantPrizes().add(itemPrizeRelease);
                    }
                }

                // getDouble throws when the sum is missing, and the whole read then returns null.
                bet.setSumValueInstantPrizes(mainJson.getDouble("instant_value_sum_prizes"));
            }

             return bet;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Bet rebuilt from the first row listAll yields, or null when the table is empty.
     */
    public static Bet getBetReprint(){
        List<BetReprint> betReprintList = SugarRecord.listAll(BetReprint.class);

        return betReprintList.isEmpty() ? null : betReprintList.get(0).getBetObject();

    }
}
