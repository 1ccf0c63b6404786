/*
 * Shows the bet summary after a game is filled: the number of lotteries, the number of games, the
 * total value and a countdown to the betting cutoff. It offers more games, the "valid for" option,
 * continue or give up. While the fragment is resumed, a Handler reposts clock every second. Each
 * tick compares the cached difference with father's remaining seconds and redraws only when they
 * differ. The static blockClock flag is cleared only on a tick where the seconds changed, and
 * navigation items are ignored while it is set. onResume starts this loop; onPause and onDestroy
 * remove the pending tick.
 */
package com.ralbetro.Gamble;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class ValidOrMoreGames extends Fragment implements FragmentScreen {

    FillBetGame father;
    InputMethodManager imm;
    /**
     * In seconds. Below this the countdown turns red; at or below it, buttonAction refuses more
     * games.
     */
    final int TIME_LIMIT_MORE_GAMES = 20;
    long difference;
    TextView textTimeLimite;
    boolean instant;
    int amountOfSchedules;
    int amountOfGames;
    double betValue;
    boolean notShowButtonVale;
    int lotteryGroupId;
    int modalityFatherId;
    boolean stopActions = false;

    BottomNavigationView navigation;
    /**
     * Static, so every instance shares it; it starts blocked until a tick sees the time change.
     */
    static boolean blockClock = true;
    Handler reflesh = new Handler();
    Runnable clock = new Runnable() {
        @Override
        public void run() {showTimeLimit();}
    };

    /**
     * @param father a classe a instância da Objeto pai de FillBetGame.
     */
    public ValidOrMoreGames(long difference,
                            boolean instant,
                            int amountOfSchedules,
                            int amountOfGames,
                            double betValue,
                            boolean notShowButtonVale,
                            int lotteryGroupId,
                            int modalityFatherId,
                            FillBetGame father) {
        this.difference = difference;
        this.instant = instant;
        this.amountOfSchedules = amountOfSchedules;
        this.amountOfGames = amountOfGames;
        this.betValue = betValue;
        this.notShowButtonVale = notShowButtonVale;
        this.lotteryGroupId = lotteryGroupId;
        this.modalityFatherId = modalityFatherId;
        this.father = father;
    }

    /**
     * Mostrar o tempo até o limite para encerrar aposta.
     */
    public void showTimeLimit(){
        // Redraws only when father's remaining time has changed since the last tick; an unchanged
        // value sets blockClock again.
        if (difference != father.getTimeLimiteInSeconds()) {
            difference = father.getTimeLimiteInSeconds();
            // At zero or below, the bet is dropped by replacing this screen with Home; that
            // replacement pauses this fragment, and onPause removes the tick posted below.
            if (difference <= 0) {
                // giving up the game to show time limit message
                Toast.makeText(getContext(), "Aposta descartada, horario limite atingido, por favor refaça sua aposta.", 0).show();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
            // Splits the seconds into h:m:s; 3725 gives 1 h, 2 min, 5 s, shown as "01:02:05".
            long hours = difference / 3600;
            long min = (difference - (hours * 3600)) / 60;
            long sec = (difference - (hours * 3600) - (min * 60));
            if (difference < TIME_LIMIT_MORE_GAMES) {
                textTimeLimite.setTextColor(Color.RED);
            }
            textTimeLimite.setText(String.format("%02d:%02d:%02d", hours, min, sec));
            blockClock = false;
        } else {
            blockClock = true;
        }
        reflesh.postDelayed(clock, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_valid_or_more_games, container, false);
        Utils.setAplicationTitle(getActivity(), "Aposta" + (instant ? " Instântanea" : ""));

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back opens the give-up dialog on key down only, but consumes both down and up so the
        // activity does not also handle it.
        view.setOnKeyListener((view1, i, keyEvent) -> {
            if(i == KeyEvent.KEYCODE_BACK){
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    giveUpTheBet();
                }
                return true;
            }
            return false;
        });

        // Hides any keyboard still open from the previous screen. Any exception, such as having no
        // focused view, is only printed.
        try {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }

        textTimeLimite = (TextView) view.findViewById(R.id.textView_text);

        TextView amount_of_schedule = view.findViewById(R.id.textView_amount_of_schedules);
        amount_of_schedule.setText(amountOfSchedules + (amountOfSchedules > 1 ? " Loterias" : " Loteria"));

        TextView amount_of_games = view.findViewById(R.id.textView_amount_of_games);
        amount_of_games.setText(amountOfGames + (amountOfGames> 1 ? " Jogos" : " Jogo"));

        TextView bet_value = view.findViewById(R.id.textView_bet_value);
        bet_value.setText(Utils.labelConcatMoneyValue("Valor Total", betValue, 0));

        Button buttonMoreGames = view.findViewById(R.id.button_more_games);
        Button buttonValid = view.findViewById(R.id.button_valid);

        // With a bet limit, the more-games button is hidden. The valid button is also hidden for
        // instant bets or when notShowButtonVale is set.
        if (father.isLimitBet()) {
            buttonMoreGames.setVisibility(View.GONE);
        }else{
            buttonMoreGames.setOnClickListener(
                    view1 -> buttonAction(0));
        }
        if (instant || notShowButtonVale || father.isLimitBet()){
            buttonValid.setVisibility(View.GONE);
        } else {
            buttonValid.setOnClickListener(
                    view1 -> buttonAction(1));
        }

        navigation = showNavigationScreen(container, R.id.navigation_binary);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        /** Define o que ocorre ao selecionar opções de acordo com o id.
         * @param item A classe MenuItem do BottomNavigationView.*/
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Items do nothing until a clock tick has cleared blockClock.
            if(!blockClock) {
                switch (item.getItemId()) {
                    case R.id.navigation_next: {
                        // stopActions lets next commit the transaction only once, even if it is
                        // tapped again before the screen changes.
                        if (!stopActions) {
                            stopActions = true;
                            getFragmentManager().beginTransaction().replace(R.id.container_home, father.showInputGiftGuess()).commit();
                        }
                        return true;
                    }
                    case R.id.navigation_cancel: {
                        giveUpTheBet();
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * type 0 starts a new game at modality selection; type 1 opens the "valid for" menu. The
     * cutoff check uses difference, which only showTimeLimit and onResume update.
     */
    public void buttonAction(int type){
        if(difference <= TIME_LIMIT_MORE_GAMES){
            Toast.makeText(getContext(), "Limite de encerramento muito curto! Finalize a aposta.", 0).show();
        }else {
            int allows = father.checkAllowsMoreGames();
            // A result of 0 allows the action and -2 means the games-per-bet limit was reached;
            // any other value shows the no-limit message.
            if (allows == 0){
                if(type == 0){
                    father.startNewGame();
                    getFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionModalityGroup(false)).commit();
                }else{
                    getFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionValidFor(false)).commit();
                }
            }else if(allows == -2){
                Toast.makeText(getContext(), "Quantidade de jogos por aposta atingido!", 0).show();
            }else {
                Toast.makeText(getContext(), "Sem Limite para fazer mais jogos!", 0).show();
            }
        }

    }

    /**
     * The positive button abandons the bet by going to Home; the negative button just closes the
     * dialog.
     */
    public void giveUpTheBet(){
        new AlertDialog.Builder(getContext())
            .setTitle("CANCELAR APOSTA")
            .setMessage("Deseja realmente desistir da aposta?")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("CANCELAR", (dialog, whichButton) -> getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit())
            .setNegativeButton("VOLTAR", null).show();
    }

    @Override
    public void onResume() {
        // difference is synced to father before the first tick, so that tick finds no change and
        // keeps navigation blocked until the next second passes.
        blockClock = true;
        difference = father.getTimeLimiteInSeconds();
        showTimeLimit();
        super.onResume();
    }

    @Override
    public void onPause() {
        reflesh.removeCallbacks(clock);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        reflesh.removeCallbacks(clock);
        super.onDestroy();
    }
}
