/*
 * Builds one bet on the terminal, either from scratch or by repeating a previous bet given as a
 * JSON string. After a one-second loading screen that checks the clock and credit, it moves
 * through schedules, modality group, modality, placing, guess amount, guesses and value, and then
 * optional gift games. Each step returns the next Fragment to show, and each menu it creates
 * receives the static THIS reference so that the menu's choices come back into the select methods
 * here. Two pieces of state are shared across the steps: a Bet that holds the chosen schedules and
 * every finished game, and the current BetGame being filled. A game joins the Bet only when
 * selectValue accepts it. The finished bet is saved as pending and then sent or printed.
 */
package com.ralbetro.Gamble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.Adapters.GuessesListViewAdapter;
import com.ralbetro.Adapters.Itens.ItemGuess;
import com.ralbetro.Downloaders.DownloadLotteryContestNumber;
import com.ralbetro.Downloaders.DownloadPossibleWin;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Menu.MenuSelectionGuessAmount;
import com.ralbetro.Menu.MenuSelectionModalityGroup;
import com.ralbetro.Menu.MenuSelectionModalityOverride;
import com.ralbetro.Menu.MenuSelectionPlacing;
import com.ralbetro.Menu.MenuSelectionSchedules;
import com.ralbetro.Menu.MenuSelectionValidFor;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.BetGame;
import com.ralbetro.Objects.BetPending;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrintBet;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderBet;
import com.ralbetro.Senders.SenderIncreaseBetsCount;
import com.ralbetro.Services.ClockService;
import com.ralbetro.ShowSelectBetType;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole bet-building flow. Each show method either skips a menu when there is only one
 * choice, or returns the menu fragment. When valueOnly is true, the show methods step backwards
 * through the flow instead of forwards.
 */
public class StartBet extends Fragment implements FillBetGame {

    /**
     * Set to the newest instance in the constructor. Every menu, sender and printer created here
     * is given this reference, so building a second StartBet redirects the callbacks of menus
     * created afterwards.
     */
    public static FillBetGame THIS;
    /**
     * betString is the JSON of the bet to repeat, and an empty string means a new bet.
     * notAllowedString holds the toast shown when allowsToGamble ends up false.
     */
    String betString, notAllowedString;
    Bet bet;
    BetGame betGame;
    List<ItemGuess> list;
    static GuessesListViewAdapter adapter;
    /**
     * addTheDate is the number of days after today for the draw. idLotteryGroup is the group
     * passed in by the caller, with -1 meaning none; it stays fixed while bet.getIdLotteryGroup()
     * changes.
     */
    int addTheDate, idLotteryGroup;
    /**
     * These are game caps for one bet, checked in checkAllowsMoreGames.
     */
    final int LIMIT_ALLOWS_GAMES_INSTANT = 4;
    final int LIMIT_ALLOWS_GAMES_NORMAL = 9;
    /**
     * onlySchedulesLook is passed to the schedule and modality-group queries, and becomes true
     * when a repeated bet holds a Super 5 game. iAlreadyTriedToSend only ever goes from false to
     * true.
     */
    boolean instant, onlySchedulesLook = false, allowsToGamble = true, iAlreadyTriedToSend, limitBet;

    /**
     * The constructor prepares the Bet and, for a repeat, validates the old bet up front. The
     * result of that validation is read once the loading delay in onCreateView ends.
     */
    public StartBet(int addTheDate, String betString, boolean instant, int idLotteryGroup, boolean limitBet) {
        this.betString = betString;
        this.addTheDate = addTheDate;
        this.instant = instant;
        this.idLotteryGroup = idLotteryGroup;
        this.limitBet = limitBet;
        iAlreadyTriedToSend = false;
        // The draw date is today plus addTheDate days. Only future days have their time of day
        // changed by getDateChangeTime(..., true).
        Date dateCourse = ClockService.getDateIncrementDays(addTheDate);
        if (addTheDate > 0)
            dateCourse = ClockService.getDateChangeTime(dateCourse, true);
        bet = new Bet(dateCourse, instant);
        // For a repeat, the lottery group comes from the JSON, and a preselected idLotteryGroup is
        // not copied into the bet here.
        if (!this.betString.isEmpty())
            ParserAndSetIdLotteryGroup();
        else if (idLotteryGroup != -1)
            bet.setIdLotteryGroup(idLotteryGroup);
        THIS = this;
    }

    /**
     * Reads only the first entry of "data". From it, this sets the bet's lottery group and clears
     * allowsToGamble when the bet cannot be repeated. Several failures can happen, and the message
     * of the last one wins.
     */
    public void ParserAndSetIdLotteryGroup() {
        JSONArray betGamesInJson;
        try {
            betGamesInJson = new JSONObject(betString).getJSONArray("data");
            // If the old bet has schedule overrides, the group is read from the first override's
            // nested lottery. Otherwise the first id in lottery_schedule_ids is used after
            // stripping quotes and brackets: for example `["12","15"]` becomes `12,15`, and the id
            // taken is 12.
            if (betGamesInJson.getJSONObject(0).getJSONArray("lottery_schedule_override_ids").length() > 0)
                bet.setIdLotteryGroup(betGamesInJson.getJSONObject(0).getJSONArray("lottery_schedule_overrides")
                        .getJSONObject(0).getJSONObject("lottery_schedule").getJSONObject("lottery").getInt("lottery_group_id"));
            else
                bet.setIdLotteryGroup(ScheduleOverride.getLotteryGroupIdByIdLotteryScheduleFather(
                        Integer.parseInt(betGamesInJson.getJSONObject(0).getString("lottery_schedule_ids").replace("\"", "")
                                .replace("[", "").replace("]", "").split(",")[0])));
            Log.e("IdLotteryGroup", "" + bet.getIdLotteryGroup());
            // -1 means no local schedule maps to that group, so this terminal has nothing to
            // repeat the bet on.
            if (bet.getIdLotteryGroup() == -1) {
                notAllowedString = "O terminal não possui loterias compatíveis com a aposta a ser repetida!";
                allowsToGamble = false;
            }
            // The old total is divided by its schedule count to get the cost of one schedule. For
            // example, a value of 30 over 3 schedules costs 10, so an available credit of 8 blocks
            // the repeat.
            if (((betGamesInJson.getJSONObject(0).getDouble("value") / betGamesInJson.getJSONObject(0).getJSONArray("lottery_schedule_ids").length()) >
                    Terminal.getCurrentTerminal().getAvailableCredit())) {
                notAllowedString = "Sem " + (Terminal.getCurrentTerminal().isResellerBetter() ? "saldo" : "crédito") + " para repetir a aposta!";
                allowsToGamble = false;
            }
            // This checks every non-gift game's modality. It first looks up the override id and
            // then falls back to the first modality under modality_id. A Super 5 match restricts
            // later schedule lookups, and a modality found by neither lookup blocks the repeat.
            betGamesInJson = betGamesInJson.getJSONObject(0).getJSONArray("bet_games");
            for (int i = 0; i < betGamesInJson.length(); i++) {
                if (!betGamesInJson.getJSONObject(i).getBoolean("gift")) {
                    ModalityOverride modality = ModalityOverride.getModalityOverridefindById(betGamesInJson.getJSONObject(i).getInt("modality_override_id"));
                    if (modality != null) {
                        if (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SUPER_5)
                            onlySchedulesLook = true;
                    } else {
                        modality = ModalityOverride.getFristModalitiesByIdModalityFather(betGamesInJson.getJSONObject(i).getInt("modality_id"));
                        if (modality != null) {
                            if (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SUPER_5)
                                onlySchedulesLook = true;
                        } else {
                            notAllowedString = "Um dos jogos e de uma modalidade que não esta mais presente no terminal!";
                            allowsToGamble = false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any malformed or missing JSON field blocks the whole repeat with a support message
            // instead of partly applying it.
            e.printStackTrace();
            notAllowedString = "Ocorreu um erro com o requisição da aposta para repetir, por favor comunique o suporte!";
            allowsToGamble = false;
        }
    }

    /**
     * Rebuilds the non-gift games of the repeated bet, walking bet_games from the last entry to
     * the first. Each game goes through startNewGame, then modality, group, placing, guesses and
     * value, in that order, because selectValue is the call that adds the game to the bet. The
     * schedules must already be in the bet, since value and group both depend on them.
     */
    public void ParserBetGames() {
        JSONArray betGamesInJson;
        try {
            betGamesInJson = new JSONObject(betString).getJSONArray("data").getJSONObject(0).getJSONArray("bet_games");
            for (int i = betGamesInJson.length() - 1; i >= 0; i--) {
                if (!betGamesInJson.getJSONObject(i).getBoolean("gift")) {
                    startNewGame();
                    // A new guess list is made for each game so that guesses from one game never
                    // carry into the next.
                    list = new ArrayList<>();
                    Log.e("valor do index", "" + i);
                    betGame.setBetGameVale(betGamesInJson.getJSONObject(i).getBoolean("print_as_vale"));
                    Log.e("its vale", "" + betGame.itsVale());
                    // The override id is tried first. If it finds nothing, the first modality
                    // under the original modality id is used, as in ParserAndSetIdLotteryGroup.
                    betGame.setModality(ModalityOverride.getModalityOverridefindById(betGamesInJson.getJSONObject(i).getInt("modality_override_id")));
                    if (betGame.getModality() == null)
                        betGame.setModality(ModalityOverride.getFristModalitiesByIdModalityFather(betGamesInJson.getJSONObject(i).getInt("modality_id")));
                    // The group is looked up within the bet's lottery group, so the same modality
                    // group id can resolve differently on different lotteries.
                    betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(betGame.getModality().getIdModalityGroup(),
                            bet.getIdLotteryGroup()));
                    Log.e("min_seca", betGamesInJson.getJSONObject(i).getString("min_seca") + " " +
                            (betGamesInJson.getJSONObject(i).isNull("min_seca") ? 0 : betGamesInJson.getJSONObject(i).getInt("min_seca")));
                    Log.e("max_seca", betGamesInJson.getJSONObject(i).getString("max_seca") + " " +
                            (betGamesInJson.getJSONObject(i).isNull("max_seca") ? 0 : betGamesInJson.getJSONObject(i).getInt("max_seca")));
                    Log.e("min_molhada", betGamesInJson.getJSONObject(i).getString("min_molhada") + " " +
                            (betGamesInJson.getJSONObject(i).isNull("min_molhada") ? 0 : betGamesInJson.getJSONObject(i).getInt("min_molhada")));
                    Log.e("max_molhada", betGamesInJson.getJSONObject(i).getString("max_molhada") + " " +
                            (betGamesInJson.getJSONObject(i).isNull("max_molhada") ? 0 : betGamesInJson.getJSONObject(i).getInt("max_molhada")));
                    // JSON nulls become 0. If all four limits end up 0, selectPlacing stores
                    // nothing and opens the placing menu instead.
                    selectPlacing(
                            betGamesInJson.getJSONObject(i).isNull("min_seca") ? 0 : betGamesInJson.getJSONObject(i).getInt("min_seca"),
                            betGamesInJson.getJSONObject(i).isNull("max_seca") ? 0 : betGamesInJson.getJSONObject(i).getInt("max_seca"),
                            betGamesInJson.getJSONObject(i).isNull("min_molhada") ? 0 : betGamesInJson.getJSONObject(i).getInt("min_molhada"),
                            betGamesInJson.getJSONObject(i).isNull("max_molhada") ? 0 : betGamesInJson.getJSONObject(i).getInt("max_molhada"));
                    Log.e("Guesses", betGamesInJson.getJSONObject(i).getString("guesses"));
                    // Quotes and brackets are stripped and the string is split on commas. Each
                    // guess is put at the front, and selectGuesses also inserts at the front, so
                    // the original order comes back. For example, `["01","02"]` gives a list of
                    // [02,01] and then guesses of [01,02].
                    for (String guess : betGamesInJson.getJSONObject(i).getString("guesses").replace("\"", "")
                            .replace("[", "").replace("]", "").split(",")) {
                        Log.e("Guess", guess);
                        list.add(0, new ItemGuess(guess));
                    }
                    selectGuesses(list, betGame.getModality().getIdModalityFather(), false);
                    // A first guess containing ".." marks the game as ranged.
                    if (betGame.getGuesses().get(0).contains(".."))
                        betGame.setModalityRanged(true);
                    // The old "value" is treated as the cost for one schedule, so it is multiplied
                    // by the newly chosen schedule count to get the total passed to selectValue.
                    double betGameValue = betGamesInJson.getJSONObject(i).getDouble("value_per_guess"),
                            finalValue = (betGamesInJson.getJSONObject(i).getDouble("value"));
                    selectValue(betGameValue, finalValue * bet.getSchedules().size());
                }
            }
        } catch (JSONException e) {
            // Any games parsed before the exception stay in the bet, and the remaining games are
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading screen and decides, one second later, where to go. A stopped clock or no
     * credit leads to Home, a blocked repeat toasts notAllowedString and returns Home, and
     * otherwise the schedule step is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), "Aposta" + (instant ? " Instântanea" : ""));
        TextView label = (TextView) view.findViewById(R.id.labelDownloader);
        label.setText("Inicializando\nAposta");
        // The formatted clock is captured now and compared after the delay. If the text is the
        // same one second later, the clock is treated as stopped, ClockService is restarted and
        // the user is sent Home.
        final String timeInitialize = ClockService.getFormattedClock();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Back within that second finishes the activity; the detached fragment goes nowhere.
                if (getActivity() == null)
                    return;
                if (timeInitialize.equals(ClockService.getFormattedClock())) {
                    getActivity().startService(new Intent(getActivity(), ClockService.class));
                    Toast.makeText(getContext(), "O terminal encontra-se com o relógio parado! Por favor reinicie o app.", Toast.LENGTH_SHORT).show();
                    Utils.replaceFragment(getFragmentManager(), new Home());
                } else if (Terminal.getCurrentTerminal().getAvailableCredit() <= 0) {
                    Toast.makeText(getContext(), "Sem " + (Terminal.getCurrentTerminal().isResellerBetter() ? "saldo" : "crédito") + " para apostar!", Toast.LENGTH_SHORT).show();
                    Utils.replaceFragment(getFragmentManager(), new Home());
                } else
                    if (allowsToGamble) {
                        // On multisale terminals the back stack is popped before the replacement.
                        if (Terminal.getTerminal(false).isMultisaleTerminal()){
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        Utils.replaceFragment(getFragmentManager(), showMenuSelectionSchedules(false));
                    } else {
                        Toast.makeText(getContext(), notAllowedString, Toast.LENGTH_SHORT).show();
                        Utils.replaceFragment(getFragmentManager(), new Home());
                    }
            }
        }, 1000);
        return view.getRootView();
    }

    /**
     * Replaces the current game. The old BetGame survives only if selectValue has already added it
     * to the bet.
     */
    @Override
    public void startNewGame() {
        betGame = new BetGame();
    }

    @Override
    public boolean getAttempts() {
        return iAlreadyTriedToSend;
    }

    /**
     * Once set, this flag is never cleared by this class.
     */
    @Override
    public void setAttempts() {
        iAlreadyTriedToSend = true;
    }

    @Override
    public boolean isInstantBet() {
        return instant;
    }

    /**
     * Reads the current game, so startNewGame or another game builder must have run first.
     */
    @Override
    public boolean isGameModalityRanged() {
        return betGame.isModalityRanged();
    }

    /**
     * Builds a vale game from the last game the user typed in. showModalityCase chooses how its
     * guesses are carried over. Case 0 copies the group, modality and guesses and goes to placing.
     * Cases 1 to 10 set a group, derive guesses and run them through the guess-exception check. If
     * no guess survives, the modality menu opens with valueOnly set to true; otherwise it opens
     * with valueOnly false and limited to modalities under idValidForModality.
     */
    @Override
    public Fragment startNewGameValidFor(int showModalityCase, int idValidForModality) {
        betGame = new BetGame();
        BetGame lastGame = bet.getLastGameUserInputted();
        List<ItemGuess> listModality = new ArrayList<>();
        // Every game built here is a vale game. This makes the later show methods skip guess input
        // and go back to the valid-for menu.
        betGame.setBetGameVale(true);
        betGame.setModalityRanged(lastGame.isModalityRanged());
        switch (showModalityCase) {
            case 0:
                betGame.setGroup(lastGame.getGroup());
                betGame.setModality(lastGame.getModality());
                betGame.setGuesses(lastGame.getGuesses());
                return showMenuSelectionPlacing(false);
            case 2:
            case 1:
                // Only the listed passe, duque and centena combined modality ids change the group.
                // Any other id keeps the last game's group.
                if (idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM ||
                        idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI ||
                        idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_PASSE_COMBINADO)
                    betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_PASSE,
                            bet.getIdLotteryGroup()));
                else if (idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO)
                    betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_GRUPO,
                            bet.getIdLotteryGroup()));
                else if (idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA)
                    betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_DEZENA,
                            bet.getIdLotteryGroup()));
                else if (idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_CENTENA_COMB)
                    betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_CENTENA,
                            bet.getIdLotteryGroup()));
                else
                    betGame.setGroup(lastGame.getGroup());
                Log.e("HERE_CASE 1 e2", betGame.getGuesses().toString());
                // A fresh list is handed over, so when selectGuesses clears the current game's
                // guesses it is not working on the same list object passed in from the last game.
                betGame.setGuesses(new ArrayList<>(lastGame.getGuesses()));
                // The guesses are added at the front, and selectGuesses reverses them again, so
                // the last game's order is kept.
                for (String guess : betGame.getGuesses())
                    listModality.add(0, new ItemGuess(guess));
                if (!selectGuesses(listModality, idValidForModality, true))
                    return showMenuSelectionModalityOverride(true, idValidForModality);
                else return showMenuSelectionModalityOverride(false, idValidForModality);
            case 3:
                betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_CENTENA,
                        bet.getIdLotteryGroup()));
                // Each guess is changed to its centena form, taken from the right-hand side,
                // before the exception check. Cases 4 to 7 do the same with the dezena, grupo,
                // duque de grupo and duque de dezena transformations.
                for (String guess : lastGame.getGuesses())
                    listModality.add(0, new ItemGuess(Utils.getValidGuessFromGuess(guess, Utils.TransformationType.TRANSFORMAR_EM_CENTENA,
                            Utils.Position.RIGTH)));
                if (!selectGuesses(listModality, idValidForModality, true))
                    return showMenuSelectionModalityOverride(true, idValidForModality);
                else return showMenuSelectionModalityOverride(false, idValidForModality);
            case 4:
                betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_DEZENA,
                        bet.getIdLotteryGroup()));
                for (String guess : lastGame.getGuesses()) {
                    Log.e("Palp", Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_DEZENA, Utils.Position.RIGTH));
                    listModality.add(0, new ItemGuess(Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_DEZENA, Utils.Position.RIGTH)));
                }
                if (!selectGuesses(listModality, idValidForModality, true))
                    return showMenuSelectionModalityOverride(true, idValidForModality);
                else return showMenuSelectionModalityOverride(false, idValidForModality);
            case 5:
                Log.e("HERE_CASE 5", "");
                betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_GRUPO,
                        bet.getIdLotteryGroup()));
                for (String guess : lastGame.getGuesses()) {
                    Log.e("Palp", Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_GRUPO, Utils.Position.RIGTH));
                    listModality.add(0, new ItemGuess(Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_GRUPO, Utils.Position.RIGTH)));
                }
                if (!selectGuesses(listModality, idValidForModality, true))
                    return showMenuSelectionModalityOverride(true, idValidForModality);
                else return showMenuSelectionModalityOverride(false, idValidForModality);
            case 6:
                betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_GRUPO,
                        bet.getIdLotteryGroup()));
                for (String guess : lastGame.getGuesses()) {
                    Log.e("Palp", Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_DUQUE_DE_GRUPO, Utils.Position.RIGTH));
                    listModality.add(0, new ItemGuess(Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_DUQUE_DE_GRUPO, Utils.Position.RIGTH)));
                }
                if (!selectGuesses(listModality, idValidForModality, true))
                    return showMenuSelectionModalityOverride(true, idValidForModality);
                else return showMenuSelectionModalityOverride(false, idValidForModality);
            case 7:
                betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_DEZENA,
                        bet.getIdLotteryGroup()));
                for (String guess : lastGame.getGuesses()) {
                    Log.e("Palp", Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_DUQUE_DE_DEZENA, Utils.Position.RIGTH));
                    listModality.add(0, new ItemGuess(Utils.getValidGuessFromGuess(guess,
                            Utils.TransformationType.TRANSFORMAR_EM_DUQUE_DE_DEZENA, Utils.Position.RIGTH)));
                }
                if (!selectGuesses(listModality, idValidForModality, true))
                    return showMenuSelectionModalityOverride(true, idValidForModality);
                else return showMenuSelectionModalityOverride(false, idValidForModality);
            // Cases 8 to 10 split each last guess on '-'. Case 8 uses the grupo group for the
            // original grupo modality and the dezena group otherwise; cases 9 and 10 use the passe
            // group.
            case 8:
            case 9:
            case 10:
                Log.e("HERE_10AAA", "" + showModalityCase);
                if (showModalityCase == 8) {
                    if (idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_GRUPO)
                        betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_GRUPO,
                                bet.getIdLotteryGroup()));
                    else
                        betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_DEZENA,
                                bet.getIdLotteryGroup()));
                } else
                    betGame.setGroup(ModalityGroup.findModalityGroupByIdGroup(Utils.GRUPO_DE_MODALIDADE_PASSE,
                            bet.getIdLotteryGroup()));
                for (String guess : lastGame.getGuesses()) {
                    // This splits on '-'. For example, "05-12-20" gives 05, 12 and 20.
                    String split[] = guess.split("[" + Pattern.quote("-") + "]");
                    // Case 8 uses each part as its own guess. For "05-12-20" that gives 05, 12 and
                    // 20.
                    if (showModalityCase == 8) {
                        for (String subGuess : split) {
                            Log.e("Palp", "" + subGuess);
                            listModality.add(0, new ItemGuess(subGuess));
                        }
                    } else
                        for (int i = 0; i < split.length; i++) {
                            // Case 9 builds unordered pairs (i2 > i): 05-12, 05-20 and 12-20. Case
                            // 10 builds every ordered pair with i ≠ i2, which is six pairs for
                            // three parts.
                            for (int i2 = (showModalityCase == 10 ? 0 : (i + 1)); i2 < split.length; i2++) {
                                if (showModalityCase == 10 && i != i2) {
                                    String guessCreated = split[i] + "-" + split[i2];
                                    listModality.add(new ItemGuess(guessCreated));
                                } else if (showModalityCase != 10) {
                                    String guessCreated = split[i] + "-" + split[i2];
                                    listModality.add(new ItemGuess(guessCreated));
                                }
                            }
                            // For passe vai-vem, the outer loop stops after index length-2. With
                            // three parts, case 10 then gives only 05-12, 05-20, 12-05 and 12-20.
                            // In case 9 the last index would add nothing anyway.
                            if (idValidForModality == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM && i >= split.length - 2)
                                break;
                        }
                }
                if (!selectGuesses(listModality, idValidForModality, true))
                    return showMenuSelectionModalityOverride(true, idValidForModality);
                else return showMenuSelectionModalityOverride(false, idValidForModality);

        }
        // This is reached only when showModalityCase matches none of the cases above.
        return showValidOrMoreGames(true);
    }

    /**
     * Stores the schedules the user picked and moves on. A new bet goes to the modality-group
     * menu. A repeated bet rebuilds its games and goes to guess input or the gift step. It returns
     * null when the repeat costs more than the available credit, and Home when the JSON fails.
     */
    @Override
    public Fragment setSchedulesSelecteds(Date drawDate, ArrayList<ScheduleOverride> listScheduleAvailable, boolean onlySchedulesLook) {
        if (betString.isEmpty()) {
            for (ScheduleOverride schedule : listScheduleAvailable) {
                bet.getSchedules().add(schedule);
                // The lottery group is overwritten by each schedule, so the last schedule in the
                // list decides it.
                bet.setIdLotteryGroup(schedule.getIdLotteryGroup());
                Log.e("MaxPlacing", "" + bet.getMaxPlacingSchedules());
                Log.e("LotteryMaxPlacing", "" + schedule.getMaxPlacing());
                // -1 means no limit has been recorded yet, and the smallest maxPlacing among the
                // schedules is kept. For example, schedules with 7 and 5 leave 5.
                if (bet.getMaxPlacingSchedules() != -1) {
                    if (bet.getMaxPlacingSchedules() > schedule.getMaxPlacing())
                        bet.setMaxPlacingSchedules(schedule.getMaxPlacing());
                } else bet.setMaxPlacingSchedules(schedule.getMaxPlacing());
            }
            this.onlySchedulesLook = onlySchedulesLook;
            startNewGame();
            return showMenuSelectionModalityGroup(false);
        } else {
            try {
                JSONObject betObjectJson = new JSONObject(betString).getJSONArray("data").getJSONObject(0);
                // The old value per original schedule is multiplied by the number of schedules
                // chosen now. For example, 30 over 3 schedules with 2 chosen gives 20, which must
                // not exceed the available credit.
                if (((betObjectJson.getDouble("value") / betObjectJson.getJSONArray("lottery_schedule_ids").length()) * listScheduleAvailable.size()) <= Terminal.getCurrentTerminal().getAvailableCredit()) {
                    for (ScheduleOverride schedule : listScheduleAvailable) {
                        bet.getSchedules().add(schedule);
                        bet.setIdLotteryGroup(schedule.getIdLotteryGroup());
                    }
                    this.onlySchedulesLook = onlySchedulesLook;
                    ParserBetGames();
                    // betGame is the last game parsed, which is JSON index 0, since ParserBetGames
                    // runs backwards. The repeat becomes a limited bet only when that is the
                    // single game, it has a single guess, and its group is one of the four listed.
                    if (Terminal.getTerminal(false).isLimitCEFGameAndGuessPerBet() && (bet.getGames().size() == 1 && betGame.getGuesses().size() == 1) &&
                            (betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_SENINHA ||
                                    betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTINHA ||
                                    betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTOMANIA ||
                                    betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_QUINABR)) {
                        limitBet = true;
                    }
                    if (isLimitBet()) {
                        // The guess amount is the number of dash-separated numbers in the single
                        // guess. For example, "01-02-03-04-05-06" gives 6.
                        betGame.setGuessAmount(betGame.getGuesses().get(0).split("[" + Pattern.quote("-") + "]").length);
                        return showInputGuesses(true);
                    }
                    return showInputGiftGuess();
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return new Home();
            }
        }
    }

    /**
     * Expects at least one chosen schedule, because the log line reads the first one.
     */
    @Override
    public void selectModalityGroup(ModalityGroup modalityGroup) {
        Log.e("Schedules", bet.getSchedules().get(0).getLabelName());
        Log.e("group", modalityGroup.getLabelName());
        betGame.setGroup(modalityGroup);
    }

    /**
     * Stores the chosen modality and its flags on the current game. For instant bets, it first
     * lowers the maximum guess amount: divided by 5 for the grupo group, and by 10 for plain or
     * combined dezena and for CombinedModality. For example, 100 becomes 20 or 10. The passed
     * ModalityOverride object itself is changed.
     */
    @Override
    public void selectModality(ModalityOverride modality, boolean modalityRanged, boolean modalityGift, boolean serieClosedPerGroup) {
        Log.e("modality", modality.getLabelName());
        Log.e("ranged", "" + modalityRanged);
        if (instant) {
            if (modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_GRUPO)
                modality.setMaxGuessAmount(modality.getMaxGuessAmount() / 5);
            else
            if (modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_DEZENA &&
                    (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DEZENA ||
                            modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DEZENA_COMB))
                modality.setMaxGuessAmount(modality.getMaxGuessAmount() / 10);
            else
            if (modality.getModalityType().equals("CombinedModality"))
                modality.setMaxGuessAmount(modality.getMaxGuessAmount() / 10);
        }
        betGame.setModality(modality);
        betGame.setModalityRanged(modalityRanged);
        betGame.setSerieClosedPerGroup(serieClosedPerGroup);
        betGame.setModalityGift(modalityGift);
    }

    @Override
    public void selectPlacing(int minSeca, int maxSeca, int minMolhada, int maxMolhada) {
        Log.e("minSeca", "" + minSeca);
        Log.e("maxSeca", "" + maxSeca);
        Log.e("minMolhada", "" + minMolhada);
        Log.e("maxMolhada", "" + maxMolhada);
        if (minSeca == 0 && minMolhada == 0 && maxSeca == 0 && maxMolhada == 0) {
            Toast.makeText(getContext(), "Não pode ser feito jogo sem colocação!", Toast.LENGTH_SHORT).show();
            getFragmentManager().beginTransaction().replace(R.id.container_home, showMenuSelectionPlacing(false)).commit();
        } else {
            betGame.setMinSeca(minSeca);
            betGame.setMaxSeca(maxSeca);
            betGame.setMinMolhada(minMolhada);
            betGame.setMaxMolhada(maxMolhada);
        }
    }

    @Override
    public void selectGuessAmount(int guessAmount) {
        betGame.setGuessAmount(guessAmount);
    }

    /**
     * Replaces the current game's guesses with the given list. When testException is true, each
     * guess goes through GuessException, and an empty result drops that guess. Each kept guess is
     * inserted at the front, so the stored order is the reverse of the input. It returns false
     * when nothing is left, which callers use to reopen the modality menu.
     */
    @Override
    public boolean selectGuesses(List<ItemGuess> palpites, int idValidForModality, boolean testException) {
        betGame.getGuesses().clear();
        for (ItemGuess guess : palpites) {
            String guessConverted = guess.getTitle();
            Log.e("HERE_LIST", guess.toString());
            if (testException)
                guessConverted = GuessException.checkGuessException(palpites, guessConverted, false, idValidForModality, false);
            if (!guessConverted.isEmpty()) {
                Log.e("HERE_LIST_ELSE", "Palpite adicionado: " + guessConverted);
                betGame.getGuesses().add(0, guessConverted);
            } else {
                Log.e("HERE_LIST_EXCEPTION", "Palpite ignorado: " + guess.getTitle());
            }
        }
        return !betGame.getGuesses().isEmpty();
    }

    /**
     * Prices the current game and adds it to the bet only when the credit allows. In Paraibanas
     * mode, the total passed in is the game value and the rounding is that total per schedule. In
     * other modes, the value is per guess × guesses × schedules and the rounding is the remainder
     * per schedule. For example, with 2 per guess, 3 guesses, 2 schedules and a total of 14, the
     * value is 12 and the rounding is 1.
     */
    @Override
    public boolean selectValue(double modalityValue, double modalityValueTotal) {
        double betGameFinalValue, betGameRoundingValue;
        if (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS) {
            betGameFinalValue = modalityValueTotal;
            betGameRoundingValue = modalityValueTotal / bet.getSchedules().size();
        } else {
            betGameFinalValue = modalityValue * betGame.getAmountGuesses() * bet.getSchedules().size();
            betGameRoundingValue = (modalityValueTotal - betGameFinalValue) / bet.getSchedules().size();
        }
        Log.e("Valor do Palpite", "" + modalityValue);
        Log.e("Valor do Jogo", "" + betGameFinalValue);
        Log.e("Valor Arredondamento", "" + (modalityValueTotal - betGameFinalValue));
        Log.e("Comissao da modalidade", "" + betGame.getModality().getComissionPercentageValue());
        Log.e("Valor do Comissao", "" + ((betGameFinalValue) - (betGame.getModality().getComissionPercentageValue() * betGameFinalValue)));
        Log.e("Limite Credito", "" + Terminal.getCurrentTerminal().getCreditLimit());
        Log.e("Deve", "" + Terminal.getCurrentTerminal().getBalance());
        Log.e("Credito disponivel", "" + Terminal.getCurrentTerminal().getAvailableCredit());
        // The charge to the reseller is the game value minus the modality's commission share,
        // added to the value already in the bet. For example, a value of 12 with commission 0.2
        // adds 9.6. If this exceeds the available credit, nothing is stored and the method returns
        // false.
        if ((bet.getBetValueForReseller() + ((betGameFinalValue) - (betGame.getModality().getComissionPercentageValue() * betGameFinalValue)))
                <= Terminal.getCurrentTerminal().getAvailableCredit()) {
            betGame.setValuePerGuess(modalityValue);
            betGame.setRoudingValue(betGameRoundingValue);
            // Vale games are not marked as user-inputted, so getLastGameUserInputted keeps
            // pointing at the game they were derived from.
            betGame.setUserInputted(!betGame.itsVale());
            // -1 is passed as the position to addGame.
            bet.addGame(-1, betGame);
            return true;
        }
        return false;
    }

    /**
     * Adds at most one gift game, built from the given modality and the single guess in sorted.
     * Then it goes to printing in every case.
     */
    @Override
    public Fragment selectBetGameGift(ModalityOverride modality, String sorted) {
        if (!bet.existBetGameGift()) {
            startNewGame();
            selectModalityGroup(ModalityGroup.findModalityGroupByIdGroup(modality.getIdModalityGroup(),
                    bet.getIdLotteryGroup()));

            selectModality(modality, false, true, false);
            // A group with maxCol -1 gets a fixed placing of 0,0,1,col. col is 6 for group id 9,
            // stays 5 for group id 8, and is 15 for any other group.
            if (betGame.getGroup().getMaxCol() == -1) {
                int col = 5;
                if (betGame.getGroup().getIdGroup() == 9)
                    col = 6;
                else if (betGame.getGroup().getIdGroup() != 8)
                    col = 15;
                selectPlacing(0, 0, 1, col);
            }
            else if (betGame.getModality().getModalityType().equals("GroupingModality")
                    && (betGame.getModality().getMinGuessGroupingsAmount() != 1
                    && betGame.getModality().getMinGuessGroupingsAmount() ==
                    betGame.getModality().getMaxGuessGroupingsAmount())
                    || betGame.getModality().isNotPaySeco() ||
                    betGame.getModality().getModalityType().equals("Modality3x") ||
                    betGame.getModality().getModalityType().equals("Modality4x"))
                if (betGame.getModality().getModalityType().equals("Modality3x") ||
                        betGame.getModality().getModalityType().equals("Modality4x"))
                    selectPlacing(1, 0, 1, 5);
                else
                    selectPlacing(0, 0, 1, 5);
            else
                selectPlacing(1, modality.getModalityType().equals("GroupingModality") ?
                        modality.getMinGuessGroupingsAmount() : 0, 0, 0);
            List<ItemGuess> listModality = new ArrayList<>();
            listModality.add(new ItemGuess(sorted));
            selectGuesses(listModality, betGame.getModality().getIdModalityFather(), false);
            // With a zero value, the game adds nothing to the bet's total or to the credit check
            // in either mode.
            selectValue(0, 0);
        }
        return showPrinterBet();
    }

    /**
     * A centena modality gets a random gift guess right away. Other modalities open
     * InputGiftGuess, which is told whether this is a repeated bet.
     */
    @Override
    public Fragment selectModalityGift(ModalityOverride modality) {
        if (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_CENTENA)
            return selectBetGameGift(modality, createGiftGame(modality));
        else
            return new InputGiftGuess(!betString.isEmpty(), modality, THIS);
    }

    /**
     * Returns true if any chosen schedule's father schedule id equals idLotteryParent.
     */
    @Override
    public boolean checkGuessExceptionLottery(int idLotteryParent) {
        for (ScheduleOverride schedule : bet.getSchedules()) {
            Log.e("Horario", schedule.getLabelName());
            if (schedule.getIdLotteryScheduleFather() == idLotteryParent)
                return true;
        }
        return false;
    }

    /**
     * Returns -2 when the game count is exactly at the cap (4 for instant bets, 9 otherwise), -1
     * when the bet's reseller value has used up the available credit, and 0 when more games are
     * allowed.
     */
    @Override
    public int checkAllowsMoreGames() {
        if ((instant &&
                bet.getGames().size() == LIMIT_ALLOWS_GAMES_INSTANT) ||
                (!instant &&
                        bet.getGames().size() == LIMIT_ALLOWS_GAMES_NORMAL))
            return -2;
        if ((Terminal.getCurrentTerminal().getAvailableCredit() - bet.getBetValueForReseller()) <= 0) {
            return -1;
        } else
            return 0;
    }

    /**
     * Returns the seconds left until betting closes. A negative or zero result means the limit has
     * already passed, and showInputGiftGuess discards the bet in that case.
     */
    @Override
    public long getTimeLimiteInSeconds() {
        Date dateBet = ClockService.getClock();
        // Future-day bets use getDateChangeTime(now, false). Same-day bets insert the bet's own
        // time limit into the current clock.
        dateBet = (addTheDate > 0 ? ClockService.getDateChangeTime(dateBet, false) :
                ClockService.insertTime(dateBet, bet.getBetTimeLimit()));
        return (dateBet.getTime() - ClockService.getClock().getTime()) / 1000;
    }

    @Override
    public boolean alreadyHaveAGift() {
        return bet.alreadyHaveAGift();
    }

    /**
     * Reads the current game's modality, so a current game with a modality must exist. All three
     * conditions are needed: the terminal setting, the limitBet flag and one of the four listed
     * groups.
     */
    @Override
    public boolean isLimitBet() {
        return Terminal.getTerminal(false).isLimitCEFGameAndGuessPerBet() && limitBet &&
                (betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_SENINHA ||
                        betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTINHA ||
                        betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTOMANIA ||
                        betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_QUINABR);
    }

    /**
     * Draws a random gift guess for the modality's type. For single-number types, it retries until
     * GuessException reports no conflict. Any type not listed returns the empty string.
     */
    @Override
    public String createGiftGame(ModalityOverride modalityForm) {
        String combination = "";
        Random random = new Random();
        String[] split;
        switch (modalityForm.getModalityType()) {
            case "NormalModality":
            case "Modality3x":
            case "Modality4x":
            case "ComposedModality":
                do {
                    // The number is drawn in the range [min, min+max) and zero-padded to the
                    // length of maxGuess. For example, min "000" and max "999" give 0 to 998,
                    // shown as something like "042".
                    combination = "" +
                            String.format("%0" + modalityForm.getMaxGuess().length() + "d",
                                    (random.nextInt(Integer.parseInt(modalityForm.getMaxGuess())) + Integer.parseInt(modalityForm.getMinGuess())));
                    if (modalityForm.getModalityType().equals("CombinedModality"))
                        combination = combination.substring(0, modalityForm.getMinGuess().length());
                } while ((GuessException.testGuessException(combination,
                        modalityForm.getIdModalityFather(), false, THIS)) > 0);
                break;
            case "CombinedModality":
                do {
                    // CombinedModality draws from 0 up to 10^n−1, where n is the length of
                    // minGuess, and pads the result to n digits. For example, n=4 gives "0000" to
                    // "9999".
                    combination = "" + String.format("%0" + modalityForm.getMinGuess().length() + "d",
                            random.nextInt((int) Math.pow(10, modalityForm.getMinGuess().length())));
                } while ((GuessException.testGuessException(combination,
                        modalityForm.getIdModalityFather(), false, THIS)) > 0);
                break;
            case "GroupingModality":
                // Draws parts one at a time. A part not already in the combination is appended
                // with a trailing '-', until the number of parts equals the minimum grouping
                // amount. Starting from "", the split gives one empty element; for an amount of 2,
                // "07-" still has one part and "07-15-" has two, so the loop stops with the
                // trailing dash kept.
                do {
                    String partCombination = "" + String.format("%0" + modalityForm.getMaxGuess().length() + "d",
                            (random.nextInt(Integer.parseInt(modalityForm.getMaxGuess())) + Integer.parseInt(modalityForm.getMinGuess())));
                    boolean exist = true;
                    split = combination.split("[" + Pattern.quote("-") + "]");
                    for (String grouping : split)
                        if (partCombination.equals(grouping)) {
                            exist = false;
                            break;
                        }
                    if (exist) {
                        combination = combination.concat(partCombination + "-");
                        split = combination.split("[" + Pattern.quote("-") + "]");
                    }
                } while (split.length != modalityForm.getMinGuessGroupingsAmount());
                break;
        }
        return combination;
    }

    /**
     * Shows the schedule step. When valueOnly is true it acts as going back: a preselected group
     * goes to ShowSelectBetType, an existing game goes to ValidOrMoreGames, and otherwise the
     * schedules are reset before the list is reloaded. It returns Home when no schedule is
     * available.
     */
    @Override
    public Fragment showMenuSelectionSchedules(boolean valueOnly) {
        if (valueOnly) {
            if (idLotteryGroup != -1)
                return new ShowSelectBetType(addTheDate, betString);
            else
                if (bet.getGames().size() != 0)
                    return showValidOrMoreGames(true);
                else {
                    bet.setSchedules(new ArrayList<ScheduleOverride>());
                    // Only a new bet forgets its lottery group. A repeat keeps the group found in
                    // the JSON.
                    if (betString.isEmpty())
                        bet.setIdLotteryGroup(-1);
                    onlySchedulesLook = false;
                }
        }
        Log.e("onlySchedulesLook", "" + onlySchedulesLook);
        ArrayList<ScheduleOverride> listScheduleAvailable = ScheduleOverride.getAllSchedulesAvailable(bet.getDrawDate(),
                bet.getIdLotteryGroup(), onlySchedulesLook, false, bet.isInstant());
        if (listScheduleAvailable.size() <= 0) {
            Toast.makeText(getContext(), "Nenhum horário disponível!", Toast.LENGTH_SHORT).show();
            return new Home();
        }
        // When there is exactly one schedule and the group is known (or the bet is instant), the
        // menu is skipped. Going back from here goes Home, because there is no menu to return to.
        if ((instant || bet.getIdLotteryGroup() != -1) && listScheduleAvailable.size() == 1) {
            if (valueOnly)
                return new Home();
            else if (!(bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_QUINABR ||
                    bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_SENINHA ||
                    bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTINHA ||
                    bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTOMANIA))
                return setSchedulesSelecteds(bet.getDrawDate(), listScheduleAvailable, onlySchedulesLook);
            else return new DownloadLotteryContestNumber(bet, bet.getIdLotteryGroup() ==
                    Utils.GRUPO_DE_LOTERIA_QUINABR ? 5 : bet.getIdLotteryGroup() ==
                    Utils.GRUPO_DE_LOTERIA_SENINHA ? 4 : bet.getIdLotteryGroup() ==
                    Utils.GRUPO_DE_LOTERIA_LOTINHA ? 24 : 37, listScheduleAvailable, onlySchedulesLook, THIS);
        } else
            return new MenuSelectionSchedules(bet.getDrawDate(), listScheduleAvailable, THIS, true, false);
    }

    /**
     * Shows the modality-group step for the first schedule's lottery group. Going back clears the
     * group, and a vale game returns to the valid-for menu. An empty list goes back to schedules.
     * A single group is chosen automatically, except when going back, where it goes to schedules.
     */
    @Override
    public Fragment showMenuSelectionModalityGroup(boolean valueOnly) {
        if (valueOnly) {
            Log.e("Grupo", betGame.getGroup().getLabelName());
            betGame.setGroup(null);
            if (betGame.itsVale()) {
                return showMenuSelectionValidFor(true);
            }
        }
        ArrayList<ModalityGroup> listModalityGroupAvailable = ModalityGroup.listAllModalityGroups(
                bet.getSchedules().get(0).getIdLotteryGroup(),
                onlySchedulesLook);
        if (listModalityGroupAvailable.size() <= 0) {
            return showMenuSelectionSchedules(true);
        }
        if (listModalityGroupAvailable.size() == 1) {
            if (valueOnly)
                return showMenuSelectionSchedules(true);
            betGame.setGroup(listModalityGroupAvailable.get(0));
            return showMenuSelectionModalityOverride(false, -1);
        }
        return new MenuSelectionModalityGroup(listModalityGroupAvailable, THIS);
    }

    /**
     * Lists modalities under the father id when imFather > 0, and the current group's modalities
     * otherwise. An empty list goes back to the group step. A single modality is chosen and goes
     * to placing. When going back, vale games return to the valid-for menu and other games to the
     * group step.
     */
    @Override
    public Fragment showMenuSelectionModalityOverride(boolean valueOnly, int imFather) {
        if (valueOnly)
            betGame.setModality(null);
        ArrayList<ModalityOverride> listModalityOverrideAvailable;
        if (imFather > 0)
            listModalityOverrideAvailable = ModalityOverride.getAllModalitiesByIdModalityFather(imFather);
        else
            listModalityOverrideAvailable = ModalityOverride.listAllModalityOverride(betGame.getGroup().getIdGroup());
        if (listModalityOverrideAvailable.size() <= 0) {
            Toast.makeText(getContext(), "Nenhuma modalidade disponível!", Toast.LENGTH_SHORT).show();
            return showMenuSelectionModalityGroup(true);
        }
        if (listModalityOverrideAvailable.size() == 1) {
            if (valueOnly)
                return betGame.itsVale() ? showMenuSelectionValidFor(true) : showMenuSelectionModalityGroup(true);
            betGame.setModality(listModalityOverrideAvailable.get(0));
            return showMenuSelectionPlacing(false);
        }
        if (betGame.itsVale() && valueOnly)
            return showMenuSelectionValidFor(true);
        // imFather < 0 is passed as a flag. Vale flows always call this with a positive father id.
        return new MenuSelectionModalityOverride(listModalityOverrideAvailable, imFather < 0,
                false, THIS);
    }

    /**
     * Decides the placing. Groups with maxCol -1 get a fixed placing 0,0,1,col, where col is 5 by
     * default, 6 for Seninha, 15 for Lotinha and 20 for Lotomania. Because minMolhada is 1,
     * selectPlacing always stores it. Those four groups then go to the guess-amount step, and any
     * other group goes straight to guesses.
     */
    @Override
    public Fragment showMenuSelectionPlacing(boolean valueOnly) {
        Log.e("MaxCol", "" + betGame.getGroup().getMaxCol());
        if (betGame.getGroup().getMaxCol() == -1) {
            if (valueOnly)
                return showMenuSelectionModalityOverride(true, -1);
            int col = 5;
            if (betGame.getGroup().getIdGroup() == Utils.GRUPO_DE_MODALIDADE_SENINHA)
                col = 6;
            else if (betGame.getGroup().getIdGroup() == Utils.GRUPO_DE_MODALIDADE_LOTINHA)
                col = 15;
            else if (betGame.getGroup().getIdGroup() == Utils.GRUPO_DE_MODALIDADE_LOTOMANIA)
                col = 20;
            selectPlacing(0, 0, 1, col);
            if (betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_SENINHA ||
                    betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_QUINABR ||
                    betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTINHA ||
                    betGame.getModality().getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTOMANIA) {
                    // A vale Quininha game skips the amount menu and takes the modality's minimum
                    // grouping amount.
                    if (betGame.itsVale() && betGame.getModality().getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUININHA) {
                        selectGuessAmount(betGame.getModality().getMinGuessGroupingsAmount());
                        return showInputGuesses(false);
                    }
                    return showMenuSelectionGuessAmount(false);
            } else
                return showInputGuesses(false);
        }
        Log.e("not pay seco", "" + betGame.getModality().isNotPaySeco());
        // A fixed placing is used for: grouping modalities with a fixed count other than 1 (except
        // the four listed combined and passe modalities), notPaySeco modalities, 3x and 4x
        // modalities, and both Lambada modalities. 3x and 4x get 1,0,1,5; the rest get 0,0,1,5.
        if ((betGame.getModality().getModalityType().equals("GroupingModality")
                && (betGame.getModality().getMinGuessGroupingsAmount() != 1
                && betGame.getModality().getMinGuessGroupingsAmount() ==
                betGame.getModality().getMaxGuessGroupingsAmount())
                && betGame.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO &&
                betGame.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO &&
                betGame.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO &&
                betGame.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO)
                || betGame.getModality().isNotPaySeco() ||
                betGame.getModality().getModalityType().equals("Modality3x") ||
                betGame.getModality().getModalityType().equals("Modality4x") ||
                betGame.getModality().getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR ||
                betGame.getModality().getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP) {
            if (valueOnly)
                return showMenuSelectionModalityOverride(true, -1);
            if (betGame.getModality().getModalityType().equals("Modality3x") ||
                    betGame.getModality().getModalityType().equals("Modality4x"))
                selectPlacing(1, 0, 1, 5);
            else
                selectPlacing(0, 0, 1, 5);
            return showInputGuesses(false);
        }
        // Otherwise the user chooses from a placing menu. Its limit comes from the bet's smallest
        // schedule limit and the group's maxCol.
        return new MenuSelectionPlacing(bet.getMaxPlacingForGame(betGame.getGroup().getMaxCol()), betGame.getModality(), THIS);
    }

    /**
     * When the minimum and maximum grouping amounts are equal, that amount is fixed and the menu
     * is skipped. Otherwise the menu offers each amount from the minimum to 20, then steps of 5.
     */
    @Override
    public Fragment showMenuSelectionGuessAmount(boolean valueOnly) {
        ArrayList<Integer> guessAmountsForMenuGuess = new ArrayList<>();
        if (betGame.getModality().getMinGuessGroupingsAmount()
                == betGame.getModality().getMaxGuessGroupingsAmount()) {
            if (valueOnly)
                return showMenuSelectionPlacing(true);
            selectGuessAmount(betGame.getModality().getMinGuessGroupingsAmount());
            return showInputGuesses(false);
        } else {
            for (int guessAmount = betGame.getModality().getMinGuessGroupingsAmount();
                 guessAmount <= betGame.getModality().getMaxGuessGroupingsAmount();
                 guessAmount++) {
                guessAmountsForMenuGuess.add(guessAmount);
                // For amounts of 20 or more, 4 is added here and the loop adds 1, giving steps of
                // 5. For example, min 15 and max 35 offer 15 to 20, then 25, 30 and 35. Lotinha
                // always steps by 1.
                guessAmount = (betGame.getModality().getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LOTINHA ||
                        guessAmount < 20 ? guessAmount : guessAmount + 4);
            }
        }
        return new MenuSelectionGuessAmount(betGame.getModality(), guessAmountsForMenuGuess, THIS);
    }

    /**
     * Shows guess input. Going back prefills the current guesses, but a vale game returns to
     * placing. Going forward with a vale game skips straight to value input, because its guesses
     * were already derived.
     */
    @Override
    public Fragment showInputGuesses(boolean valueOnly) {
        List<ItemGuess> listModality = new ArrayList<>();
        if (valueOnly) {
            if (betGame.itsVale())
                return showMenuSelectionPlacing(true);
            else for (String guess : betGame.getGuesses())
                listModality.add(new ItemGuess(guess));
        } else if (betGame.itsVale())
            return showInputValue(false, 0, 0);
        // For a limited bet, the modality allows a single guess and all games already in the bet
        // are removed.
        if (isLimitBet()) {
            betGame.getModality().setMaxGuessAmount(1);
            bet.getGames().clear();
        }
        return new InputGuesses(betGame.getModality(), betGame.isModalityRanged(),
                betGame.isSerieClosedPerGroup(), listModality, THIS, betGame.getGuessAmount(),
                isLimitBet() && betGame.getGuesses().size() == 1 && (!betString.isEmpty() || valueOnly));
    }

    @Override
    public Fragment showInputValue(boolean valueOnly, double minimumValue, double amountRestant) {
            // valueOnly is not used here. The value screen gets the current game, the schedule
            // count, the bet's current value and the caller's minimum and remaining amounts.
            return new InputValue(betGame, bet.getSchedules().size(), bet.getBetValue(false),
                    minimumValue, amountRestant, THIS);
    }

    /**
     * A repeated bet going back goes Home, and a limited bet goes straight to the gift step.
     * Otherwise it shows the summary screen where more games can be added or the bet confirmed.
     */
    @Override
    public Fragment showValidOrMoreGames(boolean valueOnly) {
        if (valueOnly && !betString.isEmpty())
            return new Home();
        if (isLimitBet())
            return showInputGiftGuess();
        return new ValidOrMoreGames(getTimeLimiteInSeconds(), instant, bet.getSchedules().size(),
                bet.getGames().size(), bet.getBetValue(false),
                (idLotteryGroup == Utils.GRUPO_DE_LOTERIA_SENINHA ||
                        idLotteryGroup == Utils.GRUPO_DE_LOTERIA_LOTINHA ||
                        idLotteryGroup == Utils.GRUPO_DE_LOTERIA_LOTOMANIA ||
                idLotteryGroup == Utils.GRUPO_DE_LOTERIA_QUINABR &&
                        bet.getLastGameUserInputted().getModality().getIdModalityFather() ==
                                Utils.MODALIDADE_ID_ORIGINAL_QUININHA) ||
                        (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS &&
                                bet.getLastGameUserInputted().isNotSelectPlacing()),
                bet.getIdLotteryGroup(), bet.getLastGameUserInputted().getModality().getIdModalityFather(), THIS);
    }

    @Override
    public Fragment showMenuSelectionValidFor(boolean valueOnly) {
        // The valid-for menu is built from the last game the user typed in, never from a vale
        // game.
        return new MenuSelectionValidFor(bet.getLastGameUserInputted().getModality(),
                bet.getLastGameUserInputted().isModalityRanged(),
                bet.getLastGameUserInputted().isNotSelectPlacing(), THIS);
    }

    /**
     * A gift is offered only when the bet is not instant, has no gift yet, and there are giftable
     * modalities for its group and value. A single modality is applied directly; several open a
     * gift menu. If there is no gift, an expired time limit discards the bet, and otherwise the
     * bet goes to printing.
     */
    @Override
    public Fragment showInputGiftGuess() {
        ArrayList<ModalityOverride> listGiftModality = ModalityOverride.getGiftableModalities(bet.getIdLotteryGroup(),
                bet.getBetValue(true));
        if (!listGiftModality.isEmpty() && !instant && !alreadyHaveAGift()) {
            if (listGiftModality.size() == 1)
                return selectModalityGift(listGiftModality.get(0));
            else
                return new MenuSelectionModalityOverride(listGiftModality, false, true, THIS);
        }
        if (getTimeLimiteInSeconds() <= 0) {
            Toast.makeText(getContext(), "Aposta descartada, horario limite atingido, por favor refaça sua aposta.", 0).show();
            return new Home();
        }
        return showPrinterBet();
    }

    /**
     * The pending copy is saved only once for each poule id, so going through here again does not
     * create duplicate records. Direct-printing terminals send the bet first, with multisale
     * terminals using the bet-count sender. Other terminals print right away.
     */
    @Override
    public Fragment showPrinterBet() {
        if (!BetPending.existBetPendingByPouleId(bet.getPouleId())) {
            // The bet is marked finished before its pending copy is built, so the stored record
            // reflects the finished bet.
            bet.setBuildFinish();
            BetPending betPending = new BetPending(bet);
            SugarRecord.save(betPending);
        }
        if(Terminal.getCurrentTerminal().isDirectPrinting()) {
            if (Terminal.getTerminal(false).isMultisaleTerminal())
                return new SenderIncreaseBetsCount(bet, THIS);
            else
                return new SenderBet(bet, THIS);
        }
        return printerBet(false);
    }

    /**
     * Chooses between printing now and downloading a possible win first.
     */
    @Override
    public Fragment printerBet(boolean calledbySendBet) {
        // With && binding tighter than ||, the bet prints immediately in two cases: when a sender
        // calls this on a terminal without direct printing, or when the group is not one of the
        // four listed lottery groups.
        if(calledbySendBet && !Terminal.getCurrentTerminal().isDirectPrinting() ||
                (bet.getIdLotteryGroup() != Utils.GRUPO_DE_LOTERIA_SENINHA &&
                        bet.getIdLotteryGroup() != Utils.GRUPO_DE_LOTERIA_LOTINHA &&
                        bet.getIdLotteryGroup() != Utils.GRUPO_DE_LOTERIA_QUINABR &&
                        bet.getIdLotteryGroup() != Utils.GRUPO_DE_LOTERIA_LOTOMANIA
                       ))
            return new PrintBet(bet, false, calledbySendBet, THIS);
        // For QuinaBR, the possible win is downloaded only when the bet has a Quininha game, whose
        // modality father id is passed. Seninha, Lotinha and Lotomania always download it for the
        // last game's modality.
        if (bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_QUINABR) {
            int idModalityFather = bet.existBetGameQuininha();
            if (idModalityFather != -1)
                return new DownloadPossibleWin(bet, idModalityFather, calledbySendBet, THIS);
            return new PrintBet(bet, false, calledbySendBet, THIS);
        }
        return new DownloadPossibleWin(bet, bet.getLastGame().getModality().getIdModality(),
                calledbySendBet, THIS);
    }
}
