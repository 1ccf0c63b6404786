/*
 * Holds one game of a bet (its guesses, value per guess, modality, group and seca/molhada placing
 * range) and turns it into display text and request JSON. getAmountGuesses counts the guesses and
 * expands ranged ones. getValueBetGame multiplies that count by valuePerGuess unless the terminal
 * is in USER_MODE_PARAIBANAS. getBetJsonSend writes these values into a JSON object, and
 * getBetJsonStringSend wraps that object under "bet_game". getPlacingLabel, isNotSelectPlacing and
 * getStringGuesses dereference group, and the first two also dereference modality, so both must be
 * set before those calls.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BetGame{
    private ArrayList<String> guesses = new ArrayList<>();
    private double valuePerGuess;
    private ModalityOverride modality;
    private ModalityGroup group;
    private int guessAmount = 0;

    /**
     * Placing bounds where zero or below means unset: such a bound is left out of the labels and
     * sent as JSON null.
     */
    private int minSeca;
    private int maxSeca;
    private int minMolhada;
    private int maxMolhada;
    /**
     * Added on top of the computed game value; in USER_MODE_PARAIBANAS it is returned as the whole
     * value.
     */
    private double roudingValue = 0.0;

    private boolean modalityGift;
    private boolean modalityRanged;
    private boolean serieClosedPerGroup;
    private boolean userInputted;
    private boolean vale;

    public ModalityGroup getGroup() {
        return group;
    }

    public void setGroup(ModalityGroup group) {
        this.group = group;
    }

    public ModalityOverride getModality() {
        return modality;
    }

    public String getModalityLabel() {

        // Lotinha and Supermania games get no label at all; ranged games get a suffix after the
        // modality label.
        if (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LOTINHA  || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SUPERMANIA)
            return "";

        if (modalityRanged) {
            return modality.getLabelName()+" _At\u00e9_";
        } else {
            return modality.getLabelName();
        }
    }

    public void setModality(ModalityOverride modality) {
        this.modality = modality;
    }

    public boolean isModalityRanged() {
        return modalityRanged;
    }

    public void setModalityRanged(boolean modalityRanged) {
        this.modalityRanged = modalityRanged;
    }

    public boolean isSerieClosedPerGroup() {
        return serieClosedPerGroup;
    }

    public void setSerieClosedPerGroup(boolean serieClosedPerGroup) {
        this.serieClosedPerGroup = serieClosedPerGroup;
    }

    public boolean isModalityGift() {
        return modalityGift;
    }

    public void setModalityGift(boolean modalityGift) {
        this.modalityGift = modalityGift;
    }

    public double getValuePerGuess() {
        return valuePerGuess;
    }

    public void setValuePerGuess(double valuePerGuess) {
        this.valuePerGuess = valuePerGuess;
    }

    public ArrayList<String> getGuesses() {
        return guesses;
    }

    public void setGuesses(ArrayList<String> guesses) {
        this.guesses = guesses;
    }

    public int getMinSeca() {
        return minSeca;
    }
    public boolean itsVale(){return vale;}

    public void setMinSeca(int minSeca) {
        this.minSeca = minSeca;
    }

    public int getMaxSeca() {
        return maxSeca;
    }

    public void setMaxSeca(int maxSeca) {
        this.maxSeca = maxSeca;
    }

    public int getMinMolhada() {
        return minMolhada;
    }

    public void setMinMolhada(int minMolhada) {
        this.minMolhada = minMolhada;
    }

    public int getMaxMolhada() {
        return maxMolhada;
    }

    public void setMaxMolhada(int maxMolhada) {
        this.maxMolhada = maxMolhada;
    }

    public double getRoudingValue() {
        return roudingValue;
    }

    public void setRoudingValue(double roudingValue) {
        this.roudingValue = roudingValue;
    }

    public int getGuessAmount() {
        return guessAmount;
    }

    public void setGuessAmount(int guessAmount) {
        this.guessAmount = guessAmount;
    }

    public double getValueBetGame(){
        // In this terminal mode the game value is roudingValue alone. Otherwise, for example, 3
        // guesses at 2.0 with roudingValue 0.5 give 2.0 * 3 + 0.5 = 6.5. multiplication_mode in
        // getBetJsonSend comes from the same test.
        if ((Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS)  ) {
            return roudingValue;
        }

        return valuePerGuess * getAmountGuesses() + roudingValue;
    }

    public boolean isUserInputted() {
        return userInputted;
    }

    public void setUserInputted(boolean userInputted) {
        this.userInputted = userInputted;
    }

    public void setBetGameVale(boolean vale){
        this.vale = vale;
    }

    /**
     * Reads only the four placing bounds, and a missing key becomes 0, which means unset. Every
     * other field keeps its default.
     */
    public static BetGame betGameFromJson(JSONObject jsonObject) throws JSONException {
        BetGame betGame = new BetGame();

        betGame.setMinSeca(jsonObject.optInt("min_seca", 0));
        betGame.setMaxSeca(jsonObject.optInt("max_seca", 0));

        betGame.setMinMolhada(jsonObject.optInt("min_molhada", 0));
        betGame.setMaxMolhada(jsonObject.optInt("max_molhada", 0));

        return betGame;
    }

    public String getPlacingPrize(JSONObject betJson) throws JSONException{
        String placing = "";

        // Builds, for example, " 1ao5" for seca 1 to 5, or " 1e5" for passe colocado. It then
        // appends "-6ao7" for molhada 6 to 7, or starts with " 6ao7" when no seca is set. Equal
        // min and max seca print only once.
        if (minSeca > 0){
            placing = placing.concat(" "+minSeca);
        }
        if (maxSeca > 0){
            if (maxSeca != minSeca)
                placing = placing.concat(
                        (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO ? "e" : "ao")+maxSeca
                );
        }

        if (minMolhada > 0){

            if (minSeca > 0)
                placing = placing.concat("-"+minMolhada+"ao"+maxMolhada);
            else
                placing = placing.concat(" "+minMolhada+"ao"+maxMolhada);
        }

        // getString throws JSONException when winning_guess_placing is absent, and the exception
        // propagates to the caller.
        placing+="\n\ud83c\udfc6"+betJson.getString("winning_guess_placing");

        return placing;

    }

    public String getPlacingLabel() {
        String placingLabel = "";
        int maxCol = group.getMaxCol();
        Log.e("Max Col",""+maxCol );
        // Returns no label in three cases: the group has no placing columns (maxCol -1), the
        // modality is a fixed-size grouping modality other than the listed combined and passe
        // colocado ones, or its type is 3x/4x. isNotSelectPlacing tests a similar condition that
        // excludes two more ids and leaves out the 3x/4x types.
        if (group.getMaxCol() == -1 || (modality.getModalityType().equals("GroupingModality") && modality.getMinGuessGroupingsAmount() != 1  && modality.getMinGuessGroupingsAmount() == modality.getMaxGuessGroupingsAmount() && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO) || modality.getModalityType().equals("Modality3x") || modality.getModalityType().equals("Modality4x"))
            return placingLabel;

        // Uses the same range text as getPlacingPrize, prefixed with "Premio", for example "Premio
        // 1ao5".
        placingLabel = "Premio";
            if (minSeca > 0)
                placingLabel = placingLabel.concat(" "+minSeca);
            if (maxSeca > 0) {
                if (maxSeca != minSeca)
                    placingLabel = placingLabel.concat(
                            (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO ? "e" : "ao")+maxSeca
                    );
            }
            if (minMolhada > 0) {
                if (minSeca > 0)
                    placingLabel = placingLabel.concat("-"+minMolhada+"ao"+maxMolhada);
                else
                    placingLabel = placingLabel.concat(" "+minMolhada+"ao"+maxMolhada);
            }


        return placingLabel;
    }

    public int getAmountGuesses() {
        int valuesAmount;
        int tempInitialNumber;
        int tempEndNumber;

        // Gift games report -1 instead of a count.
        if(modalityGift) {
            return -1;
        } else if(modalityRanged) {
            valuesAmount = 0;
            for( String guess : guesses) {

                // A ranged guess is start digits, a two-character gap, then end digits. The digit
                // width comes from the min guess for combined modalities and from the max guess
                // otherwise. For example, width 2 with start 10 and end 15 adds 15 - 10 + 1 = 6.
                if (this.modality.getModalityType().equals("CombinedModality")) {

                    tempEndNumber = Integer.parseInt(guess.substring(this.modality.getMinGuess().length() + 2));
                    tempInitialNumber = Integer.parseInt(guess.substring(0, this.modality.getMinGuess().length()));

                } else if (this.modality.getModalityType().equals("GroupingModality")) {
                    // A ranged grouping guess counts as one value.
                    valuesAmount ++;
                    continue;
                } else {
                    tempEndNumber = Integer.parseInt(guess.substring(this.modality.getMaxGuess().length() + 2));
                    tempInitialNumber = Integer.parseInt(guess.substring(0, this.modality.getMaxGuess().length()));
                }


                valuesAmount = valuesAmount + (tempEndNumber - tempInitialNumber + 1);
            }
        } else {
            // For non-ranged games, each list entry is one guess.
            valuesAmount = guesses.size();
        }

        return valuesAmount;
    }

    public String getStringGuesses() {
        String guessesString;
        // In lottery-style groups each guess holds numbers joined by "-". They are printed sorted,
        // five per line, with a blank line between guesses.
        if (group.getIdGroup() == Utils.GRUPO_DE_MODALIDADE_LOTINHA ||  group.getIdGroup() == Utils.GRUPO_DE_MODALIDADE_LOTOMANIA  || group.getIdGroup() == Utils.GRUPO_DE_MODALIDADE_SENINHA || group.getIdGroup() == Utils.GRUPO_DE_MODALIDADE_QUINABR) {
            guessesString = "";
            int i =0;
            for (String guess: getGuesses()) {
                Log.e("Id - "+ guess.hashCode(), guess);
                // The pattern is a character class that matches only "-".
                List<String> tempGuesses = new ArrayList<String>(Arrays.asList(guess.split("["+ Pattern.quote("-") +"]")));

                Log.e( "Before sort", tempGuesses.toString());
                // Sorts as strings, so the order is lexicographic rather than numeric.
                Collections.sort(tempGuesses);
                Log.e(  "After sort", tempGuesses.toString());
                Log.e("" + guess.hashCode(), "" + getGuesses().get(getGuesses().size() - 1).hashCode());

                if (!guessesString.isEmpty()) {
                    Log.e("Id - " + guess.hashCode(), "Coloca separador");
                    guessesString = guessesString.concat("\n\n");
                }
                // five numbers per line
                i=0;
                // Each number is followed by " - " unless it ends a row of five, which adds a
                // newline instead. Nothing is added when its hash equals the hash of the list's
                // last number.
                for (String tempGuess: tempGuesses) {
                    guessesString = guessesString.concat(tempGuess);
                    i++;
                    if (i == 5){
                        if (tempGuess.hashCode() != tempGuesses.get(tempGuesses.size()-1).hashCode()){
                            guessesString = guessesString.concat("\n");
                        }
                        i=0;
                    }else if (tempGuess.hashCode() != tempGuesses.get(tempGuesses.size()-1).hashCode()){
                        guessesString = guessesString.concat(" - ");
                    }
                }
            }
        } else {
            // Other groups use the list's toString without brackets, for example "12, 34".
            guessesString = getGuesses().toString().replace("[", "").replace("]", "");
        }
        return guessesString;
    }

    public int getGuessGrupingAmount() {
        int guessGrupingAmount = 0;

        // Counts the "-"-separated parts of the first guess only; an empty guess list throws
        // IndexOutOfBoundsException.
        guessGrupingAmount = getGuesses().get(0).split("-").length;
        Log.e(getModalityLabel(), "com " + guessGrupingAmount);

        return guessGrupingAmount;
    }

    /**
     * Fills data instead of returning a result. A non-null value replaces value_per_guess when
     * isTotal is false and the total "value" when isTotal is true. For example, isTotal true with
     * 10.0 sends the stored per-guess value and value 10.0.
     */
    public void getBetJsonSend(JSONObject data, Double value, boolean isTotal) {

        final Double value_format = value;

        try {
            data.put("gift", isModalityGift());

            for (String guess : this.getGuesses()) {
                data.accumulate("guesses", guess);
            }
            // the trailing null keeps "guesses" a JSON array even with a single guess
            data.accumulate("guesses", JSONObject.NULL);

            data.put("modality_override_id", this.getModality().getIdModality());
            if (value_format != null && !isTotal)
                data.put("value_per_guess", value_format);
            else
                data.put("value_per_guess", this.getValuePerGuess());
            // Unset (non-positive) placing bounds are sent as JSON null.
            data.put("min_seca", this.getMinSeca() <= 0 ? JSONObject.NULL : this.getMinSeca());
            data.put("max_seca", this.getMaxSeca() <= 0 ? JSONObject.NULL : this.getMaxSeca());
            data.put("min_molhada", this.getMinMolhada() <= 0 ? JSONObject.NULL : this.getMinMolhada());
            data.put("max_molhada", this.getMaxMolhada() <= 0 ? JSONObject.NULL : this.getMaxMolhada());
            if (value_format != null && isTotal)
                data.put("value", value_format);
            else
                data.put("value", this.getValueBetGame());
            data.put("multiplication_mode", (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS));
            data.put("print_as_vale", this.itsVale());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the game object under "bet_game". The primitive value is always passed on, so it
     * always overrides one of the two value fields.
     */
    public String getBetJsonStringSend(double value, boolean isTotal) {

        JSONObject withBetGame = new JSONObject();
        JSONObject justBetGame = new JSONObject();

        getBetJsonSend(justBetGame, value, isTotal);

        try {
            withBetGame.put("bet_game", justBetGame);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return withBetGame.toString();
    }

    /**
     * True when no placing has to be chosen: the group has no placing columns, or the modality is
     * a fixed-size grouping modality outside the listed ids.
     */
    public boolean isNotSelectPlacing(){
        boolean empty = this.getGroup().getMaxCol() == -1
                ||
                (this.getModality().getModalityType().equals("GroupingModality")
                    && this.getModality().getMinGuessGroupingsAmount() != 1
                    && this.getModality().getMinGuessGroupingsAmount() == this.getModality().getMaxGuessGroupingsAmount()
                    && this.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO
                    && this.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO
                    && this.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO
                    && this.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO
                    && this.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR
                    && this.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP
                )
                ;
        return empty;
    }
}
