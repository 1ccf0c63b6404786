/*
 * Asks for the collector identification as the first of two entry screens. Once the typed text is
 * at least four characters long, it goes with the action code to CollectInputCollectorPassword,
 * which replaces this fragment in the container_home view. Enter on the field and the next button
 * share one check, while the back key and the cancel button both go to MenuCollector. The field
 * reference is stored when the view is built so that the check and the delayed keyboard requests
 * in onCreateView and onResume can reach it.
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

import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.MenuCollector;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class CollectInputCollectorId extends Fragment implements FragmentScreen {

    /**
     * An empty string leaves the current application title untouched, which is how the password
     * screen returns here without changing it; it must not be null, since isEmpty is called on it.
     */
    private String title;
    /**
     * Not read here, only carried forward to the password screen, which uses it to choose the
     * screen after the password.
     */
    private int codeAction;
    /**
     * Set in onCreateView; the key listener, both buttons and both keyboard tasks read it, so they
     * all assume the view has already been built.
     */
    private EditText input;

    public CollectInputCollectorId(String title, int codeAction) {
        this.title = title;
        this.codeAction = codeAction;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater _layoutInflater, ViewGroup _container,
                             Bundle _savedInstanceState) {
        // Infla o layout do fragmento
        View view = _layoutInflater.inflate(R.layout.fragment_input_number, _container, false);

        if (!title.isEmpty()) {
            Utils.setAplicationTitle(getActivity(), title);
        }

        TextView inputLabel = view.findViewById(R.id.input_label);
        inputLabel.setText("Identificação Cobrador:");

        // Configura o EditText
        input = view.findViewById(R.id.edit_text_input);
        input.setHint("Digite a identificação");
        input.requestFocus();

        // Configura Listener para o Enter e Back
        input.setOnKeyListener((v, keyCode, event) -> {
            // Only the key press is handled, so the matching key-up falls through to return false;
            // returning true consumes the key so default handling does not run as well.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    verifyCollectorIdentification();
                    return true;
                }
            }
            return false;
        });

        // Configura os botões
        Button buttonNext = view.findViewById(R.id.button_next);
        buttonNext.setOnClickListener(v -> verifyCollectorIdentification());

        Button buttonCancel = view.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(v -> goBack());

        // Forçar a exibição do teclado
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted 200 ms later on the main thread so the request runs after onCreateView has
        // returned the view; SHOW_IMPLICIT asks for the keyboard without forcing it.
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200); // Atraso de 200ms

        return view;
    }

    private void verifyCollectorIdentification() {
        // Only the length is checked: "123" shows the toast and stays on this screen, while "1234"
        // moves on.
        if (input.getText().toString().length() < 4) {
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    "Identificação muito curto!",
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // Passes the raw typed text and the unchanged action code to the password screen.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_home, new CollectInputCollectorPassword(
                            input.getText().toString(), this.codeAction))
                    .commit();
        }
    }

    @Override
    public void goBack() {
        // Back and cancel both leave the flow for MenuCollector and discard any typed text.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container_home, new MenuCollector())
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Força a exibição do teclado ao retornar ao fragmento
        Handler handler = new Handler(Looper.getMainLooper());
        // Repeats the delayed keyboard request so the keyboard also appears when returning here;
        // on first display this request and the one in onCreateView both run.
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200); // Atraso de 200ms
    }
}
