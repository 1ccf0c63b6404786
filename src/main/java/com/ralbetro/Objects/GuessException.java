/*
 * Stores per-guess payout exceptions in a Sugar ORM table and checks a guess against them while a
 * bet is built. createOrUpdateByJson expands one server record into one row per
 * lottery_schedule_id, or into a single row with schedule -1 that applies to every lottery.
 * testGuessException scans the enabled rows of a modality for the first one that matches a plain
 * guess or falls inside a range, shows a toast and returns its percentage. checkGuessException
 * sets the shared static state from StartBet.THIS, maps the modality, runs those tests and, for a
 * partial percentage, shows a dialog whose cancel removes the guess from the caller's list and
 * reloads the input screen.
 */
package com.ralbetro.Objects;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.ralbetro.Adapters.Itens.ItemGuess;
import com.ralbetro.Gamble.InputGiftGuess;
import com.ralbetro.Gamble.InputGuesses;
import com.ralbetro.Gamble.StartBet;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table
public class GuessException {
    private Long id;
    /**
     * idGuessException is the server id and is shared by every row expanded from one record, one
     * row per lottery schedule; an idLotterySchedule of -1 marks the row that covers all
     * lotteries.
     */
    private int idGuessException,idModality,idLotterySchedule;
    private String guess;
    /**
     * The dialog in checkGuessException shows 100 minus this value as the share of the prize paid,
     * so a percentage of 30 is shown as 70% paid.
     */
    private double percentage;
    private boolean enable;
    /**
     * Shared static state. checkGuessException sets ranged and father from the bet being built
     * (StartBet.THIS) before it reads them.
     */
    static boolean repeat, ranged;
    static FillBetGame father;

    public int getIdGuessException() {
        return idGuessException;
    }

    public void setIdGuessException(int idGuessException) {
        this.idGuessException = idGuessException;
    }

    public int getIdModality() {
        return idModality;
    }

    public void setIdModality(int idModality) {
        this.idModality = idModality;
    }

    public int getIdLotterySchedule() {
        return idLotterySchedule;
    }

    public void setIdLotterySchedule(int idLotterySchedule) {
        this.idLotterySchedule = idLotterySchedule;
    }

    public String getGuess() {
        return guess;
    }

    public void setGuess(String guess) {
        this.guess = guess;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Returns only enabled rows and loads the whole table on each call.
     */
    public static ArrayList<GuessException> listAll(){
        List<GuessException> list = SugarRecord.listAll(GuessException.class);
        ArrayList<GuessException> listActiveGuesList = new ArrayList<>();
        for (GuessException guess : list) {
            if(guess.isEnable()){
                listActiveGuesList.add(guess);
            }

        }
        return listActiveGuesList;
    }

    /**
     * Deletes every row carrying this server id, whatever its lottery schedule, so all per-lottery
     * copies of one record go together.
     */
    public static void deleteAllGuessException(int id){
        List<GuessException> list = SugarRecord.listAll(GuessException.class);

        for (GuessException guess : list) {
            if(guess.getIdGuessException() == id){
                SugarRecord.delete(guess);
            }
        }
    }

    /**
     * Returns the first row that matches both ids, or null; passing -1 as lotteryId finds the
     * all-lotteries row.
     */
    public static GuessException findGuessExceptionByidAndLotteryId(int id, int lotteryId){
        List<GuessException> list = SugarRecord.listAll(GuessException.class);

        for (GuessException guess : list) {
            if(guess.getIdGuessException() == id && guess.getIdLotterySchedule() == lotteryId){
                return guess;
            }
        }
        return null;
    }

    /**
     * A missing id, modality_id, guess or percentage key throws JSONException before anything is
     * deleted or saved, but a missing lottery_schedule_ids throws only after the update-mode
     * delete. In update mode every row for the id is removed before the new set is written, so
     * lotteries dropped from the record disappear. Always returns true when no exception is
     * thrown.
     */
    public static boolean createOrUpdateByJson(JSONObject jsonObject, boolean createMode) throws JSONException {

        GuessException novo = new GuessException();
        Log.e("Guess Exception ", jsonObject.toString());

        Log.e("setIdGuessException",""+jsonObject.getInt("id"));
        novo.setIdGuessException(jsonObject.getInt("id"));



        Log.e("setIdModality",""+jsonObject.getInt("modality_id"));
        novo.setIdModality(jsonObject.getInt("modality_id"));

        Log.e("setGuess",jsonObject.getString("guess"));
        novo.setGuess(jsonObject.getString("guess"));

        Log.e("setPercentage",""+jsonObject.getInt("percentage"));
        novo.setPercentage(jsonObject.getDouble("percentage"));

        novo.setEnable(Utils.getBooleanFromJson(jsonObject, "kept", true));

        if (!createMode) {
            deleteAllGuessException(novo.getIdGuessException());
        }

        // Each element must be an object with an int lottery_schedule_id; an empty array takes the
        // else branch below.
        JSONArray jsonLotteryIdArray = jsonObject.getJSONArray("lottery_schedule_ids");

        if(jsonLotteryIdArray.length()>0){

            for (int i = 0; i < jsonLotteryIdArray.length(); i++){

                GuessException guessException;

                if (!createMode) {
                    guessException = findGuessExceptionByidAndLotteryId(novo.getIdGuessException(), jsonLotteryIdArray.getJSONObject(i).getInt("lottery_schedule_id"));

                    if (guessException == null) {
                        guessException = new GuessException();
                    }
                } else {
                    guessException = new GuessException();
                }

                // Every per-lottery row copies all of its fields from novo, and novo itself is not
                // saved in this branch. For lottery_schedule_ids 3 and 8, two rows are saved, with
                // schedules 3 and 8.
                guessException.setIdGuessException(novo.getIdGuessException());
                guessException.setIdModality(novo.getIdModality());
                guessException.setGuess(novo.getGuess());
                guessException.setPercentage(novo.getPercentage());
                guessException.setEnable(novo.isEnable());

                Log.e("GEO id    - "+i, ""+guessException.getIdGuessException());
                Log.e("GEO modality_id     - "+i, ""+guessException.getIdModality());
                Log.e("GEO guess - "+i, guessException.getGuess());
                Log.e("GEO percentage     - "+i, ""+guessException.getPercentage());

                Log.e("setIdLotterySchedule",""+jsonLotteryIdArray.getJSONObject(i).getInt("lottery_schedule_id"));
                guessException.setIdLotterySchedule(jsonLotteryIdArray.getJSONObject(i).getInt("lottery_schedule_id"));


                SugarRecord.save(guessException);
            }

        }else{

            Log.e("setIdLotterySchedule","All Lottery_Schedules");
            // An empty array means the exception applies to every lottery and is stored once, with
            // schedule -1. In update mode a new row is saved only when the lookup finds none; an
            // existing row is left unchanged.
            if (!createMode) {
                GuessException guessException = findGuessExceptionByidAndLotteryId(novo.getIdGuessException(), -1);

                if (guessException == null) {
                    guessException = new GuessException();
                    guessException.setIdGuessException(novo.getIdGuessException());
                    guessException.setIdModality(novo.getIdModality());
                    guessException.setGuess(novo.getGuess());
                    guessException.setPercentage(novo.getPercentage());
                    guessException.setEnable(novo.isEnable());
                    guessException.setIdLotterySchedule(-1);
                    SugarRecord.save(guessException);
                }
            }else {
                novo.setIdLotterySchedule(-1);
                SugarRecord.save(novo);
            }
        }

        return true;
    }

    /**
     * Returns the enabled rows of one modality in listAll order; testGuessException depends on
     * this order because its first match wins.
     */
    public static ArrayList<GuessException> listGuessException(int idModality){
        List<GuessException> list = SugarRecord.listAll(GuessException.class);

        ArrayList<GuessException> guesssExceptionsList = new ArrayList<>();

        for (GuessException e : list) {
            if(e.getIdModality() == idModality && e.isEnable())
                guesssExceptionsList.add(e);
        }
        return guesssExceptionsList;
    }

    /**
     * A ranged guess is read as two ints, the digits before its first dot and the digits after its
     * last dot, so 100..200 gives 100 and 200. A ranged guess with no dot makes indexOf return -1,
     * and substring then throws. A plain guess must equal the stored text exactly, so 0123 does
     * not match 123. A row bound to a schedule matches only when fbg accepts that schedule.
     * Returns 0.0 when nothing matches.
     */
    public static double testGuessException(String guess, int idModality, boolean ranged, FillBetGame fbg){
        ArrayList<GuessException> guessesExceptions = listGuessException(idModality);
        if (ranged) {
            int guessMin = Integer.parseInt(guess.substring(0, guess.indexOf('.')));
            int guessMax = Integer.parseInt(guess.substring(guess.lastIndexOf('.')+1));
            Log.e("guessMin", ""+guessMin);
            Log.e("guessMax", ""+guessMax);
            for (GuessException e : guessesExceptions) {
                // Both bounds are inclusive. With 100 to 200, an exception on "100", "150" or
                // "200" matches. Each exception guess must parse as an int.
                if (guessMin <= Integer.parseInt(e.getGuess()) && guessMax >= Integer.parseInt(e.getGuess())) { //Testa se a faixa contém palpites cotados.
                    if(e.getIdLotterySchedule()==-1 || fbg.checkGuessExceptionLottery(e.getIdLotterySchedule())) { //-1 == todos as loterias. se não checa se a loteria selecionada é uma das loterias associada na guess exception
                        // The toast is shown for the first match only, since the method returns
                        // right after it.
                        Toast.makeText(PrinterService.getActivity(), "O intervalo contém os seguintes palpites cotados: " + e.getGuess() + " com " + e.getPercentage() + "% do prêmio.", Toast.LENGTH_SHORT).show();
                        return e.getPercentage();
                    }
                }
            }
        } else {
            for (GuessException e : guessesExceptions) {
                if (e.getGuess().equals(guess)){ //Testa o palpite normal.
                    if(e.getIdLotterySchedule()==-1 || fbg.checkGuessExceptionLottery(e.getIdLotterySchedule())){ //-1 == todos as loterias. se não checa se a loteria selecionada é uma das loterias associada na guess exception
                        Toast.makeText(PrinterService.getActivity(), "Palpite " + guess + " cotado com " + e.getPercentage() + "% do prêmio.", Toast.LENGTH_SHORT).show();
                        return e.getPercentage();
                    }
                }
            }
        }

        return 0.0;
    }

    /**
     * Returns the guess to keep it, or an empty string when a matching exception is 100 percent or
     * when testing finds any partial one. For a partial exception outside testing it shows the
     * dialog and returns the guess at once, because show does not wait; the guess stays in the
     * list unless the user later presses CANCELAR.
     */
    public static String checkGuessException(final List<ItemGuess> list,String guess, boolean testing, int modality_id, final boolean isGift){
        // Reset on every call; the final return yields an empty string only when repeat is true by
        // then.
        repeat = false;
        // The bet being built: its lotteries decide the schedule-bound exceptions, and its game
        // tells whether the guess is a range. A gift guess is never one.
        father = StartBet.THIS;
        ranged = !isGift && father.isGameModalityRanged();

        // For MODALIDADE_ID_ORIGINAL_MIL_E_CEN the guess is tested twice: whole under modality 1,
        // and without its first character under modality 2. A plain guess of 1234 is tested as
        // 1234 and as 234.
        if(modality_id == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN){
            double errado;
            double errado2;
            if(ranged) {
                // Drops the first digit of each bound. If the guess is 1234..5678, characters 1 to
                // 4 give 234. and the tail from index 7 gives 678, so the range 234 to 678 is
                // tested. This slicing depends on four-digit bounds joined by two characters.
                errado2 = testGuessException(guess.substring(1, 5).concat(guess.substring(7)), 2, true, father);
                errado = testGuessException(guess, 1, ranged, father);
            }else {
                errado2 = testGuessException(guess.substring(1), 2, false, father);
                errado = testGuessException(guess, 1, false, father);
            }
            // Either part at 100 rejects the guess with no dialog, even when the other part is
            // partial; the dialog lists only the parts with a nonzero percentage.
            if(errado > 0 || errado2 >0){
                if(errado == 100 || errado2 == 100){
                    return "";
                }
                if(testing){
                    return "";
                }
                new AlertDialog.Builder(PrinterService.getActivity())
                        .setTitle("PALPITE PARCIALMENTE COTADO!")
                        .setMessage("Palpite "+ guess +" está cotado parcialmente!\n"
                                +((errado>0)? "Milhar: "+(100-errado)+"% do prêmio\n":"")
                                +((errado2>0)? "Centena: "+(100-errado2)+"% do prêmio\n":"")
                                +"Confirma o palpite?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("JOGAR", null)
                        .setNeutralButton("CANCELAR", (dialog, which) -> {
                            // Removes only the first item whose title equals the guess. Breaking
                            // right after the remove stops the for-each from advancing over the
                            // list it just changed.
                            for (ItemGuess i1 : list) {
                                if (i1.getTitle().equals(guess)) {
                                    list.remove(i1);
                                    break;
                                }
                            }
                            // isGift picks which input screen reloads its list after the removal.
                            if (isGift) {
                                InputGiftGuess.reloadListGifit();
                            } else {
                                InputGuesses.reloadList();
                            }
                        })
                        .show();
            }
            }else{

            // Maps the 3X and 4X CENTENA modalities onto modality 2 and the 3X and 4X MILHAR ones
            // onto modality 1, so they share those modalities' exceptions; any other modality is
            // tested under its own id.
            double errado = testGuessException(guess, (modality_id == Utils.MODALIDADE_ID_ORIGINAL_CENTENA_3X || modality_id == Utils.MODALIDADE_ID_ORIGINAL_CENTENA_4X) ? 2 : (modality_id == Utils.MODALIDADE_ID_ORIGINAL_MILHAR_3X || modality_id == Utils.MODALIDADE_ID_ORIGINAL_MILHAR_4X) ? 1 : modality_id, ranged, father);
            if(errado > 0){
                if(errado == 100){
                    return "";
                }
                if(testing){
                    return "";
                }
                new AlertDialog.Builder(PrinterService.getActivity())
                        .setTitle("PALPITE PARCIALMENTE COTADO!")
                        .setMessage("Palpite "+ guess +" está cotado parcialmente!\n"
                                +"Pagando "+(100-errado)+"% do prêmio.\n"
                                +"Confirma o palpite?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("JOGAR", null)
                        .setNeutralButton("CANCELAR", (dialog, which) -> {
                            // removed only decides which log line is written; the reload below
                            // runs either way.
                            boolean removed = false;
                            for (ItemGuess item : list) {
                                if (item.getTitle().equals(guess)) {
                                    list.remove(item);
                                    removed = true;
                                    Log.e("HERE_REMOVE_ITEM", "Item removed from list: " + item.getTitle());
                                    break;
                                }
                            }
                            if (!removed) {
                                Log.e("HERE_NOT_REMOVE_ITEM", "No item found with title: " + guess);
                            }
                            if (isGift) {
                                Log.e("HERE_ISGIFIT","");
                                InputGiftGuess.reloadListGifit();
                            } else {
                                Log.e("HERE_IS_NOT_GIFIT", "");
                                InputGuesses.reloadList();
                            }
                        })
                        .show();
            }
        }
        return (!repeat) ? guess : "";
    }

}
