/*
 * Lets the user type a money amount for a lottery game and shows, as the digits change, the value
 * per guess, the value of the game and the running total (poule). The constructor stores the guess
 * and schedule counts and earlier values. The text watcher reformats each keystroke as money and
 * then calls the static reloadValues, which reads the static perGuess/perSchedule flags and the
 * static text views, so the most recently created instance's views and counts are the ones it
 * uses. The terminal mode chooses which radio options, labels and buttons appear. Confirming reads
 * the displayed texts back into numbers and hands them to father.selectValue.
 */
package com.ralbetro.Gamble;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.BetGame;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderBetGameGetValues;
import com.ralbetro.Utilities.Utils;

/** Classe para adicionar o valor desejado para aposta em jogos lotéricos. */
public class InputValue extends Fragment implements FragmentScreen {

    BetGame betGame;
    FillBetGame father;
    InputMethodManager imm;
    EditText editText_input_value;
    /**
     * When true, the typed value is charged per guess; when false, it is split across the guesses.
     * Only the radio group listeners and the mode branches in onCreateView change it; they toggle
     * it rather than read the buttons.
     */
    static boolean perGuess;
    static boolean perSchedule;

    RadioButton radioButton_for_each;
    RadioButton radioButton_for_all;
    RadioButton radioButton_for_each_schedule;
    RadioButton radioButton_for_all_schedule;

    /**
     * Static so the static reloadValues can use the counts and views; each new instance overwrites
     * them.
     */
    static int amountOfGuesses;
    static int amountOfSchedules;
    static double valuePerGuess;
    static double valueBetGame;
    double valueBet;
    static TextView textView_value_per_guess;
    static TextView textView_value_game;
    static TextView textView_value_poule;

    /**
     * Separates a user keystroke (false) from the watcher's own setText (true). Typing "5" sets
     * this flag to true and writes the money text for 0.05. That setText re-enters onTextChanged,
     * which now calls reloadValues and clears the flag. This stops the reformatting from looping
     * forever.
     */
    boolean updateText = false;

    /**
     * Inicializa o jogo e salva variaveis de multipliçação/divisão por palpite, e jogo se houver das loterias.
     * @param betGame a classe BetGame sendo populada com as informações do jogo (Lotérica, Modalidade, Palpites).
     * @param amountOfSchedules a quantidade de loterias apostadas.
     * @param valueBet o valor total com bolao do jogo do usuario
     * @param valuePerGuess o valor por palpite do jogo
     * @param valueBetGame o valor por loteria do jogo
     * @param father a classe a instância da Objeto pai de FillBetGame.
     */
    public InputValue(BetGame betGame, int amountOfSchedules, double valueBet, double valuePerGuess, double valueBetGame, FillBetGame father) {
        this.father = father;
        this.betGame = betGame;
        InputValue.amountOfSchedules = amountOfSchedules;
        InputValue.amountOfGuesses = betGame.getAmountGuesses();
        InputValue.valuePerGuess = valuePerGuess;
        InputValue.valueBetGame = valueBetGame;
        this.valueBet = valueBet;
        // Each new screen starts in per-guess, per-schedule mode until a mode branch in
        // onCreateView changes the flags.
        perGuess = true;
        perSchedule = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_input_value, container, false);
        Utils.setAplicationTitle(getActivity(),
                "Apo." + (father.isInstantBet() ? " Inst." : "") + " " + betGame.getModality().getLabelName() + (father.isGameModalityRanged() ? " _Até_" : ""));

        textView_value_per_guess = (TextView) view.findViewById(R.id.textView_value_per_guess);
        textView_value_game = (TextView) view.findViewById(R.id.textView_value_game);
        textView_value_poule = (TextView) view.findViewById(R.id.textView_value_poule);

        editText_input_value = (EditText) view.findViewById(R.id.editText_input_value);

        // Only digits are typed; they are taken as cents, so "1", "2", "3" build 1.23.
        editText_input_value.setInputType(InputType.TYPE_CLASS_NUMBER );
        editText_input_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops everything but digits from the formatted text, so a shown "R$ 1,23"
                // becomes "123".
                String text = editText_input_value.getText().toString().replaceAll("[^0-9]", "");
                if(updateText){
                    boolean result = reloadValues(text, valueBet);
                    if(!result){
                        Toast.makeText(getContext(), "Valor não pode ser divido pela quantidade de palpites!", Toast.LENGTH_SHORT).show();
                    }
                    updateText = false;
                }else{
                    double value = 0.0;
                    updateText = true;
                    // At most six digits are kept, a maximum of 9999.99. A seventh keystroke is
                    // dropped: "1234567" becomes "123456", which gives 1234.56. An empty field
                    // gives 0.0.
                    if(text.length() > 0 && text.length() <= 6){
                        value = Double.parseDouble(text);
                        value = value/100;
                    }else if(text.length() > 6){
                        text = text.substring(0, text.length() - 1);
                        value = Double.parseDouble(text);
                        value = value/100;
                    }
                    editText_input_value.setText(Utils.moneyValue(value));
                    // Keeps the cursor at the end, so the next digit is appended to the cents.
                    editText_input_value.setSelection(editText_input_value.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Back returns to the placing menu. Enter confirms, except in USER_MODE_PARAIBANAS, where
        // the divide/multiply buttons are used instead. Returning false lets digit keys reach the
        // EditText.
        editText_input_value.setOnKeyListener((view1, i, keyEvent) -> {
            Log.e("Key", i + "");
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                switch (i) {
                    case KeyEvent.KEYCODE_BACK:
                        getActivity().getSupportFragmentManager()
                                .beginTransaction().replace(R.id.container_home, father.showMenuSelectionPlacing(true)).commit();
                        return true;
                    case KeyEvent.KEYCODE_ENTER:
                        if(Terminal.getTerminal(false).getMode() != Utils.USER_MODE_PARAIBANAS){
                            setValuePerGueessInBetGame();
                        }
                        return true;
                }
            }
            return false;
        });

        // Runs once before any typing, so the labels show zeros and the earlier valueBet as the
        // poule.
        boolean result = reloadValues(editText_input_value.getText().toString().replaceAll("[^0-9]", ""), valueBet);
        if(!result){
            Toast.makeText(getContext(), "Valor não pode ser divido pela quantidade de palpites!", Toast.LENGTH_SHORT).show();
        }
        imm = (InputMethodManager) container.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is opened after a 100 ms delay so the view is attached first. This is
        // skipped in USER_MODE_PARAIBANAS once values were already computed.
        if((Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS && valuePerGuess == 0d && valueBetGame == 0d)
                || Terminal.getTerminal(false).getMode() != Utils.USER_MODE_PARAIBANAS){
            editText_input_value.postDelayed(() -> {
                editText_input_value.requestFocus();
                imm.showSoftInput(editText_input_value, 0);
            }, 100);
        }

        TextView amount_of_guesses = (TextView) view.findViewById(R.id.textView_amount_of_guesses);
        amount_of_guesses.setText("Quant. de Palpites: " + amountOfGuesses);

        TextView amount_of_schedules = (TextView) view.findViewById(R.id.textView_amount_of_schedules);
        amount_of_schedules.setText("Quant. de Loterias: " + amountOfSchedules);

        radioButton_for_each = (RadioButton) view.findViewById(R.id.radioButton_for_each);
        radioButton_for_all = (RadioButton) view.findViewById(R.id.radioButton_for_all);
        radioButton_for_each_schedule = (RadioButton) view.findViewById(R.id.radioButton_for_each_schedule);
        radioButton_for_all_schedule = (RadioButton) view.findViewById(R.id.radioButton_for_all_schedule);

        TextView labelGuesses = (TextView) view.findViewById(R.id.textView_label_guesses);
        TextView labelSchedules = (TextView) view.findViewById(R.id.textView_label_schedules);

        RadioGroup radioGroupSchedule = (RadioGroup) view.findViewById(R.id.radio_group_schedule);
        // Each checked change flips perSchedule, so this assumes the group switches between
        // exactly two options. On a value that is too small, outside USER_MODE_FRANCA,
        // radioButton_for_each is checked again.
        radioGroupSchedule.setOnCheckedChangeListener((group1, checkedId) -> {
            perSchedule = !perSchedule;
            boolean result1 = reloadValues(editText_input_value.getText().toString().replaceAll("[^0-9]", ""), valueBet);
            if(!result1 && Terminal.getTerminal(false).getMode() != Utils.USER_MODE_FRANCA) {
                Toast.makeText(getContext(), "Valor não pode ser divido pela quantidade de palpites!", Toast.LENGTH_SHORT).show();
                radioButton_for_each.setChecked(true);
            }
        });

        RadioGroup radioGroup_for_all = (RadioGroup) view.findViewById(R.id.radio_group);
        radioGroup_for_all.setOnCheckedChangeListener((group12, checkedId) -> {
            perGuess = !perGuess;
            boolean result12 = reloadValues(editText_input_value.getText().toString().replaceAll("[^0-9]", ""), valueBet);
            if(!result12 && Terminal.getTerminal(false).getMode() != Utils.USER_MODE_FRANCA) {
                Toast.makeText(getContext(), "Valor não pode ser divido pela quantidade de palpites!", Toast.LENGTH_SHORT).show();
                radioButton_for_each.setChecked(true);
            }
        });

        // setChecked fires the group listeners, which flip the flags and reload. The assignments
        // that follow then pin both flags to false, whatever those flips did.
        if (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_FRANCA) {
            radioButton_for_all.setChecked(true);
            radioButton_for_all_schedule.setChecked(true);
            perSchedule = false;
            perGuess = false;
        }else if (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS) {
            radioGroup_for_all.setVisibility(View.GONE);
            radioGroupSchedule.setVisibility(View.GONE);
            labelGuesses.setVisibility(View.GONE);
            labelSchedules.setVisibility(View.GONE);
            perSchedule = false;
            perGuess = false;
            // With no prior values the labels show zeros and the plain valueBet. Otherwise the
            // game value is valueBetGame times the schedules: 2.00 with 3 schedules and valueBet
            // 10.00 shows game 6.00 and poule 16.00.
            if(valuePerGuess == 0d && valueBetGame == 0d) {
                textView_value_per_guess.setText("R$ 0,00");
                textView_value_game.setText("R$ 0,00");
                textView_value_poule.setText(Utils.moneyValue(valueBet));
            }else {
                textView_value_per_guess.setText(Utils.moneyValue(valuePerGuess));
                textView_value_game.setText(Utils.moneyValue(valueBetGame * amountOfSchedules));
                textView_value_poule.setText(Utils.moneyValue(valueBet + (valueBetGame * amountOfSchedules)));
            }
            TextView labelPerGuess = (TextView) view.findViewById(R.id.textView_label_per_guess);
            labelPerGuess.setText("Valor por Inversão");
            LinearLayout linearButton = view.findViewById(R.id.linearLayoutButton);
            linearButton.setVisibility(View.VISIBLE);
            Button buttonDiv = view.findViewById(R.id.button_divisor);
            // The divide and multiply buttons differ only in the divide flag passed on to
            // SenderBetGameGetValues.
            buttonDiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getValueUserModePernambucanas(true);
                }
            });

            Button buttonMulti = view.findViewById(R.id.button_multiply);
            buttonMulti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getValueUserModePernambucanas(false);
                }
            });
        }else if (Terminal.getCurrentTerminal().isDefaultForAll() && !Terminal.getCurrentTerminal().isRemoveMultiplicationForEach()) {
            radioButton_for_all.setChecked(true);
            radioGroupSchedule.setVisibility(View.GONE);
            labelGuesses.setVisibility(View.GONE);
            labelSchedules.setVisibility(View.GONE);
            perGuess = false;
        }else if (Terminal.getCurrentTerminal().isRemoveMultiplicationForEach()) {
            radioButton_for_all.setVisibility(View.GONE);
            radioButton_for_each.setVisibility(View.GONE);
            radioGroupSchedule.setVisibility(View.GONE);
            labelGuesses.setVisibility(View.GONE);
            labelSchedules.setVisibility(View.GONE);
            perGuess = false;
        }else{
            radioGroupSchedule.setVisibility(View.GONE);
            labelGuesses.setVisibility(View.GONE);
            labelSchedules.setVisibility(View.GONE);
        }
        // The next/cancel bar is shown unless USER_MODE_PARAIBANAS has no computed values yet. In
        // that case only cancel is offered, and the user must go through the divide/multiply
        // buttons.
        if(Terminal.getTerminal(false).getMode() != Utils.USER_MODE_PARAIBANAS ||
                (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS &&
                        (valuePerGuess != 0d || valueBetGame != 0d))) {
            showNavigationScreen(container, R.id.navigation_binary)
                .setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        }else{
            showNavigationScreen(container, R.id.navigation_simple_cancel)
                .setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        }
        return view;
    }

    /**
     * Next confirms the value the same way Enter does; cancel goes back to the guess input screen.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        /** Define o que ocorre ao selecionar opções de acordo com o id.
         * @param item A classe MenuItem do BottomNavigationView.*/
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_next: {
                    setValuePerGueessInBetGame();
                    return true;
                }
                case R.id.navigation_cancel: {
                    Log.e("Cancel", "");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showInputGuesses(true)).commit();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Rejects an empty field and the literal zero text. Otherwise it turns the digits into a value
     * (cents / 100) and replaces this screen with SenderBetGameGetValues.
     */
    public void getValueUserModePernambucanas(boolean divide) {
        String text = editText_input_value.getText().toString();
        if(text.isEmpty()){
            Toast.makeText(getContext(), "Por favor insira um valor!", 0).show();
        }else{
            if(text.equals("R$ 0,00")){
                Toast.makeText(getContext(), "Por favor insira um valor diferente de R$ 0,00!", 0).show();
            }else {
                text = text.replaceAll("[^0-9]", "");
                double value = Double.parseDouble(text);
                value = value / 100;

                Fragment fragment = new SenderBetGameGetValues(betGame, divide, value, father);
                getFragmentManager().beginTransaction().replace(R.id.container_home, fragment).commit();
            }
        }
    }


    /** Seta os valores por palpite e por loteria obtidos na classe.*/
    public void setValuePerGueessInBetGame() {
        // The divisor is 10 raised to the number of characters after the comma. For "R$ 12,50": 8
        // - 5 - 1 = 2, so 100, and "1250" / 100 gives 12.5.
        int decimals = (int) Math.pow(10, textView_value_per_guess.getText().toString().length() - textView_value_per_guess.getText().toString().indexOf(',') - 1);
        double valuePerGuess = Double.parseDouble(textView_value_per_guess.getText().toString().replaceAll("[^0-9]", "")) / decimals;

        int decimalsGame = (int) Math.pow(10, textView_value_game.getText().toString().length() - textView_value_game.getText().toString().indexOf(',') - 1);
        double valueBetGame = Double.parseDouble(textView_value_game.getText().toString().replaceAll("[^0-9]", "")) / decimalsGame;
        // The value must be at least 0.01 and no more than the modality maximum. Only then is
        // father.selectValue asked; a false result is shown as a credit limit message.
        if (valuePerGuess >= 0.01) {
            if (valuePerGuess <= betGame.getModality().getMaxGuessValue()) {
                boolean result = father.selectValue(valuePerGuess, valueBetGame);
                if (result) {
                    // The time limit is checked after selection, so a lottery that closed while
                    // the user was typing sends them back to Home.
                    if(father.getTimeLimiteInSeconds() <= 0){
                        // giving up the game to show time limit message
                        Toast.makeText(getContext(), "Loteria encerrada, por favor refaça sua aposta!", 0).show();
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                    }else {
                        getFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(false)).commit();
                    }
                }else{
                    Toast.makeText(getContext(), "Valor excede o limite de crédito disponível!", 0).show();
                }
            } else {
                Toast.makeText(getContext(), "Valor por palpite máximo para " + betGame.getModality().getLabelName() + " é " +
                        Utils.moneyValue(betGame.getModality().getMaxGuessValue()) + "!", 0).show();
            }
        } else {
            Toast.makeText(getContext(), "Valor por palpite deve ser maior que R$ 0,01!", 0).show();
        }
    }

    /**
     * Reload the texts of value per guess, value of the game and value of the poule.
     * @param text Digits of the typed value, in cents.
     * @param valueBet The value of the bet before this game.
     * @return false if the value per guess is below 0.01, true otherwise.
     */
    public static boolean reloadValues(String text, double valueBet) {
        // In USER_MODE_PARAIBANAS nothing is recomputed and true is returned; those labels are set
        // in onCreateView.
        if (Terminal.getTerminal(false).getMode() != Utils.USER_MODE_PARAIBANAS) {
            if (text.isEmpty()) {
                textView_value_per_guess.setText("R$ 0,00");
                textView_value_game.setText("R$ 0,00");
                textView_value_poule.setText(Utils.moneyValue(valueBet));
            } else {
                Double value = Double.parseDouble(text);
                value = value / 100;
                double gameValue;
                // USER_MODE_FRANCA uses both flags. With both false, the typed value is the whole
                // total: 12.00 with 3 guesses and 2 schedules gives game 12.00 and per guess 2.00.
                // With perGuess false and perSchedule true, the value is per schedule: game 24.00
                // and per guess 4.00. With perGuess true and perSchedule false, the value is first
                // divided by the schedules.
                if (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_FRANCA) {
                    if (!perGuess) {
                        if (perSchedule) {
                            gameValue = value * amountOfSchedules;
                            value = value / amountOfGuesses;
                        } else {
                            gameValue = value;
                            value = (value / amountOfGuesses);
                            value = value / amountOfSchedules;
                        }
                    } else {
                        if (!perSchedule) {
                            value = (value / amountOfSchedules);
                        }
                        gameValue = (value * amountOfGuesses) * amountOfSchedules;
                    }
                } else {
                    // Other modes ignore perSchedule. In split mode, 6.00 with 3 guesses and 2
                    // schedules gives game 12.00 and per guess 2.00. In per-guess mode, 2.00 gives
                    // game 2.00 × 3 × 2 = 12.00.
                    if (!perGuess) {
                        gameValue = value * amountOfSchedules;
                        value = value / amountOfGuesses;
                    } else {
                        gameValue = (value * amountOfGuesses) * amountOfSchedules;
                    }
                }
                // A share below one cent, such as 0.05 over 10 guesses = 0.005, returns false
                // before any label is written, so the labels keep their last values.
                if(value < 0.01){
                    return false;
                }
                textView_value_per_guess.setText(Utils.moneyValue(value));
                textView_value_game.setText(Utils.moneyValue(gameValue));
                textView_value_poule.setText(Utils.moneyValue(valueBet + gameValue));
            }
        }
        return true;
    }
}
