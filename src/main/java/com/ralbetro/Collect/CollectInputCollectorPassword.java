/*
 * Asks for the collector password as the second entry step, after CollectInputCollectorId has
 * supplied the identification. A password of at least five characters is sent with the
 * identification to the screen that the action code picks: value entry for 0 and 1, justification
 * selection for 2, or DownloadCollectorCollects for 3. Enter and the next button share that check,
 * while the back key and the cancel button return to the identification screen with the same
 * action code. As on the identification screen, the stored field reference serves both the check
 * and the delayed keyboard requests.
 */
package com.ralbetro.Collect;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralbetro.Downloaders.DownloadCollectorCollects;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.R;

public class CollectInputCollectorPassword extends Fragment implements FragmentScreen {

    /**
     * Already length-checked by the previous screen and passed on unchanged to whichever screen
     * comes next.
     */
    private String collectorIdentification;
    /**
     * Chooses the next screen in verifyCollectorPassword and is handed back on going back, so a
     * retry follows the same route.
     */
    private int codeAction;
    private EditText input;

    public CollectInputCollectorPassword(String collectorIdentification, int codeAction) {
        this.collectorIdentification = collectorIdentification;
        this.codeAction = codeAction;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater _layoutInflater, ViewGroup _container,
                             Bundle _savedInstanceState) {
        // Infla o layout do fragmento
        View view = _layoutInflater.inflate(R.layout.fragment_input_number, _container, false);

        // Configura o TextView
        TextView inputLabel = view.findViewById(R.id.input_label);
        inputLabel.setText("Senha do Cobrador:");

        // Configura o EditText
        input = view.findViewById(R.id.edit_text_input);
        input.setHint("Digite a Senha");
        input.requestFocus();

        // Configura Listener para o Enter e Back
        input.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down of Back or Enter is consumed; every other event returns false, so the
            // field still receives the characters being typed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    verifyCollectorPassword();
                    return true;
                }
            }
            return false;
        });

        // Configura os botões
        Button buttonNext = view.findViewById(R.id.button_next);
        buttonNext.setOnClickListener(v -> verifyCollectorPassword());

        Button buttonCancel = view.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(v -> goBack());

        // Forçar a exibição do teclado
        Handler handler = new Handler(Looper.getMainLooper());
        // Delayed by 200 ms on the main thread so the keyboard request runs after the view has
        // been returned.
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200); // Atraso de 200ms

        return view;
    }

    private void verifyCollectorPassword() {
        // Only the length is checked: "1234" shows the toast and keeps the user here, while
        // "12345" continues.
        if (this.input.getText().toString().length() < 5) {
            Toast.makeText(
                    this.getContext(),
                    "Senha muito curta!",
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // Codes 0 and 1 lead to the same screen, which also receives the code. A value outside
            // 0 to 3 matches no case, so nothing happens after a valid password.
            switch (this.codeAction) {
                case 0:
                case 1:
                    this.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_home, new CollectInputValue(
                                    this.collectorIdentification,
                                    this.input.getText().toString(),
                                    this.codeAction
                            )).commit();
                    break;
                case 2:
                    this.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_home, new CollectSelectJustificaion(
                                    this.collectorIdentification,
                                    this.input.getText().toString(),
                                    this.codeAction
                            )).commit();
                    break;
                case 3:
                    // The download screen receives only the identification and the password, not
                    // the action code.
                    this.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_home, new DownloadCollectorCollects(
                                    this.collectorIdentification,
                                    this.input.getText().toString()
                            )).commit();
                    break;
            }
        }
    }

    @Override
    public void goBack() {
        // The empty title makes the identification screen skip setting the application title; the
        // identification typed earlier is not passed back, so it has to be entered again.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container_home, new CollectInputCollectorId("", this.codeAction))
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Força a exibição do teclado ao retornar ao fragmento
        Handler handler = new Handler(Looper.getMainLooper());
        // Repeats the keyboard request on every resume, so returning to this screen shows the
        // keyboard again; on first display this request and the one in onCreateView both run.
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200); // Atraso de 200ms
    }

}
