/*
 * Second step of prize release when the terminal asks for authentication: the user types an
 * authentication number for the poule id received from the previous screen. A valid entry replaces
 * this fragment with SenderPrizeRelease carrying both values. Cancelling returns to the poule id
 * screen set up for prize release. Enter and the continue button share one check, and Back and the
 * cancel button share one exit.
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

import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderPrizeRelease;

public class BetInputPouleAuthentication extends Fragment implements FragmentScreen {

    private EditText input;
    /**
     * Poule id from the previous screen, passed on unchanged to SenderPrizeRelease.
     */
    private String betPouleId;

    public BetInputPouleAuthentication(String betPouleId) {
        this.betPouleId = betPouleId;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_input_number, container, false);

        TextView inputLabel = view.findViewById(R.id.input_label);
        inputLabel.setText("Número de autenticação:");

        input = view.findViewById(R.id.edit_text_input);
        input.setHint("Autenticação");
        input.requestFocus();

        // Listener para captura de teclas (Enter e Voltar)
        input.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events act, so a single press does not fire twice. Other keys return
            // false, so the EditText still receives typed characters.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    verifyPouleAuthentication();
                    return true;
                }
            }
            return false;
        });

        // ✅ Botão continuar
        Button switchFragment = view.findViewById(R.id.button_next);
        switchFragment.setOnClickListener(v -> verifyPouleAuthentication());

        // ✅ Botão cancelar
        Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> goBack());

        // ✅ Mostra o teclado após o layout ser inflado
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        return view;
    }

    private void verifyPouleAuthentication() {

        Context context = getContext();
        // Entries shorter than 5 characters, such as "1234", only show a toast; 5 or more, such as
        // "12345", move on. Only the length is checked, not the content.
        if (input.getText().toString().length() < 5) {
            Toast.makeText(context, "Número de autenticação muito curto!", Toast.LENGTH_SHORT).show();
        } else {
            FragmentManager supportFragmentManager = getFragmentManager();
            SenderPrizeRelease senderPrizeRelease = new SenderPrizeRelease(betPouleId, input.getText().toString());

            supportFragmentManager.beginTransaction().replace(R.id.container_home, senderPrizeRelease).commit();
        }
    }

    public void goBack() {
        FragmentManager supportFragmentManager = getFragmentManager();

        // Code 2 selects the prize-release branch of BetInputPouleId, and the empty title leaves
        // the current application title unchanged.
        supportFragmentManager.beginTransaction().replace(R.id.container_home, new BetInputPouleId("", 2)).commit();
    }

    @Override
    public void onResume() {
        // Repeats the delayed keyboard request so the keyboard comes back when the screen resumes
        // from a pause, where onCreateView does not run again.
        super.onResume();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

    }

}
