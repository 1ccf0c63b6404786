/*
 * Lets the user type a gift guess for one modality, prefilled by father.createGiftGame, and
 * reshapes the text on every edit so it fits that modality's length, range and grouping rules. A
 * TextWatcher trims or extends the text as it changes. A key listener runs each value through
 * GuessException and mirrors it into a one-item list. Enter, or the navigation's next item, hands
 * the text to CheckGiftGuess. The adapter, list and field are static, so the static
 * reloadListGifit acts on the views of the most recently created instance.
 */
package com.ralbetro.Gamble;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.GuessesListViewAdapter;
import com.ralbetro.Adapters.Itens.ItemGuess;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class InputGiftGuess extends Fragment implements FragmentScreen {

    /**
     * Static and shared by every instance; reloadListGifit depends on it being set and only logs
     * while it is still null.
     */
    static GuessesListViewAdapter adapter;
    boolean repeating;
    static List<ItemGuess> list;
    /**
     * Set by any text change after the watcher is attached and by the random button. The prefilled
     * text is set before the watcher exists, so on its own it does not unlock the next step.
     */
    private boolean userInteracted = false;
    static EditText guess;
    ModalityOverride modalityOverride;
    InputMethodManager imm;

    String getGuess;

    FillBetGame father;

    public InputGiftGuess(boolean repeating, ModalityOverride modalityOverride, FillBetGame father) {
        this.repeating = repeating;
        this.modalityOverride = modalityOverride;
        this.father = father;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_input_giftguess, container, false);

        Utils.setAplicationTitle(getActivity(), modalityOverride.getLabelName() + " Brinde");

        guess = (EditText) view.findViewById(R.id.editTextGiftGuess);
        // Filled before the TextWatcher is added, so this first value is not trimmed or checked by
        // it.
        guess.setText(father.createGiftGame(modalityOverride));
        guess.setSelection(guess.getText().toString().length());
        // The list outlives the fragment: it is created once and reused by later instances.
        list = (list == null) ? new ArrayList<>() : list;

        ListView listView1 = (ListView) view.findViewById(R.id.listview_not_used);
        // The list stays hidden, but its adapter is still what reloadListGifit refreshes.
        listView1.setVisibility(View.INVISIBLE);
        adapter = new GuessesListViewAdapter(container.getContext(), list, this);
        listView1.setAdapter(adapter);

        Log.e("HERE_GIFT_GUESS", guess.getText().toString());

        guess.addTextChangedListener(new TextWatcher() {
            // Marks that the next shrink comes from a setText made in this watcher, so that shrink
            // only clears the flag instead of trimming again.
            private boolean mUpdating = false;
            private int mPreviousLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Compared with the new length in afterTextChanged to tell a deletion from an
                // insertion or a same-length replacement.
                mPreviousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userInteracted = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPreviousLength > s.length()) {
                    if (mUpdating) {
                        mUpdating = false;
                    } else {

                        mUpdating = true;
                        if (modalityOverride.getModalityType().equals("GroupingModality")) {
                            if (s.length() >= modalityOverride.getMaxGuess().length()) {
                                // A deletion in a grouping guess removes a whole group. With a
                                // two-character getMaxGuess, deleting the separator of "01-05-"
                                // leaves "01-05", and this cuts it to "01-". The shrink that
                                // follows sees mUpdating set and only clears it.
                                guess.setText(guess.getText().toString().substring(0, guess.getText().toString().length() - modalityOverride.getMaxGuess().length()));
                            }
                        }
                        guess.setSelection(guess.getText().toString().length());
                    }
                } else {
                    String gameType = modalityOverride.getModalityType();
                    switch (gameType) {
                        case "NormalModality":
                        case "ComposedModality":
                        case "Modality3x":
                        case "Modality4x":
                            Log.e("tamanho",guess.getText().toString().length() + "");
                            Log.e("maxGuess",modalityOverride.getMaxGuess().length() + "");
                            // Shorter text is still being typed and is left as it is.
                            if (guess.getText().toString().length() < modalityOverride.getMaxGuess().length()) {
                            } else if (guess.getText().toString().length() == modalityOverride.getMaxGuess().length()) {
                                // At full length the number must lie between getMinGuess and
                                // getMaxGuess; with a range of 01 to 25, typing "30" is cut back
                                // to "3".
                                if((Integer.parseInt(guess.getText().toString()) >= Integer.parseInt(modalityOverride.getMinGuess()))
                                    && (Integer.parseInt(guess.getText().toString()) <= Integer.parseInt(modalityOverride.getMaxGuess()))){

                                } else {
                                    guess.setText(guess.getText().subSequence(0, guess.getText().length() - 1));
                                    guess.setSelection(guess.getText().length());
                                }
                            } else {
                                // Text longer than getMaxGuess loses its last character, which
                                // caps the entry at that length.
                                guess.setText(guess.getText().subSequence(0, guess.getText().length() - 1));
                                guess.setSelection(guess.getText().length());
                            }
                            break;
                        case "CombinedModality":
                            // Combined guesses are capped at the length of getMinGuess, and
                            // mUpdating makes the resulting shrink skip the deletion handling.
                            if (guess.getText().toString().length() > modalityOverride.getMinGuess().length()) {
                                mUpdating = true;
                                guess.setText(guess.getText().subSequence(0, guess.getText().length() - 1));
                                guess.setSelection(guess.getText().length());
                            }
                            break;
                        case "GroupingModality":
                            if (guess.getText().toString().length() > 0) {
                                // Splitting drops a trailing empty part, so when the text ends
                                // with a separator the last element is the group just closed.
                                String[] gruposPalpite = guess.getText().toString().split("[" + Pattern.quote("-") + "]");
                                boolean numeroJaExiste = false;
                                // A group is compared with the earlier ones only when repeats are
                                // barred and it has just been closed by a separator.
                                if(!modalityOverride.isAllowRepeats() && guess.getText().toString().charAt(guess.getText().toString().length() - 1) == '-'){
                                    for (int i = 0; i < gruposPalpite.length -1; i++){
                                        if(gruposPalpite[gruposPalpite.length-1].equals(gruposPalpite[i])){
                                            mUpdating = false;
                                            numeroJaExiste = true;
                                            break;
                                        }
                                    }
                                }
                                if(!numeroJaExiste){
                                    if (guess.getText().toString().charAt(guess.getText().toString().length() - 1) != '-') {
                                        // A group that reaches the length of getMaxGuess is closed
                                        // with a separator if it is in range, or removed if not.
                                        // The appended separator fires the watcher again, and that
                                        // pass runs the duplicate check.
                                        if (gruposPalpite[gruposPalpite.length - 1].length() == modalityOverride.getMaxGuess().length()) {
                                            int pos = Integer.parseInt(gruposPalpite[gruposPalpite.length - 1]);
                                            if(pos >= Integer.parseInt(modalityOverride.getMinGuess()) && pos <= Integer.parseInt(modalityOverride.getMaxGuess())) {
                                                guess.setText(guess.getText().toString().concat("-"));
                                            } else {
                                                mUpdating = true;
                                                guess.setText(guess.getText().toString().substring(0, guess.getText().toString().length() - modalityOverride.getMaxGuess().length()));
                                            }
                                            guess.setSelection(guess.getText().toString().length());
                                        } else {
                                            Log.e("palpite",guess.getText().toString());
                                            Log.e("QtdAgru",gruposPalpite.length +"");
                                            Log.e("palpite result",guess.getText().toString().substring(0, guess.getText().toString().length() - 1));
                                            // A partial group is kept only while the group count,
                                            // which includes it, does not exceed
                                            // getMinGuessGroupingsAmount; with a minimum of 3,
                                            // "01-02-03-4" falls back to "01-02-03-".
                                            if(gruposPalpite.length > modalityOverride.getMinGuessGroupingsAmount()) {
                                                mUpdating = true;
                                                guess.setText(guess.getText().toString().substring(0, guess.getText().toString().length() - 1));
                                                guess.setSelection(guess.getText().toString().length());
                                            }
                                        }
                                    }
                                }else{
                                    // For a repeated group this removes getMaxGuess length minus
                                    // one characters. With two-digit groups, "05-07-05-" becomes
                                    // "05-07-05". Because mUpdating was cleared, that shrink takes
                                    // the deletion branch above, which cuts the repeated group and
                                    // leaves "05-07-".
                                    guess.setText(guess.getText().toString().substring(0, guess.getText().toString().length() - (modalityOverride.getMaxGuess().length() -1)));
                                }
                            }

                            break;
                    }
                }
            }
        });


        // Keeps the cursor at the end, since every trim and append in the watcher acts on the end
        // of the text.
        guess.setOnClickListener(v -> guess.setSelection(guess.getText().toString().length()));

        guess.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(guess.getWindowToken(), 0);
            }
        });

        guess.setOnKeyListener((View.OnKeyListener) (v, keyCode, event) -> {
            // Runs on every key event, not only on Enter.
            getGuess = guess.getText().toString();

            // The text is checked together with the list and the father modality id.
            getGuess = GuessException.checkGuessException(list, getGuess, false, modalityOverride.getIdModalityFather(), true);

            // An empty result clears the field. Otherwise the list is replaced by one item holding
            // the checked value, and the adapter is refreshed.
            if (getGuess.isEmpty()) {
                guess.setText("");
            } else {
                list.clear();
                list.add(new ItemGuess(getGuess));
                getActivity().runOnUiThread(() -> reloadListGifit());
            }

            // Enter is consumed even when there is no guess to send; other keys return false so
            // the field still handles them.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (!getGuess.isEmpty()) {

                    getActivity().runOnUiThread(() -> {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container_home, new CheckGiftGuess(repeating, guess.getText().toString(), modalityOverride,father)).commit();
                    });
                }
                return true;
            }

            return false;
        });

        // Kept for onResume and the next item, which show the keyboard through it.
        imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        ImageButton imageButtonNextRandom = (ImageButton) view.findViewById(R.id.imageButtonNextRandom);
        imageButtonNextRandom.setOnClickListener(view1 -> {
            guess.setText(father.createGiftGame(modalityOverride));
            guess.setSelection(guess.getText().toString().length());

            userInteracted = true;
        });

        BottomNavigationView view1 = showNavigationScreen(container, R.id.navigation_binary);
        view1.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so that focus and the keyboard are requested after the field is laid out.
        guess.post(() -> {
            guess.requestFocus();
            imm.showSoftInput(guess, InputMethodManager.SHOW_IMPLICIT);
        });
    }


    /**
     * Static so it can run without an instance, acting on the views last set in onCreateView; an
     * empty list also clears the field.
     */
    public static void reloadListGifit(){
        if (adapter != null) {
            if(list.isEmpty()){
                guess.setText("");
            }
            adapter.notifyDataSetChanged();
            Log.e("HERE_RELOADGIFIT", "Depois de chamar notifyDataSetChanged()");
        } else {
            Log.e("HERE_RELOADGIFIT", "Adapter é nulo, não foi possível atualizar.");
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            FragmentManager fragmentManager = getFragmentManager();

            switch (item.getItemId()) {
                case R.id.navigation_cancel:
                    // Cancel returns to Home when repeating, and otherwise to the fragment built
                    // by father.showValidOrMoreGames(true).
                    if (repeating)
                        Utils.replaceFragment(fragmentManager, new Home());
                    else
                        Utils.replaceFragment(fragmentManager, father.showValidOrMoreGames(true));

                    return true;

                case R.id.navigation_next:
                    // Next moves on only after a change since creation and with non-blank text;
                    // otherwise it refocuses the field and reopens the keyboard.
                    if (userInteracted && !guess.getText().toString().trim().isEmpty()) {
                        Utils.replaceFragment(fragmentManager, new CheckGiftGuess(repeating, InputGiftGuess.guess.getText().toString(), modalityOverride,father));
                    } else {
                        guess.requestFocus();
                        imm.showSoftInput(guess, InputMethodManager.SHOW_IMPLICIT);
                    }

                    return true;
            }
            return false;
        }
    };
}
