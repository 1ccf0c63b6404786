/*
 * First input screen for poule-based actions: the user types a poule number and codeAction decides
 * where it goes next. Code 0 opens the bet with DownloadBet mode 0 unless the LIMIT_CANCEL block
 * applies. Code 1 opens it with mode 1, code 2 starts prize release, optionally through an
 * authentication step, and code 3 checks awards. Enter and the continue button run the same check,
 * while Back and the cancel button return to the menu.
 */
package com.ralbetro.Bet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Downloaders.DownloadCheckAwards;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderPrizeRelease;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.ShowAlertLimit;
import com.ralbetro.Utilities.Utils;

public class BetInputPouleId extends Fragment implements FragmentScreen {

    private EditText input;
    /**
     * Application title set when the view is created. An empty string keeps the current title,
     * which is how BetInputPouleAuthentication comes back here.
     */
    private String title;
    /**
     * Selects the next screen in verifyPouleId, from 0 to 3. Any other value makes a valid entry
     * do nothing.
     */
    private int codeAction;

    public BetInputPouleId(String title, int codeAction) {
        this.title = title;
        this.codeAction = codeAction;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_input_number, container, false);

        if (!title.isEmpty()) {
            Utils.setAplicationTitle(this.getActivity(), title);
        }

        TextView inputLabel = view.findViewById(R.id.input_label);
        inputLabel.setText("Número da poule:");

        input = view.findViewById(R.id.edit_text_input);
        input.setHint("Poule");
        input.requestFocus();

        // Listener para captura de teclas (Enter e Voltar)
        input.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events act, so one press does not fire twice. Returning false for
            // other keys lets the EditText take the typed digits.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    verifyPouleId();
                    return true;
                }
            }
            return false;
        });

        // ✅ Botão continuar
        Button switchFragment = view.findViewById(R.id.button_next);
        switchFragment.setOnClickListener(v -> verifyPouleId());

        // ✅ Botão cancelar
        Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> goBack());

        // ✅ Mostra o teclado após o layout ser inflado
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The delayed callback can run after the fragment is detached, when getContext()
            // returns null, so it stops before asking for the input method service.
            Context context = getContext();
            if (context == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        return view;
    }

    private void verifyPouleId() {
        Context context = getContext();
        // The number must be at least 8 characters. For example, "1234567" is rejected with a
        // toast, while "12345678" goes on to the switch. Only the length is checked here.
        if (input.getText().toString().length() <= 7) {
            Toast.makeText(context, "Número de poule muito curto!", Toast.LENGTH_SHORT).show();
        } else {

            FragmentManager supportFragmentManager = getFragmentManager();
            String pouleId = input.getText().toString();

            switch (codeAction) {
                case 0:

                    // When the terminal reports the LIMIT_CANCEL block, ShowAlertLimit receives
                    // the poule id and current clock. It is added on top of this screen rather
                    // than replacing it. Otherwise DownloadBet opens in mode 0.
                    if(Terminal.getCurrentTerminal().checkLimitedBlock(Utils.LIMIT_CANCEL)){
                        ShowAlertLimit showAlertLimit = ShowAlertLimit.newInstance(pouleId, ClockService.getClock(),Utils.LIMIT_CANCEL);
                        supportFragmentManager.beginTransaction().add(R.id.container_home, showAlertLimit).commit();
                    }else {
                        DownloadBet downloadBet = new DownloadBet(pouleId, 0, null, false, null);

                        supportFragmentManager.beginTransaction().replace(R.id.container_home, downloadBet).commit();
                    }
                    break;
                case 1:
                    DownloadBet downloadBet = new DownloadBet(pouleId, 1, null, false, null);

                    supportFragmentManager.beginTransaction().replace(R.id.container_home, downloadBet).commit();
                    break;

                case 2:
                    // The terminal's setting decides whether an authentication number is asked for
                    // first. Without that step, SenderPrizeRelease receives an empty
                    // authentication string.
                    if(Terminal.getTerminal(false).isRequestAuthOnReleasePrize()){
                        BetInputPouleAuthentication betInputPouleAuthentication = new BetInputPouleAuthentication(pouleId);

                        supportFragmentManager.beginTransaction().replace(R.id.container_home, betInputPouleAuthentication).commit();
                    }else {
                        SenderPrizeRelease senderPrizeRelease = new SenderPrizeRelease(pouleId,"");

                        supportFragmentManager.beginTransaction().replace(R.id.container_home, senderPrizeRelease).commit();
                    }
                    break;

                case 3:
                    DownloadCheckAwards downloadCheckAwards = new DownloadCheckAwards(pouleId);

                    // Only this branch adds the transaction to the back stack, so popping it
                    // returns to this input screen.
                    supportFragmentManager.beginTransaction().replace(R.id.container_home, downloadCheckAwards).addToBackStack("").commit();
                    break;

            }


        }
    }

    /**
     * Replaces this screen with the main menu without adding a back stack entry.
     */
    public void goBack() {
        FragmentManager supportFragmentManager = getFragmentManager();

        supportFragmentManager.beginTransaction().replace(R.id.container_home, new Menu()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same delayed keyboard request as in onCreateView, repeated for when the fragment resumes
        // without its view being rebuilt.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Context context = getContext();
            if (context == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

    }
}
