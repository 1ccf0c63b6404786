/*
 * Collects bet guesses for one modality and keeps them in a shared list that an adapter shows.
 * Guesses come from three kinds of input. When maxGuessAmount is non-zero, the user picks numbers
 * on a grid to build one multi-number guess. When the modality uses group images, each tap on an
 * image appends a number. Otherwise a numeric field is typed into, and a TextWatcher formats the
 * text and submits it once complete. All paths end in insertionGuess. That method recounts guesses
 * with checkGuessAmount, checks limits and format, and asks GuessException to normalise the guess
 * before prepending it to the list. Data-set observers on the adapter refresh the count and button
 * label. The bottom navigation returns to the father's menus or moves on to value input.
 */
package com.ralbetro.Gamble;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.GuessesListViewAdapter;
import com.ralbetro.Adapters.Itens.ItemGuess;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Fragment screen driven by a ModalityOverride and a FillBetGame father. The constructor must run
 * before onCreateView, because every handler reads the modality, flags and list it stores.
 */
public class InputGuesses extends Fragment implements FragmentScreen {
    View view;
    Button button_choose_or_random;
    /**
     * Static, so they are shared by every instance; the fields set in onCreateView belong to the
     * most recently created view.
     */
    static TextView textView_input_guess,textView_amount_of_guesses,textView_grouping_amount;
    static EditText inputqtd;
    EditText editText_input_guess;
    AlertDialog dialog;
    /**
     * Static so that the static reloadList can notify it; it always refers to the adapter built by
     * the last onCreateView.
     */
    static GuessesListViewAdapter adapter;
    /**
     * Guesses entered so far, newest at index 0 because insertionGuess adds at position 0. The
     * constructor assigns this static field, so the caller's list object is the one modified.
     */
    static List<ItemGuess> list;
    /**
     * Numbers currently picked on the number grid or group images. It is only created in the grid
     * or group-layout branches of onCreateView, and it is rebuilt by clearInput.
     */
    ArrayList<String> selectedGuesses;
    static ImageButton ibt_list,ibt_random;
    InputMethodManager imm;
    static ListView mListView;
    FillBetGame father;
    ModalityOverride modality;
    /**
     * ranged means guesses are intervals "start..end"; repeat rebuilds the grid from the last list
     * entry; isMaxGuessReached makes the limit toast appear only once.
     */
    boolean serieClosedPerGroup,ranged,repeat,isMaxGuessReached = false;
    /**
     * In ranged mode guessAmount holds the expanded number of single guesses, not the list size. A
     * non-zero maxGuessAmount switches the screen to grid mode and is the exact count of numbers
     * each grid guess must contain.
     */
    int guessAmount=0,maxGuessAmount = 0;


    /**
     * Stores the settings and then computes guessAmount from the list it received. That call only
     * needs modality, ranged and list, so it must stay after those assignments.
     */
    public InputGuesses(ModalityOverride modality, boolean ranged, boolean serieClosedPerGroup,List<ItemGuess> list, FillBetGame father,int maxGuessAmount,boolean repeat){
        this.modality = modality;
        this.ranged = ranged;
        this.serieClosedPerGroup = serieClosedPerGroup;
        this.list = list;
        this.father = father;
        this.maxGuessAmount = maxGuessAmount;
        this.repeat = repeat;
        checkGuessAmount("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_input_guesses, container, false);
        // The title adds one marker for instant bets and another for ranged modalities, both taken
        // from the father's flags.
        Utils.setAplicationTitle(getActivity(),"Apo."+(father.isInstantBet()?" Inst.":"")+" "+modality.getLabelName()+(father.isGameModalityRanged()?" _Até_":""));
        button_choose_or_random    = view.findViewById(R.id.button_choose_or_random);
        editText_input_guess       = view.findViewById(R.id.editText_input_guess);
        textView_amount_of_guesses = view.findViewById(R.id.textView_amount_of_guesses);
        mListView                  = view.findViewById(R.id.listview_guesses);

        // The adapter gets this fragment as well as the list, so rows can call back into it.
        adapter = new GuessesListViewAdapter(container.getContext(),this.list, this);

        // Grid mode: the typing field and its button are hidden, and the picked numbers are shown
        // in textView_input_guess instead.
        if(this.maxGuessAmount != 0){
            this.button_choose_or_random.setVisibility(View.GONE);
            this.editText_input_guess.setVisibility(View.GONE);
            this.textView_input_guess = view.findViewById(R.id.textView_input_guess);
            this.textView_input_guess.setVisibility(View.VISIBLE);
            this.textView_grouping_amount = view.findViewById(R.id.textView_grouping_amount);
            this.textView_grouping_amount.setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.sv_numbers).setVisibility(View.VISIBLE);
            // For these three groups, whole rows of five buttons above the modality's maximum are
            // hidden. Each row id is "llh_<first>_<last>", and the row starting at 96 ends in
            // "00". With a maximum of "80", i is 81, 86, 91 and 96, which hides llh_81_85,
            // llh_86_90, llh_91_95 and llh_96_00.
            if(modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_SENINHA || modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTINHA || modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_QUINABR) {
                for (int i = Integer.parseInt(modality.getMaxGuess()) + 1; i < 100; i += 5){
                    String name = "llh_" + i + "_" + (i==96?"00":(i+4));
                    Log.e("id",name);
                    int id = getResources().getIdentifier(name, "id", getActivity().getPackageName());
                    this.view.findViewById(id).setVisibility(View.GONE);
                }
            }
            selectedGuesses = new ArrayList<>();
            // Repeat mode splits the last guess title on dashes, empties the list, and re-selects
            // each number. For example, "05-12-33" re-selects btn_number_05, btn_number_12 and
            // btn_number_33. Reaching maxGuessAmount this way opens the confirm dialog, like a
            // manual selection does.
            if(this.repeat){
                String []teste = list.get(list.size()-1).getTitle().split("["+ Pattern.quote("-") +"]");
                list.clear();
                for(String value: teste){
                    changeNumberButtom((Button) this.view.findViewById(getResources().getIdentifier("btn_number_" +value, "id", getActivity().getPackageName())));
                }
            }else{
                textView_grouping_amount.setText("Quantidade Agrupamentos: 0/"+maxGuessAmount);
            }

            // One handler per grid button. The lotomania group always has 100 buttons; other
            // groups have as many as the modality maximum. Ids are zero-padded, and 100 maps to
            // "00": 7 gives btn_number_07 and 100 gives btn_number_00.
            for (int i = 1; i <= (modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTOMANIA ? 100 : Integer.parseInt(modality.getMaxGuess())); i++) {
                String name = "btn_number_" + (i < 10 ? ("0" + i) : (i==100?"00":i));
                int id = getResources().getIdentifier(name, "id", getActivity().getPackageName());
                ((Button) view.findViewById(id)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        executeButtonNumberAction(view);
                    }
                });
            }

            textView_amount_of_guesses.setText("Quantidade de Palpites: "+getGuessAmount());

            ImageButton imb_random = view.findViewById(R.id.ibt_random);
            imb_random.setVisibility(View.VISIBLE);
            imb_random.setClickable(true);
            imb_random.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One tap produces a single random guess of exactly maxGuessAmount numbers.
                    generateRandom(maxGuessAmount);
                }
            });

            ibt_list = view.findViewById(R.id.ibt_list);
            ibt_list.setVisibility(View.VISIBLE);
            ibt_list.setClickable(true);
            ibt_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeListInput();
                }
            });

            // The list starts hidden; ibt_list swaps between the list and the grid.
            mListView.setVisibility(View.GONE);

            // After each list change the count label is refreshed. When the count drops to zero,
            // changeListInput falls into its else branch, because the list is empty, and shows the
            // grid again.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    textView_amount_of_guesses.setText("Quantidade de Palpites: "+getGuessAmount());
                    if(getGuessAmount() == 0){
                        changeListInput();
                    }
                }
            });

        }else{
            // Typed or group-image input. The grouping counter is only labelled when the modality
            // allows a variable number of groupings.
            this.textView_grouping_amount = view.findViewById(R.id.textView_grouping_amount);
            this.textView_grouping_amount.setVisibility(View.VISIBLE);
            if(modality.getModalityType().equals("GroupingModality") && modality.getMaxGuessGroupingsAmount() != modality.getMinGuessGroupingsAmount()){
                textView_grouping_amount.setText("Quantidade Agrupamentos: 0");
            }else{
                textView_grouping_amount.setText("");
            }

            textView_amount_of_guesses.setText("Quantidade de Palpites: "+getGuessAmount());
            // Auto-formatting of the typed guess. Deletions take the first branch and additions
            // the switch; both can call setText, which runs this watcher again before the current
            // call returns.
            editText_input_guess.addTextChangedListener(new TextWatcher() {

                // mPreviousLength tells a deletion from an insertion. mUpdating skips the nested
                // deletion pass triggered by the watcher's own shortening setText.
                private int mPreviousLength ;
                private boolean mUpdating = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mPreviousLength = s.length() ;
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every keystroke, so the button label follows partial input.
                    reloadButtonLabel();
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // Deleting one character may leave a half separator, so a whole token is
                    // removed. For grouping with a two-digit maximum, deleting the '-' of "12-34-"
                    // leaves "12-34", which is cut to "12-". In ranged mode, "05.." becomes "05."
                    // and is cut by two to "0".
                    if (mPreviousLength > editable.length()) {
                        if (mUpdating) {
                            mUpdating = false ;
                        }else{
                            // Set before the shortening setText, so the nested pass sees mUpdating
                            // true, resets it and changes nothing. An empty field resets it
                            // directly, because no nested call happens.
                            mUpdating = true ;
                            if(editText_input_guess.getText().toString().length() == 0){
                                mUpdating = false ;
                            }else if(modality.getModalityType().equals("GroupingModality") && editable.length() >= modality.getMaxGuess().length()){
                                editText_input_guess.setText(editText_input_guess.getText().toString().substring(0,editText_input_guess.getText().toString().length()-modality.getMaxGuess().length()));
                            }else if(ranged && editText_input_guess.getText().charAt(editText_input_guess.getText().length()-1) == '.'){
                                if(editText_input_guess.getText().charAt(editText_input_guess.getText().length()-2) == '.'){
                                    editText_input_guess.setText(editText_input_guess.getText().toString().substring(0,editText_input_guess.getText().toString().length()-3));
                                }else{
                                    editText_input_guess.setText(editText_input_guess.getText().toString().substring(0,editText_input_guess.getText().toString().length()-2));
                                }
                            }
                            editText_input_guess.setSelection(editText_input_guess.getText().toString().length());

                        }
                    }else{

                        // Text grew: each modality type decides whether to add a separator,
                        // submit, or trim invalid input.
                        switch (modality.getModalityType()){
                            case "CombinedModality" :
                                // Ranged combined input uses the length of the minimum guess. With
                                // a two-digit minimum "00" and maximum "99", typing "12" becomes
                                // "12..". "12..30" is submitted because 30 >= 12. "12..05" is cut
                                // back to "12.." because the end is below the start.
                                if(ranged){
                                    if(editText_input_guess.getText().toString().length() == modality.getMinGuess().length()){
                                        if((Integer.parseInt(editText_input_guess.getText().toString()) >= Integer.parseInt(modality.getMinGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString()) <= Integer.parseInt(modality.getMaxGuess())))
                                        {
                                            editText_input_guess.setText(editText_input_guess.getText().toString()+"..");
                                            editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                                        }
                                    }else if(editText_input_guess.getText().toString().length() == (modality.getMinGuess().length()*2)+2){
                                        if((Integer.parseInt(editText_input_guess.getText().toString().substring(modality.getMinGuess().length()+2)) >= Integer.parseInt(modality.getMinGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString().substring(modality.getMinGuess().length()+2)) <= Integer.parseInt(modality.getMaxGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString().substring(modality.getMinGuess().length()+2)) >= Integer.parseInt(editText_input_guess.getText().toString().substring(0,modality.getMinGuess().length()))))
                                        {

                                            insertionGuess(editText_input_guess.getText().toString(),false);
                                        }else{
                                            editText_input_guess.setText(editText_input_guess.getText().toString().substring(0,modality.getMinGuess().length()+2));
                                            editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                                        }
                                    }
                                }else if(editText_input_guess.getText().toString().length() == modality.getMaxGuessDigits()){
                                    insertionGuess(editText_input_guess.getText().toString(),false);
                                }
                                break;
                            case "NormalModality" :
                            case "ComposedModality" :
                            case "Modality3x" :
                            case "Modality4x" :
                                // Same interval handling as the combined case, but using the
                                // maximum's length, and an invalid end clears the whole field
                                // instead of keeping "start..".
                                if(ranged){
                                    if(editText_input_guess.getText().toString().length() == modality.getMaxGuess().length())
                                    {
                                        if((Integer.parseInt(editText_input_guess.getText().toString()) >= Integer.parseInt(modality.getMinGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString()) <= Integer.parseInt(modality.getMaxGuess())))
                                        {
                                            editText_input_guess.setText(editText_input_guess.getText().toString()+"..");
                                            editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                                        }
                                    }else if(editText_input_guess.getText().toString().length() == (modality.getMaxGuess().length()*2)+2){
                                        if((Integer.parseInt(editText_input_guess.getText().toString().substring(modality.getMaxGuess().length()+2)) >= Integer.parseInt(modality.getMinGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString().substring(modality.getMaxGuess().length()+2)) <= Integer.parseInt(modality.getMaxGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString().substring(modality.getMaxGuess().length()+2)) >= Integer.parseInt(editText_input_guess.getText().toString().substring(0,modality.getMaxGuess().length()))))
                                        {

                                            insertionGuess(editText_input_guess.getText().toString(),false);
                                        }else{
                                            editText_input_guess.setText("");
                                        }
                                    }
                                }else{
                                    // Series closed per group, except under the DEZENA father:
                                    // four typed digits are read as two groups. For example,
                                    // "0312" becomes "03-12". That text is expanded by Utils into
                                    // a comma-separated list of CENTENA or MILHAR guesses, and
                                    // each is inserted on its own.
                                    if(serieClosedPerGroup && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_DEZENA) {
                                        String value = editText_input_guess.getText().toString();
                                        if (value.length() == 4) {
                                            editText_input_guess.setText("");
                                            for (String result : Utils.getValidGuessFromGuess(
                                                    value.substring(0,2)+"-"+value.substring(2)
                                                    ,modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_CENTENA ? Utils.TransformationType.TRANSFORMAR_EM_CENTENA_SERIE_FECHADA : Utils.TransformationType.TRANSFORMAR_EM_MILHAR_SERIE_FECHADA
                                                    ,Utils.Position.RIGTH).split(",")) {
                                                insertionGuess(result, false);
                                            }
                                        }
                                    }else if(editText_input_guess.getText().toString().length() == modality.getMaxGuess().length()){
                                        if((Integer.parseInt(editText_input_guess.getText().toString()) >= Integer.parseInt(modality.getMinGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString()) <= Integer.parseInt(modality.getMaxGuess())))
                                        {
                                            insertionGuess(editText_input_guess.getText().toString(),false);
                                        }else{
                                            editText_input_guess.setText("");
                                        }
                                    }
                                }
                                break;
                            case "GroupingModality" :
                                // Ranged grouping: the first number gets "..", then the end value
                                // generates pairs. For example, "03..05" yields "03-01", "03-02",
                                // up to "03-05". Each has two parts, so pairs are inserted only
                                // when getMaxGuessGroupingsAmount is 2.
                                if(ranged){
                                    if(editText_input_guess.getText().toString().length() == modality.getMaxGuess().length())
                                    {
                                        if((Integer.parseInt(editText_input_guess.getText().toString()) >= Integer.parseInt(modality.getMinGuess()))
                                                && (Integer.parseInt(editText_input_guess.getText().toString()) <= Integer.parseInt(modality.getMaxGuess())))
                                        {
                                            editText_input_guess.setText(editText_input_guess.getText().toString()+"..");
                                            editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                                        }else{
                                            editText_input_guess.setText("");
                                        }
                                    }else if(editText_input_guess.getText().toString().length() == (modality.getMaxGuess().length()*2)+2){
                                        String []text = editText_input_guess.getText().toString().split(Pattern.quote(".."));
                                        int start = Integer.parseInt(text[0]), end = Integer.parseInt(text[1]);

                                        if((end >= Integer.parseInt(modality.getMinGuess()))
                                                && (end <= Integer.parseInt(modality.getMaxGuess())))
                                        {
                                            for(int i = 1;i <= end;i++){
                                                String temp = String.format("%02d",start)+"-"+String.format("%02d",i);
                                                if(temp.split("-").length == modality.getMaxGuessGroupingsAmount()){
                                                    insertionGuess(temp,false);
                                                }
                                            }
                                        }else{
                                            // An out-of-range end restores "start..". The return
                                            // skips reloadGroupingAmount for this pass.
                                            editText_input_guess.setText(start+"..");
                                            editText_input_guess.setSelection(editText_input_guess.getText().length());
                                            editText_input_guess.setText(start+"..");
                                            editText_input_guess.setSelection(editText_input_guess.getText().length());
                                            return;
                                        }
                                    }
                                }else{
                                    if(editText_input_guess.getText().toString().length() > 0){
                                        // The split drops trailing empty strings, so "12-34-"
                                        // gives ["12","34"] and the last element is always the
                                        // most recent number.
                                        String []value = editText_input_guess.getText().toString().split("["+ Pattern.quote("-") +"]");
                                        // Under GIRO_DA_RODADA a number may appear at most three
                                        // times. On a fourth use the text is cut back to just
                                        // after the last dash, and the break at the end leaves the
                                        // switch without further checks.
                                        if(modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GIRO_DA_RODADA){

                                            Map<String, Integer> frequencyMap = new HashMap<>();
                                            boolean canGo = true;
                                            for (String num : value) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    frequencyMap.put(num, frequencyMap.getOrDefault(num, 0) + 1);
                                                }else{
                                                    frequencyMap.put(num, frequencyMap.containsKey(num) ? frequencyMap.get(num) + 1 : 1);
                                                }

                                                if(frequencyMap.get(num) > 3){
                                                    Toast.makeText(getContext(),"O número "+num+" não pode mais ser jogado nesse palpite!",Toast.LENGTH_LONG).show();
                                                    String text = editText_input_guess.getText().toString();
                                                    int lastIndex = text.lastIndexOf("-");
                                                    lastIndex = lastIndex + 1;
                                                    if (lastIndex != -1) {
                                                        editText_input_guess.setText(text.substring(0, lastIndex));
                                                        editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                                                    }
                                                    canGo = false;
                                                    break;
                                                }
                                            }

                                            if(!canGo){
                                                break;
                                            }
                                        }

                                        // COMBINADO_DURO takes one number and submits it doubled.
                                        // For example, "07" becomes "07-07"; an out-of-range
                                        // number clears the field.
                                        if(modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO){
                                            if(editText_input_guess.getText().toString().length() == modality.getMaxGuess().length()){
                                                int dezena = Integer.parseInt(value[0]);
                                                if((dezena >= Integer.parseInt(modality.getMinGuess())) && (dezena <= Integer.parseInt(modality.getMaxGuess()))){
                                                    insertionGuess(editText_input_guess.getText().toString()+"-"+editText_input_guess.getText().toString(),false);
                                                }else{
                                                    editText_input_guess.setText("");
                                                }
                                            }
                                            break;
                                        }

                                        boolean equals = false;

                                        // When repeats are forbidden and a dash has just closed a
                                        // number, that number is compared with all earlier ones.
                                        if(!modality.isAllowRepeats()){
                                            if(editText_input_guess.getText().toString().charAt(editText_input_guess.getText().toString().length()-1) == '-'){
                                                for(int i = 0;i < value.length-1;i++){
                                                    if(value[value.length-1].equals(value[i])){
                                                        mUpdating=false;
                                                        equals = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }


                                        // A finished number without a trailing dash gets a "-"
                                        // when in range; otherwise only that number is removed.
                                        // This setText fires the watcher again on the growth path.
                                        if(!equals){
                                            if(editText_input_guess.getText().toString().charAt(editText_input_guess.getText().toString().length()-1) != '-'){
                                                if(value[value.length-1].length() == modality.getMaxGuess().length()){
                                                    int dezena = Integer.parseInt(value[value.length-1]);
                                                    if((dezena >= Integer.parseInt(modality.getMinGuess())) && (dezena <= Integer.parseInt(modality.getMaxGuess()))){
                                                        editText_input_guess.setText(editText_input_guess.getText().toString().concat("-"));
                                                    }else{
                                                        editText_input_guess.setText(editText_input_guess.getText().toString().substring(0,(editText_input_guess.getText().toString().length()-modality.getMaxGuess().length())));
                                                    }
                                                    editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                                                }
                                            }else{
                                                // A trailing dash with the configured number of
                                                // groupings submits the guess without the dash. For
                                                // example, with 3 groupings, "01-02-03-" submits
                                                // "01-02-03".
                                                if(value.length == modality.getMaxGuessGroupingsAmount()){
                                                    insertionGuess(editText_input_guess.getText().toString().substring(0,(editText_input_guess.getText().toString().length()-1)),false);
                                                }
                                            }
                                        }else{
                                            // A repeated number shortens the text by maxGuess
                                            // length minus one, which for two digits is just the
                                            // dash. This fires the deletion path with mUpdating
                                            // cleared at the repeat check, which removes the
                                            // number too: "12-12-" becomes "12-12", then "12-".
                                            editText_input_guess.setText(editText_input_guess.getText().toString().substring(0,(editText_input_guess.getText().toString().length()-(modality.getMaxGuess().length()-1))));
                                        }
                                    }
                                }

                                break;
                        }
                    }
                    // Runs after every growth pass, so the grouping counter follows the text.
                    reloadGroupingAmount();
                }
            });

            // Group layout: numbers are chosen by tapping images, so the field is not focusable
            // and the on-screen keyboard is never shown.
            boolean checkType = showGroupInputLayout();
            if(checkType) {
                this.view.findViewById(R.id.sv_numbers_groups).setVisibility(View.VISIBLE);
                selectedGuesses = new ArrayList<>();

                buttonVisibilityInGroupInputLayout();

                button_choose_or_random.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        excuteButtonImageAction();
                    }
                });

                mListView.setVisibility(View.GONE);
                editText_input_guess.setFocusable(false);

                ibt_list = view.findViewById(R.id.ibt_list);
                ibt_list.setVisibility(View.VISIBLE);
                ibt_list.setClickable(true);
                // ibt_list and ibt_random are re-anchored below button_choose_or_random, because
                // that button stays in this layout instead of the typing field.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ibt_list.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.button_choose_or_random);
                ibt_list.setLayoutParams(layoutParams);

                ibt_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeListInput();
                    }
                });

                ibt_random = view.findViewById(R.id.ibt_random);
                ibt_random.setVisibility(View.VISIBLE);
                ibt_random.setClickable(true);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ibt_random.getLayoutParams();
                layoutParams1.removeRule(RelativeLayout.BELOW);
                layoutParams1.addRule(RelativeLayout.BELOW, R.id.button_choose_or_random);
                ibt_random.setLayoutParams(layoutParams1);

                ibt_random.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In this layout the random image button goes through executeButtonAction,
                        // so it submits or randomises depending on the current label.
                        executeButtonAction();
                    }
                });

                // Series closed per group always uses 25 images; otherwise the modality maximum
                // sets the count. A missing id is only logged.
                int limitGroups = !serieClosedPerGroup?Integer.parseInt(modality.getMaxGuess()):25;

                for (int i = 1; i <= limitGroups; i++) {
                    String name = "btn_group_" + (i < 10 ? ("0" + i) : i);

                    int id = getResources().getIdentifier(name, "id", getActivity().getPackageName());

                    ImageView imageView = view.findViewById(id);

                    if (imageView != null) {
                        // changeNumberImage reads the number back from this description, so it
                        // must be the plain group number.
                        imageView.setContentDescription(String.valueOf(i));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                executeButtonGroupAction((ImageView) view);
                            }
                        });
                    } else {
                        Log.e("HERE_ERROR", "Botão não encontrado para ID: " + name);
                    }
                }
            }else{
                // Keeps the cursor at the end, which the watcher's substring edits rely on.
                editText_input_guess.setOnClickListener(b -> {
                    editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                });

                editText_input_guess.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        // Esconde o teclado virtual quando perde o foco
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText_input_guess.getWindowToken(), 0);
                    }
                });

                // Key handling for the field. BACK returns to the father's placing menu. ENTER
                // submits when the label is "JOGAR", or moves on when guesses exist. DEL is
                // consumed and applied here with separator-aware trimming, and the watcher then
                // sees the shorter text. ENTER on key up is also consumed.
                editText_input_guess.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,father.showMenuSelectionPlacing(true)).commit();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (button_choose_or_random.getText().toString().equals("JOGAR")) {
                                executeButtonAction();
                            } else if (!list.isEmpty()) {
                                checkAndNextStep();
                            }
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (editText_input_guess.getText().toString().length() > 0) {
                                // With a trailing dash, maxGuess length minus one characters are
                                // removed; for two-digit numbers that is only the dash.
                                if(modality.getModalityType().equals("GroupingModality") && editText_input_guess.getText().toString().charAt(editText_input_guess.getText().toString().length() - 1) == '-'){
                                    editText_input_guess.setText(editText_input_guess.getText().toString().substring(0, editText_input_guess.getText().toString().length() - modality.getMaxGuess().length()+1));
                                }else if(ranged && editText_input_guess.getText().toString().charAt(editText_input_guess.getText().toString().length() - 1) == '.'){
                                    if(editText_input_guess.getText().charAt(editText_input_guess.getText().length() - 2) == '.'){
                                        editText_input_guess.setText(editText_input_guess.getText().toString().substring(0, editText_input_guess.getText().toString().length() - 3));
                                    }else{
                                        editText_input_guess.setText(editText_input_guess.getText().toString().substring(0, editText_input_guess.getText().toString().length() - 2));
                                    }
                                } else {
                                    editText_input_guess.setText(editText_input_guess.getText().toString().substring(0, editText_input_guess.getText().toString().length() - 1));
                                }

                                editText_input_guess.setSelection(editText_input_guess.getText().toString().length());
                                reloadGroupingAmount();
                            }
                            return true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true;
                        }
                    }
                    return false;
                });

                // Digits only, with no visible cursor. The keyboard is requested 100 ms later,
                // once the view is attached and can take focus.
                editText_input_guess.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText_input_guess.setCursorVisible(false);
                imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                editText_input_guess.postDelayed(() -> {
                    editText_input_guess.requestFocus();
                    imm.showSoftInput(editText_input_guess, 0);
                }, 100);


                button_choose_or_random.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        executeButtonAction();
                    }
                });

                reloadButtonLabel();
            }

            // Each list change recomputes guessAmount without a candidate, then refreshes the
            // count label and the button state.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    checkGuessAmount("");
                    textView_amount_of_guesses.setText("Quantidade de Palpites: "+getGuessAmount());
                    reloadButtonLabel();
                }
            });
        }

        mListView.setAdapter(adapter);

        // The navigation bar is obtained through the FragmentScreen interface, and its item clicks
        // go to mOnNavigationItemSelectedListener.
        showNavigationScreen(container,R.id.navigation_binary).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return view;
    }

    /**
     * Generates one random guess. guesses_amount means different things by type: the interval
     * length for ranged plain guesses, the digit count for combined guesses, and the count of
     * numbers for grouping guesses. In grid mode the current selection is cleared first.
     */
    public void generateRandom(int guesses_amount){

        Random random = new Random();
        if(maxGuessAmount != 0){
            clearInput(false);
        }
        switch (modality.getModalityType()){
            case "NormalModality" :
            case "ComposedModality":
            case "Modality3x" :
            case "Modality4x" :
                String number_random;
                do{
                    // Two distinct groups from 1 to 25 are written into the field as "AA-BB". The
                    // break leaves the do-while, so this path calls insertionGuess only through
                    // the field's watcher.
                    if(serieClosedPerGroup) {
                        int first, second;
                        first = random.nextInt(25) + 1;
                        do {
                            second = random.nextInt(25) + 1;
                        }while (second == first);
                        number_random = String.format("%02d", first) + "-" + String.format("%02d", second);
                        editText_input_guess.setText(number_random);
                        editText_input_guess.setSelection(number_random.length());
                        break;
                    }
                    // The start is redrawn until start + amount - 1 fits under the maximum. For
                    // example, with maximum "9999", amount 10 and start 0500, the result is
                    // "0500..0509".
                    if(ranged){
                        String start;
                        do{
                            start=String.format("%0"+modality.getMaxGuess().length()+"d", random.nextInt(Integer.parseInt(modality.getMaxGuess()))+Integer.parseInt(modality.getMinGuess()));
                        }while(Integer.parseInt(start)+(guesses_amount)-1 > Integer.parseInt(modality.getMaxGuess()));
                        number_random = start.concat("..").concat(String.format("%0" + modality.getMaxGuess().length() + "d", Integer.parseInt(start) + (guesses_amount)-1));
                    }else{
                        number_random = String.format("%0"+modality.getMaxGuess().length()+"d", random.nextInt(Integer.parseInt(modality.getMaxGuess()))+Integer.parseInt(modality.getMinGuess()));
                    }
                    // Non-ranged GRUPO retries until a guess is accepted, then briefly highlights
                    // the matching group image, found by its two-digit id.
                    if(modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO && !ranged){
                        boolean inserted = insertionGuess(number_random, true);
                        while (!inserted){
                            number_random = String.format("%0"+modality.getMaxGuess().length()+"d", random.nextInt(Integer.parseInt(modality.getMaxGuess()))+Integer.parseInt(modality.getMinGuess()));
                            inserted = insertionGuess(number_random, true);
                        }
                        do{
                            if(inserted){
                                int id = getResources().getIdentifier("btn_group_" + String.format("%02d", Integer.parseInt(number_random)), "id", getActivity().getPackageName());
                                changeNumberImage((ImageView) view.findViewById(id),true);
                            }
                        }while (!inserted);
                        break;
                    }
                }while (!insertionGuess(number_random, true));
                break;

            case "CombinedModality":
                String combined;

                do {
                    int tempInteger;
                    // Any number below 10^amount, zero-padded to amount digits. For example,
                    // amount 3 can yield "047".
                    tempInteger = random.nextInt((int) Math.pow(10, guesses_amount));
                    combined = String.format("%0" + guesses_amount + "d", tempInteger);
                } while (!insertionGuess(combined, true));
                break;

            case "GroupingModality" :
                String number_random_combined = "";
                String []temp;
                Log.e("HERE_SOY_GROUP","");
                // Numbers are appended with a trailing dash until the dash split has
                // guesses_amount parts. A candidate already present is skipped. For example,
                // amount 3 builds "07-", then "07-19-", then "07-19-22-". In grid mode each
                // accepted number also toggles its button.
                if(modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO){
                    do{
                        String nr_r = String.format("%0"+modality.getMaxGuess().length()+"d", random.nextInt(Integer.parseInt(modality.getMaxGuess()))+Integer.parseInt(modality.getMinGuess()));
                        boolean contains=false;
                        temp = number_random_combined.split("["+Pattern.quote("-")+"]");

                        if(modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GIRO_DA_RODADA){
                            Map<String, Integer> frequencyMap = new HashMap<>();
                            for (String num : temp) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    frequencyMap.put(num, frequencyMap.getOrDefault(num, 0) + 1);
                                }
                            }

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if(frequencyMap.getOrDefault(nr_r,0) >= 3){
                                    contains = true;
                                }
                            }
                        }

                        for(int i = 0;i < temp.length;i++){
                            if(nr_r.equals(temp[i])){
                                contains = true;
                                break;
                            }
                        }
                        if(!contains){
                            if(this.maxGuessAmount != 0){
                                changeNumberButtom((Button) view.findViewById(getResources().getIdentifier("btn_number_" +nr_r, "id", getActivity().getPackageName())));
                            }
                            number_random_combined = number_random_combined.concat(nr_r+"-");
                            temp = number_random_combined.split("["+Pattern.quote("-")+"]");
                        }
                    }while (temp.length != guesses_amount);
                }else{
                    String just_one = String.format("%0"+modality.getMaxGuess().length()+"d", random.nextInt(Integer.parseInt(modality.getMaxGuess()))+Integer.parseInt(modality.getMinGuess()));
                    number_random_combined = number_random_combined.concat(just_one+"-"+just_one+"-");
                }

                // Grid mode does not insert here; the guess is submitted when the grid fills and
                // confirmGuess is accepted. Otherwise the trailing dash is dropped, and in the
                // group layout each chosen image is highlighted.
                if(this.maxGuessAmount == 0){
                    if(insertionGuess(number_random_combined.substring(0, number_random_combined.length()-1), true) && showGroupInputLayout()){
                        for (String value:number_random_combined.split("-")) {
                            int id = getResources().getIdentifier("btn_group_" + String.format("%02d", Integer.parseInt(value)), "id", getActivity().getPackageName());
                            changeNumberImage((ImageView) view.findViewById(id),true);
                        }
                    }
                }
                break;
        }

    }

    /**
     * tam is the typed size from the dialog, and guessesAmount is how many guesses to make. Sizes
     * out of range show a toast and reopen the dialog. For the five listed father IDs, sizes above
     * 19 must be multiples of 5, so 20 and 25 pass and 22 fails.
     */
    public void checkGroupingAmount(String tam,int guessesAmount){
        if(!modality.getModalityType().equals("GroupingModality") && !modality.getModalityType().equals("CombinedModality")){
            if(tam.isEmpty()){
                if(modality.getModalityType().equals("GroupingModality")){
                    generateRandom(modality.getMinGuessGroupingsAmount());
                }else{
                    for (int i = 0; i < guessesAmount; i++) {
                        generateRandom(modality.getMinGuess().length());
                    }
                }
            }else{
                if(modality.getModalityType().equals("GroupingModality")){
                    if(guessesAmount >= modality.getMinGuessGroupingsAmount() && guessesAmount <= modality.getMaxGuessGroupingsAmount() && ((modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_SENINHA && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_SUPERMANIA && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_QUININHA && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_SENINHA_SUPER_6 && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_QUININHA_SUPER_5) || guessesAmount <=19 || guessesAmount%5==0)){
                        generateRandom(guessesAmount);
                    }else{
                        Toast.makeText(getActivity().getBaseContext(),"Essa quantidade de "+(modality.getIdModalityGroup()!=Utils.GRUPO_DE_MODALIDADE_GRUPO ? "Dezenas" : "Grupos")+" não podem gerar um palpite de "+modality.getLabelName(),Toast.LENGTH_SHORT).show();
                        buttonActionRandom();
                    }
                }else{
                    if(guessesAmount <= modality.getMaxGuessDigits() && guessesAmount >= modality.getMinGuess().length()){
                        generateRandom(guessesAmount);
                    }else{
                        Toast.makeText(getActivity().getBaseContext(),"Essa quantidade de "+(modality.getIdModalityGroup()!=Utils.GRUPO_DE_MODALIDADE_GRUPO ? "Dezenas" : "Grupos")+" não podem gerar um palpite de "+modality.getLabelName(),Toast.LENGTH_SHORT).show();
                        buttonActionRandom();
                    }
                }
            }
        }else{
            // Grouping and combined modalities make guessesAmount separate guesses. An empty size
            // uses the modality minimum: minimum groupings for grouping, minimum guess length for
            // combined.
            for (int i = 0; i < guessesAmount;i++){
                if(tam.isEmpty()){
                    if(modality.getModalityType().equals("GroupingModality")){
                        generateRandom(modality.getMinGuessGroupingsAmount());
                    }else{
                        generateRandom(modality.getMinGuess().length());
                    }
                }else{
                    int helper = Integer.parseInt(tam);
                    if(modality.getModalityType().equals("GroupingModality")){
                        if(helper >= modality.getMinGuessGroupingsAmount() && helper <= modality.getMaxGuessGroupingsAmount() && ((modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_SENINHA && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_SUPERMANIA && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_QUININHA && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_SENINHA_SUPER_6 && modality.getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_QUININHA_SUPER_5) || helper <=19 || helper%5==0)){
                            generateRandom(helper);
                        }else{
                            Toast.makeText(getActivity().getBaseContext(),"Essa quantidade de "+(modality.getIdModalityGroup()==Utils.GRUPO_DE_MODALIDADE_GRUPO ? "Grupos" : "Dezenas")+" não podem gerar um palpite de "+modality.getLabelName(),Toast.LENGTH_SHORT).show();
                            buttonActionRandom();
                        }
                    }else{
                        if(helper <= modality.getMaxGuessDigits() && helper >= modality.getMinGuess().length()){
                            generateRandom(helper);
                        }else{
                            Toast.makeText(getActivity().getBaseContext(),"Essa quantidade de "+(modality.getIdModalityGroup()==Utils.GRUPO_DE_MODALIDADE_GRUPO ? "Grupos" : "Dezenas")+" não podem gerar um palpite de "+modality.getLabelName(),Toast.LENGTH_SHORT).show();
                            buttonActionRandom();
                        }
                    }
                }
            }
        }
    }

    /**
     * A variable grouping size or a combined modality needs both a size and a count, so this
     * dialog asks for both. Every other case goes to the count-only dialog.
     */
    public void buttonActionRandom(){
        if ((modality.getModalityType().equals("GroupingModality") && modality.getMinGuessGroupingsAmount() != modality.getMaxGuessGroupingsAmount()) || modality.getModalityType().equals("CombinedModality")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(modality.getLabelName()+" com:");

            final View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_combined, (ViewGroup) getView(), false);
            final EditText input = inflatedView.findViewById(R.id.editTextCombinad);

            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setHint("Quantidade de " + (modality.getModalityType().equals("CombinedModality") ? "Digitos" : (modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_GRUPO ? "Grupos" : "Dezenas")));
            input.requestFocus();
            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // ENTER in either field and OK all submit the same way; an empty count
                        // means one guess.
                        checkGroupingAmount(input.getText().toString(), inputqtd.getText().length() == 0 ? 1: Integer.parseInt(inputqtd.getText().toString()));
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });


            inputqtd = inflatedView.findViewById(R.id.editTextAmount);
            inputqtd.setInputType(InputType.TYPE_CLASS_NUMBER);

            inputqtd.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (inputqtd.getText().length()>0) {
                        // The count field is clamped to the modality's getMaxGuessAmount while
                        // typing. For example, with a maximum of 50, typing 80 becomes 50.
                        if(Integer.parseInt(inputqtd.getText().toString()) > modality.getMaxGuessAmount()){
                            inputqtd.setText(""+modality.getMaxGuessAmount());
                            inputqtd.setSelection(inputqtd.getText().toString().length());
                        }
                    }
                }
            });

            inputqtd.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        checkGroupingAmount(input.getText().toString(), inputqtd.getText().length() == 0 ? 1 : Integer.parseInt(inputqtd.getText().toString()));
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            builder.setView(inflatedView);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkGroupingAmount(input.getText().toString(), inputqtd.getText().length() == 0 ? 1 : Integer.parseInt(inputqtd.getText().toString()));
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            // Kept in the dialog field so the key listeners above can dismiss it.
            dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }else{
            getRandomGuessesAmount();
        }
    }

    /**
     * Ranged series-closed guesses are produced by a single call that receives the amount.
     * Otherwise the function makes amount calls, each passing minGuessGroupingsAmount as the size
     * argument.
     */
    public void generateNumberOfGuesses(int amount_of_guesses){
        if(ranged && serieClosedPerGroup){
            generateRandom(amount_of_guesses);
        }else{
            while (amount_of_guesses > 0){
                generateRandom(modality.getMinGuessGroupingsAmount());
                amount_of_guesses--;
            }
        }
    }

    /**
     * Series closed per group skips the dialog and makes one guess.
     */
    public void getRandomGuessesAmount(){

        if(serieClosedPerGroup){
            generateNumberOfGuesses(1);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            if(ranged){
                builder.setTitle("Intervalo com:");
            }else{
                builder.setTitle("Aleatório");
            }
            final View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
            final EditText input = inflatedView.findViewById(R.id.editTextPouleId);

            input.setInputType(InputType.TYPE_CLASS_NUMBER);

            if(ranged){
                input.setHint("Quantos palpites?");
            }else{
                input.setHint("Quantos palpites gerar?");
            }
            input.requestFocus();
            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // ENTER goes through checkGroupingAmount with an empty size, and an empty
                        // field counts as 1.
                        checkGroupingAmount("", input.getText().toString().isEmpty() ? 1 : Integer.parseInt(input.getText().toString()));
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            builder.setView(inflatedView);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(input.getText().toString().isEmpty()){
                        generateNumberOfGuesses(1);
                    }else if(modality.getMaxGuessAmount() >= (getGuessAmount() + Integer.parseInt(input.getText().toString())) ){
                        generateNumberOfGuesses(Integer.parseInt(input.getText().toString()));
                    }else{
                        getRandomGuessesAmount();
                    }
                }
            });
            builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    }

    /**
     * Submits a grouping typed through the image layout. The text must end with a dash, and its
     * part count must be at least the minimum and below the maximum; the trailing dash is dropped
     * before insertion.
     */
    public void excuteButtonImageAction(){
        String value = editText_input_guess.getText().toString();

        if(!value.isEmpty()){

            char lastChar = value.charAt(value.length() - 1);
            int groupCount = value.split("-").length;

            boolean isValid = lastChar == '-' && groupCount >= modality.getMinGuessGroupingsAmount() && groupCount < modality.getMaxGuessGroupingsAmount();

            if (isValid) {
                insertionGuess(value.substring(0, value.length() - 1), false);
            } else {
                Toast.makeText(getContext(), "Palpite incompleto!", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getContext(), "Palpite está vazio!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grid handler; changeNumberButtom uses the button's label, not its id.
     */
    public void executeButtonNumberAction(View view){
        changeNumberButtom((Button) view.findViewById(view.getId()));
    }

    public void executeButtonGroupAction(ImageView view){
        changeNumberImage(((ImageView) view.findViewById(view.getId())),false);
    }

    /**
     * Picks up one group image. The number is read from the content description and zero-padded.
     * The theme's actionBarDivider colour is resolved so the highlight can be cleared after a
     * delay.
     */
    public void changeNumberImage(ImageView image,boolean fromRandom){
        String number = String.format("%02d",Integer.parseInt(image.getContentDescription().toString()));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(R.attr.actionBarDivider, typedValue, true);
        int defaultColor = typedValue.data;

        selectedGuesses.add(number);
        image.setBackgroundResource(R.drawable.animals_background);

        // Random picks flash for 900 ms and clear the field. Taps flash for 300 ms and either
        // expand a DEZENA series through Utils or append the number to the field, where the
        // watcher adds the dash or submits.
        if(fromRandom){
            new Handler().postDelayed(() -> image.setBackgroundColor(defaultColor),900);
            editText_input_guess.setText("");
        }else {
            new Handler().postDelayed(() -> image.setBackgroundColor(defaultColor),300);

            if(modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DEZENA){
                for (String helper:Utils.getValidGuessFromGuess(number,Utils.TransformationType.TRANSFORMAR_EM_DEZENA_SERIE_FECHADA,Utils.Position.RIGTH).split(",")) {
                    insertionGuess(helper,false);
                }
            }else{
                editText_input_guess.setText(editText_input_guess.getText().toString().concat(number));
            }
        }

        textView_amount_of_guesses.setText("Quantidade de Palpites: "+getGuessAmount());
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles a grid number. A selected number is removed; a new one is added only while fewer
     * than maxGuessAmount are picked. When the selection reaches that size, the confirm dialog
     * opens.
     */
    public void changeNumberButtom(Button button){
        boolean changed = true;
        if(selectedGuesses.contains(button.getText())){
            button.setBackgroundResource(R.drawable.btn_deselect);
            selectedGuesses.remove(button.getText().toString());
        }else if(selectedGuesses.size() < maxGuessAmount){
            // The highlight drawable depends on the modality group, and any group not matched
            // earlier gets the lotomania style.
            button.setBackgroundResource(modality.getIdModalityGroup()==Utils.GRUPO_DE_MODALIDADE_SENINHA?R.drawable.btn_seninha_selected: (modality.getIdModalityGroup()==Utils.GRUPO_DE_MODALIDADE_QUINABR?R.drawable.btn_quinabr_selected: (modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTINHA?R.drawable.btn_lotinha_selected:R.drawable.btn_lotomania_selected)));
            selectedGuesses.add(button.getText().toString());
        }else{
            changed = false;
        }

        if(changed){
            // The labels are sorted as strings. Two-digit labels sort numerically, except that
            // "00", the button for 100, comes first. The display joins them with " - ".
            Collections.sort(selectedGuesses);
            textView_input_guess.setText(selectedGuesses.toString().replace("[","").replace("]","").replace(", "," - "));
            textView_grouping_amount.setText("Quantidade Agrupamentos: "+selectedGuesses.size()+"/"+maxGuessAmount);
        }

        if(selectedGuesses.size() == maxGuessAmount){
            confirmGuess();
        }
    }

    /**
     * Shows the picked numbers five per line before submitting. For example, six numbers show as
     * "01 - 02 - 03 - 04 - 05" and then "06" on a new line. OK submits through clearInput(true);
     * cancel keeps the selection.
     */
    public void confirmGuess(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Confirma o Palpite?");
        String body="";
        int count=0;
        for (String str:selectedGuesses) {
            if(count==5){
                body = body.concat("\n");
                count=0;
            }
            if(count != 0){
                body = body.concat(" - ");
            }
            count++;
            body = body.concat(str);
        }

        final View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_center_text, (ViewGroup) getView(), false);

        TextView textView = inflatedView.findViewById(R.id.txv_center_text);
        textView.setText(body);

        builder.setView(inflatedView);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearInput(true);
            }
        });
        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Grid mode only: every button is reset to deselected. When insert is true, the displayed
     * selection is inserted first, converted from "01 - 02" to "01-02". This has to happen before
     * textView_input_guess is cleared, because the guess is read from it.
     */
    public void clearInput(boolean insert){
        if(maxGuessAmount != 0){
            for (int i = 1; i <= (modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_LOTOMANIA ? 100 : Integer.parseInt(modality.getMaxGuess())); i++) {
                String name = "btn_number_" + (i < 10 ? ("0" + i) : (i==100?"00":i));
                int id = getResources().getIdentifier(name, "id", getActivity().getPackageName());
                ((Button) view.findViewById(id)).setBackgroundResource(R.drawable.btn_deselect);
            }
            if(insert){
                insertionGuess(textView_input_guess.getText().toString().replace(" - ","-"),false);
            }
            selectedGuesses = new ArrayList<>();
            textView_input_guess.setText("");
            textView_grouping_amount.setText("Quantidade Agrupamentos: 0/"+maxGuessAmount);
            textView_amount_of_guesses.setText("Quantidade de Palpites: "+getGuessAmount());
        }
    }

    /**
     * Shows the list only when it has entries; otherwise, or when the list is already shown, it
     * goes back to the grid or group images. The random button cannot be clicked while the list is
     * visible.
     */
    public void changeListInput(){
        if(mListView.getVisibility()==View.GONE && !list.isEmpty()){
            ibt_list.setImageResource(android.R.drawable.ic_dialog_dialer);
            mListView.setVisibility(View.VISIBLE);
            if(showGroupInputLayout()){
                view.findViewById(R.id.sv_numbers_groups).setVisibility(View.GONE);
                button_choose_or_random.setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.sv_numbers).setVisibility(View.GONE);
            }
            view.findViewById(R.id.ibt_random).setClickable(false);
        }else{
            ibt_list.setImageResource(R.drawable.ic_list);
            mListView.setVisibility(View.GONE);
            if(showGroupInputLayout()){
                view.findViewById(R.id.sv_numbers_groups).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ibt_random).setClickable(false);
                buttonVisibilityInGroupInputLayout();
            }else{
                view.findViewById(R.id.sv_numbers).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.ibt_random).setClickable(true);
        }
    }

    /**
     * With the label "JOGAR" the typed text is checked and submitted for the modality type. For
     * any other label, or an empty grouping field, the random dialog opens.
     */
    public void executeButtonAction(){
        if(button_choose_or_random.getText().toString().equals("JOGAR")){
            switch (modality.getModalityType()){
                case "NormalModality" :
                case "ComposedModality":
                case "Modality3x" :
                case "Modality4x" :
                    String helper = editText_input_guess.getText().toString();
                    int helper_int = Integer.parseInt(helper);
                    if(helper.length()==modality.getMaxGuess().length()){
                        if( (helper_int >= Integer.parseInt(modality.getMinGuess()))
                                && (helper_int <= Integer.parseInt(modality.getMaxGuess())))
                        {
                            insertionGuess(helper,false);
                        }else{
                            Toast.makeText(getContext(),"Palpite fora das possibilidades da modalidade!",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getContext(),"Palpite incompleto!",Toast.LENGTH_SHORT).show();
                    }

                    break;

                case "CombinedModality" :
                    // A combined guess is accepted when its length is at least the minimum's
                    // length and below getMaxGuessDigits.
                    if(editText_input_guess.getText().toString().length() >= modality.getMinGuess().length()
                            && editText_input_guess.getText().toString().length() < modality.getMaxGuessDigits()){
                        insertionGuess(editText_input_guess.getText().toString(),false);
                    }else{
                        Toast.makeText(getContext(),"Palpite incompleto!",Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "GroupingModality" :
                    String value = editText_input_guess.getText().toString();

                    if (!value.isEmpty()) {

                        char lastChar = value.charAt(value.length() - 1);
                        int groupCount = value.split("-").length;

                        boolean isValid = lastChar == '-' && groupCount >= modality.getMinGuessGroupingsAmount() && groupCount < modality.getMaxGuessGroupingsAmount();

                        if (isValid) {
                            insertionGuess(value.substring(0, value.length() - 1), false);
                        } else {
                            Toast.makeText(getContext(), "Palpite incompleto!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        buttonActionRandom();
                    }

                    break;
            }
        }else{
            buttonActionRandom();
        }
    }

    /**
     * Hands the list and the father modality id to the father, then replaces this screen with the
     * father's value input screen. An empty list only shows a toast.
     */
    public void checkAndNextStep(){
        if(list.isEmpty()){
            Toast.makeText(getContext(),"Não é possivel continuar sem palpites!",Toast.LENGTH_SHORT).show();
        }else{
            father.selectGuesses(list,modality.getIdModalityFather(),false);
            getFragmentManager().beginTransaction().replace(R.id.container_home,father.showInputValue(false,0,0)).commit();
        }
    }

    /**
     * Sets guessAmount to the number of single guesses, counting guessGenerated as well when it is
     * not empty. A plain range counts end - start + 1; for example, "0100..0109" with a four-digit
     * maximum gives 10. Each grouping item counts 1. Non-ranged modes use the list size plus one
     * for a candidate.
     */
    public void checkGuessAmount(String guessGenerated){
        guessAmount = 0;

        if(ranged){
            for (ItemGuess guess : list){
                if(modality.getModalityType().equals("CombinedModality")){
                    guessAmount += ((Integer.parseInt(guess.getTitle().substring(modality.getMinGuess().length()+2)))-Integer.parseInt(guess.getTitle().substring(0,modality.getMinGuess().length()))+1);
                }else if(modality.getModalityType().equals("GroupingModality")){
                    guessAmount++;
                }else{
                    guessAmount += ((Integer.parseInt(guess.getTitle().substring(modality.getMaxGuess().length()+2)))-Integer.parseInt(guess.getTitle().substring(0,modality.getMaxGuess().length()))+1);
                }
            }
            if(guessGenerated.length()>0){
                Log.e("HERE_palpite gerado",guessGenerated);
                if(modality.getModalityType().equals("CombinedModality")){
                    guessAmount += ((Integer.parseInt(guessGenerated.substring(modality.getMinGuess().length()+2)))-Integer.parseInt(guessGenerated.substring(0,modality.getMinGuess().length()))+1);
                }else if(modality.getModalityType().equals("GroupingModality")){
                    guessAmount++;
                }else{
                    guessAmount += ((Integer.parseInt(guessGenerated.substring(modality.getMaxGuess().length()+2)))-Integer.parseInt(guessGenerated.substring(0,modality.getMaxGuess().length()))+1);
                }
            }
        }else{
            guessAmount = getGuessAmount() + (guessGenerated.length()>0?1:0);
        }
    }

    /**
     * Main entry for every new guess. It counts the candidate, checks format and limits, and lets
     * GuessException normalise it. A non-empty result is added at the top of the list. It returns
     * true when added, and also when blocked only by the guess limit.
     */
    public boolean insertionGuess(String guess, boolean fromButton){
        checkGuessAmount(guess);

        boolean accpeted = false, stop = true;

        // For these father IDs a guess must have exactly maxGuessAmount dash-separated numbers;
        // otherwise it is rejected and the count is restored.
        if (modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LOTINHA || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUININHA || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUINABR || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SUPERMANIA || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUININHA_SUPER_5 || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SENINHA_SUPER_6 || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SENINHA) {
            if(maxGuessAmount != guess.split("-").length){
                Toast.makeText(getContext(),"Palpite incorreto!",Toast.LENGTH_SHORT).show();
                checkGuessAmount("");
                stop=false;
            }
        }

        String []a;
        // Every grouping part must have the minimum's width and be within min..max. The first bad
        // part clears the field and stops the insertion.
        if((stop) && modality.getModalityType().equals("GroupingModality")){
            a = guess.split("-");
            for(String helper:a){
                if(helper.length()==modality.getMinGuess().length()
                        && Integer.parseInt(helper) >= Integer.parseInt(modality.getMinGuess())
                        && Integer.parseInt(helper) <= Integer.parseInt(modality.getMaxGuess())){

                }else{
                    Toast.makeText(getContext(),"Palpite "+helper+" não é permitido!",Toast.LENGTH_SHORT).show();
                    stop = false;
                    editText_input_guess.setText("");
                    textView_grouping_amount.setText("Qtd. Palpites Digitados: 0");
                    checkGuessAmount("");
                    break;
                }
            }
        }

        // guessAmount already includes the candidate, so reaching the limit exactly is still
        // allowed.
        if(guessAmount <= modality.getMaxGuessAmount() && stop){

            String gus = GuessException.checkGuessException(list,guess,fromButton,modality.getIdModalityFather(),false);

            // An empty result from GuessException means the guess was refused, so the count is
            // recomputed without it.
            if(gus.isEmpty()){
                checkGuessAmount("");
            }else if(modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN && ranged && Integer.parseInt(gus.substring(modality.getMinGuess().length()+3)) < Integer.parseInt(gus.substring(1,modality.getMinGuess().length()))){
                Toast.makeText(getContext(),"Intervalo de centena incorreto!",Toast.LENGTH_SHORT).show();
                checkGuessAmount("");
            }else{
                list.add(0, new ItemGuess(gus));
                // Only keyboard and group modes notify the adapter here; in grid mode no adapter
                // call follows the add.
                if(maxGuessAmount == 0){
                    reloadList();
                }
                accpeted = true;
            }
        }else{
            // At the limit the toast appears once per screen. Returning stop lets random
            // generation loops end instead of retrying forever.
            if(stop){
                if(!isMaxGuessReached){
                    Toast.makeText(getContext(),"Quantidade de palpites por jogo atingido!",Toast.LENGTH_SHORT).show();
                    checkGuessAmount("");
                    isMaxGuessReached = true;
                }
            }
            accpeted = stop;
        }

        // The field is cleared on every outcome, so a refused guess must be typed again.
        editText_input_guess.setText("");
        if(modality.getModalityType().equals("GroupingModality") && modality.getMaxGuessGroupingsAmount() != modality.getMinGuessGroupingsAmount()){
            textView_grouping_amount.setText("Qtd. Palpites Digitados: 0");
        }

        // For limit bets, each accepted or refused insertion moves on to the next step at once.
        if(father.isLimitBet()){
            checkAndNextStep();
        }

        return accpeted;
    }

    /**
     * Below the limit the button and field are enabled, and a disabled field gets focus and the
     * keyboard back. The label becomes "JOGAR" when enough has been typed, and "SORTE" otherwise,
     * except in the GRUPO and PASSE groups.
     */
    public void reloadButtonLabel(){

        if(guessAmount < modality.getMaxGuessAmount()) {

            button_choose_or_random.setEnabled(true);

            if(!editText_input_guess.isEnabled()){
                editText_input_guess.setEnabled(true);
                editText_input_guess.postDelayed(() -> {
                    editText_input_guess.requestFocus();
                    if (imm != null) {
                        imm.showSoftInput(editText_input_guess, 0);
                    }
                }, 100);
                if(!modality.getModalityType().equals("GroupingModality")){
                    editText_input_guess.requestFocus();
                }
            }

            if (modality.getModalityType().equals("CombinedModality") && (editText_input_guess.getText().toString().length() >= modality.getMinGuess().length() || modality.isRanged())) {
                if (button_choose_or_random.getVisibility() != View.GONE) {
                    button_choose_or_random.setText("JOGAR");
                }
            } else if (modality.getModalityType().equals("GroupingModality") && ((editText_input_guess.getText().toString().replace("-", "").length() >= (modality.getMaxGuess().length() * modality.getMinGuessGroupingsAmount())) || ((modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SENINHA || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SENINHA_SUPER_6 || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUININHA || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUININHA_SUPER_5 || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SUPERMANIA) && ((editText_input_guess.getText().toString().replace("-", "").length() > (modality.getMaxGuess().length() * 20) && ((editText_input_guess.getText().toString().replace("-", "").length()/2)%5==0)) || (editText_input_guess.getText().toString().replace("-", "").length() >= (modality.getMaxGuess().length() * modality.getMinGuessGroupingsAmount()) && editText_input_guess.getText().toString().replace("-", "").length() <= (modality.getMaxGuess().length() * 20)))))) {
                if (button_choose_or_random.getVisibility() != View.GONE) {
                    button_choose_or_random.setText("JOGAR");
                }
            } else {
                if (button_choose_or_random.getVisibility() != View.GONE && modality.getIdModalityGroup() != Utils.GRUPO_DE_MODALIDADE_GRUPO && modality.getIdModalityGroup() != Utils.GRUPO_DE_MODALIDADE_PASSE) {
                    button_choose_or_random.setText("SORTE");
                }
            }
        }else{
            // At the limit both the button and the field are disabled; the next list change below
            // the limit enables them again.
            button_choose_or_random.setEnabled(false);
            editText_input_guess.setEnabled(false);
        }
    }

    /**
     * Only for variable-size groupings. Text no longer than getMaxGuessDigits reads 0; longer text
     * shows its count of dash-separated parts.
     */
    public void reloadGroupingAmount(){
        if(modality.getModalityType().equals("GroupingModality") && modality.getMaxGuessGroupingsAmount() != modality.getMinGuessGroupingsAmount()){
            if(editText_input_guess.getText().toString().length() <= modality.getMaxGuessDigits())
            {
                textView_grouping_amount.setText("Qtd. Palpites Digitados: 0");
            }else{
                textView_grouping_amount.setText("Qtd. Palpites Digitados: "+editText_input_guess.getText().toString().split("-").length);
            }
        }
    }

    /**
     * Ranged guesses expand to many bets, so the computed guessAmount is used; otherwise each list
     * item is one guess.
     */
    public int getGuessAmount(){
        if(ranged){
            return guessAmount;
        }else{
            return list.size();
        }
    }

    public static void reloadList(){
        adapter.notifyDataSetChanged();
    }

    public boolean showGroupInputLayout(){
        // The group image layout is used for the GRUPO and PASSE groups, the three combined-group
        // fathers, and series closed per group.
        return modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_GRUPO || modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_PASSE || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO || modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO || serieClosedPerGroup;
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so views anchored below it stay in place;
     * GONE removes that space. Only non-ranged GRUPO uses GONE.
     */
    public void buttonVisibilityInGroupInputLayout(){
        if(modality.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_GRUPO){
            if(ranged){
                button_choose_or_random.setVisibility(View.INVISIBLE);
            }else{
                button_choose_or_random.setVisibility(View.GONE);
            }
        }else if( ((modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_PASSE || modality.getIdModalityGroup() == Utils.GRUPO_DE_MODALIDADE_GRUPO) && modality.getModalityType().equals("GroupingModality") && modality.getMaxGuessGroupingsAmount() == modality.getMinGuessGroupingsAmount()) || modality.getIdModalityFather()==Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_DURO || modality.getIdModalityFather()==Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO_INVERTIDO ||modality.getIdModalityFather()==Utils.MODALIDADE_ID_ORIGINAL_GRUPO_COMBINADO || serieClosedPerGroup ){
            button_choose_or_random.setVisibility(View.INVISIBLE);
        }else{
            button_choose_or_random.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel returns to the father's guess-amount menu in grid mode, or to the placing menu
     * otherwise. Next goes through checkAndNextStep, which refuses an empty list.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_cancel:
                    if(maxGuessAmount != 0){
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,father.showMenuSelectionGuessAmount(true)).commit();
                    }else{
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,father.showMenuSelectionPlacing(true)).commit();
                    }
                    return true;
                case R.id.navigation_next:
                    checkAndNextStep();
                    return true;
            }
            return false;
        }
    };
}
