/*
 * Lets the user choose which prize placings a bet covers, once a modality has been picked.
 * onCreateView fills a list with fixed options (positive codes) and custom options (negative
 * codes). Which options appear depends on the modality's father id, its type, its minimum grouping
 * amount, maxPlacing and a terminal flag. Menu_Actions either passes fixed placings straight to
 * the FillBetGame and moves on to the guesses screen, or opens a dialog where typed digits fill
 * the '_' slots of a template from getLabelsCustomPlacings. verifyPlacing parses the filled
 * template into up to two ranges and reopens the dialog on any error. Back and the cancel tab
 * return to the modality menu, and onStop and onResume share Utils.flagStopMenu to send the user
 * Home.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuSelectionPlacing extends Fragment implements MenuSimple, FragmentScreen {

    /**
     * Placeholder for one number slot: two underscores when placings can reach two digits
     * (maxPlacing above 9), otherwise one. Each underscore takes exactly one typed character.
     */
    String inputSpaces;
    /**
     * Highest placing the user may enter; verifyPlacing rejects any parsed value above it.
     */
    int maxPlacing;
    ModalityOverride modalityOverride;
    /**
     * Options shown in the ListView, each pairing a label with the code that Menu_Actions
     * receives.
     */
    List<ItemSimple> list;
    /**
     * Bet being built: it receives the chosen placings through selectPlacing and supplies the next
     * and previous screens.
     */
    FillBetGame father;

    /**
     * Current custom-placing dialog, kept as a field so the text watcher and key listener can
     * close it; it is reassigned each time Menu_Actions opens a new one.
     */
    AlertDialog dialog;

    public MenuSelectionPlacing(int maxPlacing, ModalityOverride mod, FillBetGame fillb) {
        this.maxPlacing = maxPlacing;
        this.modalityOverride = mod;
        this.father = fillb;
        if (maxPlacing > 9)
            this.inputSpaces = "__";
        else
            this.inputSpaces = "_";
    }

    /**
     * Builds the input template for a custom placing code, with each inputSpaces block marking one
     * number to type. With maxPlacing 5, -1 gives "Prêmio _", -5 gives "Prêmio _e_", -2 and -6
     * give "Prêmio _ao_", -3 gives "Prêmio _-_ao_", and any other code, in practice -4, gives
     * "Prêmio _ao_-_ao_". verifyPlacing splits the filled text on these same '-', 'ao' and 'e'
     * separators, so the two methods must change together.
     */
    public String getLabelsCustomPlacings(int placingCode){
        String label;
        if (placingCode == -3) {
            label = "Prêmio " + this.inputSpaces + "-" + this.inputSpaces + "ao" + this.inputSpaces;
        } else if (placingCode == -1) {
            label = "Prêmio " + this.inputSpaces;
        } else if (placingCode == -5) {
            label = "Prêmio " + this.inputSpaces + "e" + this.inputSpaces;
        } else if (placingCode == -2 || placingCode == -6) {
            label = "Prêmio " + this.inputSpaces + "ao" + this.inputSpaces;
        } else {
            label = "Prêmio " + this.inputSpaces + "ao" + this.inputSpaces + "-" + this.inputSpaces + "ao" + this.inputSpaces;
        }
        return label;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView listView = (ListView) view.findViewById(R.id.options);
        // Cleared each time the view is created, so a flag left by an earlier onStop does not send
        // this new screen Home on its first resume.
        Utils.flagStopMenu = false;
        // The title is "Apo.", plus " Inst." for instant bets, then the modality label, plus "
        // _Até_" when the game modality is ranged.
        Utils.setAplicationTitle(getActivity(), "Apo." + (father.isInstantBet() ? " Inst." : "") + " " + this.modalityOverride.getLabelName() + (father.isGameModalityRanged() ? " _Até_" : ""));

        list = new ArrayList<>();

        // The root view must be focusable and hold focus to receive the hardware Back key in the
        // listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // On key down, Back replaces this screen with the modality menu from
                            // the bet; returning true keeps the activity from also handling Back.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionModalityOverride(true, -1)).commit();
                            return true;
                    }
                }
                return false;
            }
        });

        // Options for this father modality: fixed labels 1e2 and 1ao5, then custom -5 (two single
        // placings joined by 'e') and -6 (one range).
        if (this.modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO) {
            list.add(new ItemSimple("Prêmio 1e2", 1));
            list.add(new ItemSimple("Prêmio 1ao5", 2));
            list.add(new ItemSimple(this.getLabelsCustomPlacings(-5), -5));
            list.add(new ItemSimple(this.getLabelsCustomPlacings(-6), -6));
        } else {
            // Grouping modalities other than the three combined ones get ranges sized by the
            // minimum grouping amount; Menu_Actions repeats this same test for codes 1 and 3.
            if (this.modalityOverride.getModalityType().equals("GroupingModality") && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO) {
                // With a minimum of 5, code 1 is already labelled 1ao5, so code 2 would repeat it
                // and is left out. The custom ranges -2 and -4 are only offered when maxPlacing
                // exceeds 5.
                if (this.modalityOverride.getMinGuessGroupingsAmount() == 5){
                    list.add(new ItemSimple("Prêmio 1ao" + this.modalityOverride.getMinGuessGroupingsAmount(), 1));

                    if (this.maxPlacing > 5){
                        list.add(new ItemSimple(this.getLabelsCustomPlacings(-2), -2));
                        // The combined option -4 is hidden when the terminal's
                        // isHideDrawAndWetPlacing is true; the same flag hides code 3 and -3 in
                        // the other branches.
                        if (!Terminal.getTerminal(false).isHideDrawAndWetPlacing())
                            list.add(new ItemSimple(this.getLabelsCustomPlacings(-4), -4));
                    }
                } else {
                    // Example with a minimum of 4: the list gets 'Prêmio 1ao4', 'Prêmio 1ao5',
                    // 'Prêmio 1ao4-1ao5', then custom -2 and -4.
                    list.add(new ItemSimple("Prêmio 1ao" + this.modalityOverride.getMinGuessGroupingsAmount(), 1));
                    list.add(new ItemSimple("Prêmio 1ao5", 2));
                    if (!Terminal.getTerminal(false).isHideDrawAndWetPlacing())
                        list.add(new ItemSimple("Prêmio 1ao" + this.modalityOverride.getMinGuessGroupingsAmount() + "-1ao5", 3));

                    list.add(new ItemSimple(this.getLabelsCustomPlacings(-2), -2));
                    if (!Terminal.getTerminal(false).isHideDrawAndWetPlacing())
                        list.add(new ItemSimple(this.getLabelsCustomPlacings(-4), -4));
                }
            } else {
                // All other modalities: fixed 1, 1ao5 and both together, then custom single
                // placing (-1), range (-2) and single placing plus range (-3).
                list.add(new ItemSimple("Prêmio 1", 1));
                list.add(new ItemSimple("Prêmio 1ao5", 2));
                if (!Terminal.getTerminal(false).isHideDrawAndWetPlacing())
                    list.add(new ItemSimple("Prêmio 1-1ao5", 3));

                list.add(new ItemSimple(this.getLabelsCustomPlacings(-1) , -1));
                list.add(new ItemSimple(this.getLabelsCustomPlacings(-2) , -2));
                if (!Terminal.getTerminal(false).isHideDrawAndWetPlacing())
                    list.add(new ItemSimple(this.getLabelsCustomPlacings(-3) , -3));
            }
        }

        // The adapter receives this fragment as its handler for the listed items.
        MenuItemSimpleAdapter adapter = new MenuItemSimpleAdapter(getContext(), list, this);

        listView.setAdapter(adapter);

        // Shows the bottom bar with the navigation_simple_cancel layout and routes its taps to the
        // listener below.
        this.showNavigationScreen(container, R.id.navigation_simple_cancel).setOnNavigationItemSelectedListener(this.mOnNavigationItemSelectedListener);

        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_cancel:
                    Log.e("Cancel", "");
                    // The cancel tab behaves like the Back key and returns to the modality menu.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionModalityOverride(true, -1)).commit();
                    return true;
            }
            return false;
        }

    };

    @Override
    public void Menu_Actions(int item) {
        if (item > 0) {
            switch (item) {
                case 1: {
                    if (this.modalityOverride.getModalityType().equals("GroupingModality") && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO) {
                        father.selectPlacing(1, this.modalityOverride.getMinGuessGroupingsAmount(), 0, 0);
                    } else {
                        father.selectPlacing(1, 0, 0, 0);
                    }
                    break;
                }
                case 2: {
                    father.selectPlacing(0, 0, 1, 5);
                    break;
                }
                case 3: {
                    if (this.modalityOverride.getModalityType().equals("GroupingModality") && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO && this.modalityOverride.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO) {
                        father.selectPlacing(1, this.modalityOverride.getMinGuessGroupingsAmount(), 1, 5);
                    } else {
                        father.selectPlacing(1, 0, 1, 5);
                    }
                    break;
                }
            }
            // After its placings are set, any positive code moves on to the guesses screen.
            getFragmentManager().beginTransaction().replace(R.id.container_home, father.showInputGuesses(false)).commit();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The fragment view is passed as parent only for layout parameters; attachToRoot is
            // false.
            final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
            final EditText input = (EditText) dialogView.findViewById(R.id.editTextPouleId);
            // The field starts with the template and the cursor on the first slot, so the first
            // typed digit lands just before that slot.
            input.setText(this.getLabelsCustomPlacings(item));
            input.setSelection(input.getText().toString().indexOf('_'));
            input.requestFocus();
            // Each typed character replaces the next '_' placeholder; once none is left the placing is checked
            input.addTextChangedListener(new TextWatcher() {

                private boolean mUpdating;

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // start != before filters the calls. A typed digit arrives with before 0 and
                    // start at the slot, while the setText below arrives with start 0 and before
                    // equal to the old length.
                    if (start != before) {
                        if (input.getText().toString().contains("_")) {
                            // This is the nested call caused by the setText below; it only moves
                            // the cursor to the next slot.
                            if (mUpdating) {
                                mUpdating = false;
                                input.setSelection(input.getText().toString().indexOf('_'));
                                return;
                            }

                            mUpdating = true;
                            // Deletes the first remaining '_', which is the one the typed digit
                            // pushed right, so the template keeps its length. Example with 'Prêmio
                            // _ao_': typing 1 gives 'Prêmio 1_ao_', which becomes 'Prêmio 1ao_',
                            // and the nested call puts the cursor at index 10.
                            input.setText(input.getText().toString().substring(0, input.getText().toString().indexOf('_')).concat(input.getText().toString().substring(input.getText().toString().indexOf('_') + 1)));

                        } else {
                            // No slot is left, for example after typing 5 into 'Prêmio 1ao_' gives
                            // 'Prêmio 1ao5'. This is reached inside the nested call, so the dialog
                            // closes and the text is checked.
                            dialog.cancel();
                            verifyPlacing(input.getText().toString(), item);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter (66) checks the text as it stands; an unfilled slot then shows an
                    // error and reopens the dialog.
                    if (keyCode == 66) {
                        dialog.cancel();
                        verifyPlacing(input.getText().toString(), item);
                        return true;
                    } else if (keyCode == 67) {
                        dialog.cancel();
                        Menu_Actions(item);
                        return true;
                    }
                    return false;
                }
            });
            builder.setView(dialogView);

            // OK checks the text the same way Enter does; here the dialog parameter shadows the
            // field.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.cancel();
                    verifyPlacing(input.getText().toString(), item);

                }
            });

            // Cancel only closes the dialog and leaves the option list showing.
            builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            dialog = builder.create();
            // Asks for the soft keyboard to be visible when the dialog opens, so digits can be
            // typed right away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    }

    // Parses the typed placing label for the given custom code and passes the placings on to the bet
    private boolean verifyPlacing(String text, int placing){
        boolean errorInput = false;
        // p1..p1m holds the first range or pair and p2..p2m the second. Values left at 0 mean
        // unused and pass the maxPlacing check.
        int p1 = 0;
        int p1m = 0;
        int p2 = 0;
        int p2m = 0;

        // Drops everything up to the first space ('Prêmio ') and splits on '-'. For example,
        // 'Prêmio 2-1ao5' gives ["2", "1ao5"] and 'Prêmio 1ao5' gives ["1ao5"].
        String[] separate = text.substring(text.indexOf(' ') + 1).split("-");

        // A remaining '_' means a slot is unfilled, which can happen through Enter or OK.
        if (!text.contains("_")) {
            switch (placing){
                case -1:{
                    // -1 takes a single placing into p1.
                    if (separate.length > 0 && !separate[0].trim().isEmpty()){
                        p1 = Integer.parseInt(separate[0].trim());
                    } else {
                        Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                        errorInput = true;
                    }
                    break;
                }
                case -2:{
                    if (separate.length > 0 && !separate[0].trim().isEmpty()){
                        // For -2, '3ao8' gives p2 3 and p2m 8; the start must be positive and
                        // below the end.
                        String[] sa = separate[0].split("ao");
                        if (sa.length != 2 || sa[0].trim().isEmpty() || sa[1].trim().isEmpty()){
                            Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                            errorInput = true;
                        } else {
                            p2 = Integer.parseInt(sa[0].trim());
                            p2m = Integer.parseInt(sa[1].trim());
                            if (p2 >= p2m || p2 <= 0 || p2m <= 0){
                                Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            }
                            // For grouping modalities the range must hold at least the minimum
                            // count, and a range of exactly the minimum moves into p1..p1m. With
                            // minimum 5: 1ao5 has 5 placings, giving p1 1, p1m 5, p2 0 and p2m 0;
                            // 1ao7 stays in p2..p2m; 1ao4 fails.
                            if (this.modalityOverride.getModalityType().equals("GroupingModality")) {
                                int subIntervalCount = p2m - p2 + 1;
                                if (subIntervalCount < this.modalityOverride.getMinGuessGroupingsAmount()) {
                                    Toast.makeText(getContext(), "Quantidade de colocações mínima é " + this.modalityOverride.getMinGuessGroupingsAmount() + "!", Toast.LENGTH_SHORT).show();
                                    errorInput = true;
                                } else if (subIntervalCount == this.modalityOverride.getMinGuessGroupingsAmount()) {
                                    p1 = p2;
                                    p1m = p2m;
                                    p2 = 0;
                                    p2m = 0;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                        errorInput = true;
                    }
                    break;
                }
                case -3:{
                    // For -3, a single placing comes before the dash and a range after it:
                    // '2-1ao5' gives p1 2, p2 1 and p2m 5. No count check applies here.
                    if (separate.length > 1 && !separate[0].trim().isEmpty() && !separate[1].trim().isEmpty()){
                        p1 = Integer.parseInt(separate[0].trim());
                        String[] sa = separate[1].split("ao");
                        if (sa.length != 2 || sa[0].trim().isEmpty() || sa[1].trim().isEmpty()){
                            Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                            errorInput = true;
                        } else {
                            p2 = Integer.parseInt(sa[0].trim());
                            p2m = Integer.parseInt(sa[1].trim());
                            if (p2 >= p2m || p2 <= 0 || p2m <= 0){
                                Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                        errorInput = true;
                    }
                    break;
                }
                case -4:{
                    if (separate.length > 1 && !separate[0].trim().isEmpty() && !separate[1].trim().isEmpty()){
                        String[] sa = separate[0].split("ao");
                        if (sa.length != 2 || sa[0].trim().isEmpty() || sa[1].trim().isEmpty()){
                            Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                            errorInput = true;
                        } else {
                            p1 = Integer.parseInt(sa[0].trim());
                            p1m = Integer.parseInt(sa[1].trim());
                            if (p1 >= p1m || p1 <= 0 || p1m <= 0){
                                Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            }
                            // For -4, the first range must hold exactly the minimum count. The
                            // second must hold more than the minimum but no more than the maximum.
                            // With minimum 4 and maximum 7, '1ao4-1ao7' passes with 4 and 7
                            // placings, while '1ao4-1ao4' fails the wet minimum of 5.
                            if (p1m - p1 + 1 != this.modalityOverride.getMinGuessGroupingsAmount()) {
                                Toast.makeText(getContext(), "Quantidade de colocações seca deve ser " + this.modalityOverride.getMinGuessGroupingsAmount() + "!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            }
                            String[] sb = separate[1].split("ao");
                            if (sb.length != 2 || sb[0].trim().isEmpty() || sb[1].trim().isEmpty()){
                                Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            } else {
                                p2 = Integer.parseInt(sb[0].trim());
                                p2m = Integer.parseInt(sb[1].trim());
                                if (p2 >= p2m || p2 <= 0 || p2m <= 0){
                                    Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                                    errorInput = true;
                                }
                                int subIntervalCount = p2m - p2 + 1;
                                if (subIntervalCount <= this.modalityOverride.getMinGuessGroupingsAmount()) {
                                    Toast.makeText(getContext(), "Quantidade de colocações mínima molhada é " + (this.modalityOverride.getMinGuessGroupingsAmount() + 1) + "!", Toast.LENGTH_SHORT).show();
                                    errorInput = true;
                                }
                                if (subIntervalCount > this.modalityOverride.getMaxGuessGroupingsAmount()) {
                                    Toast.makeText(getContext(), "Quantidade de colocações máxima é " + this.modalityOverride.getMaxGuessGroupingsAmount() + "!", Toast.LENGTH_SHORT).show();
                                    errorInput = true;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                        errorInput = true;
                    }
                    break;
                }
                case -5:{
                    if (separate.length > 0 && !separate[0].trim().isEmpty()){
                        // For -5, two single placings are joined by 'e': '1e3' gives p1 1 and p1m
                        // 3, and the first must be below the second.
                        String[] sa = separate[0].split("e");
                        if (sa.length != 2 || sa[0].trim().isEmpty() || sa[1].trim().isEmpty()){
                            Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                            errorInput = true;
                        } else {
                            p1 = Integer.parseInt(sa[0].trim());
                            p1m = Integer.parseInt(sa[1].trim());
                            if (p1 >= p1m || p1 <= 0 || p1m <= 0){
                                Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                        errorInput = true;
                    }
                    break;
                }
                case -6:{
                    if (separate.length > 0 && !separate[0].trim().isEmpty()){
                        String[] sa = separate[0].split("ao");
                        if (sa.length != 2 || sa[0].trim().isEmpty() || sa[1].trim().isEmpty()){
                            Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                            errorInput = true;
                        } else {
                            p2 = Integer.parseInt(sa[0].trim());
                            p2m = Integer.parseInt(sa[1].trim());
                            if (p2 >= p2m || p2 <= 0 || p2m <= 0){
                                Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            }
                            int subIntervalCount = p2m - p2 + 1;
                            // For -6, one range goes into p2..p2m and must hold at least the
                            // minimum plus one. With minimum 5, 1ao5 fails and 1ao6 passes.
                            if (subIntervalCount < this.modalityOverride.getMinGuessGroupingsAmount() + 1) {
                                Toast.makeText(getContext(), "Quantidade de colocações mínima é " + (this.modalityOverride.getMinGuessGroupingsAmount() + 1) + "!", Toast.LENGTH_SHORT).show();
                                errorInput = true;
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Valores incorretos!", Toast.LENGTH_SHORT).show();
                        errorInput = true;
                    }
                    break;
                }
                default:{
                    // Any code without a parser here is rejected.
                    Toast.makeText(getContext(), "Código de colocação inválido!", Toast.LENGTH_SHORT).show();
                    errorInput = true;
                    break;
                }
            }
            // Every parsed value is checked against maxPlacing after the per-code checks. No check
            // stops at the first failure, so one entry can show several toasts.
            if (p1 > maxPlacing || p1m > maxPlacing || p2 > maxPlacing || p2m > maxPlacing){
                Toast.makeText(getContext(), "Colocação máxima é " + this.maxPlacing + "!", Toast.LENGTH_SHORT).show();
                errorInput = true;
            }
        } else {
            Toast.makeText(getContext(), "Digite uma colocação!", Toast.LENGTH_SHORT).show();
            errorInput = true;
        }

        // On any error the dialog reopens with a fresh template for the same code, and nothing is
        // passed to the bet.
        if (errorInput) {
            this.Menu_Actions(placing);
            return false;
        }

        // Only a fully valid entry reaches the bet; the guesses screen then replaces this one.
        father.selectPlacing(p1, p1m, p2, p2m);
        getFragmentManager().beginTransaction().replace(R.id.container_home, father.showInputGuesses(false)).commit();
        return true;
    }

    @Override
    public void onResume() {
        // onStop sets this flag when the terminal is under daily blocking. On return the flag is
        // cleared and the user is sent to Home instead of this menu.
        if (Utils.flagStopMenu) {
            Utils.flagStopMenu = false;
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Marks the menu as stopped under daily blocking so that onResume can leave it.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking()) {
            Utils.flagStopMenu = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
