/*
 * Login screen that collects an identification and a password, checks them locally, and passes
 * them to DownloadInitializeTerminal, which replaces this fragment. Both the confirm button and
 * the Enter key on the password field go through initializeTerminal. The bottom navigation is
 * hidden while this screen is shown.
 */
package com.ralbetro;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Downloaders.DownloadInitializeTerminal;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Utilities.Utils;

public class Login extends Fragment implements FragmentScreen {

    Button btnConfirmar;
    EditText editLogin;
    EditText editPassword;

    private View.OnClickListener handleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initializeTerminal();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        Utils.setAplicationTitle(getActivity(), "Login");

        editLogin = view.findViewById(R.id.editLogin);
        editLogin.requestFocus();
        editPassword = view.findViewById(R.id.editPassword);

        // Reacts only to ACTION_DOWN of Enter, so the matching key-up does not submit a second
        // time. Returning true consumes the key.
        editPassword.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                initializeTerminal();
                return true;
            }
            return false;
        });

        btnConfirmar = view.findViewById(R.id.btn_confirmar);
        btnConfirmar.setOnClickListener(handleClick);
        notShowNavigationScreen(container);

        return view;
    }

    /**
     * Checks run in order: empty identification, empty password, identification shorter than 4,
     * password shorter than 8. The first failure shows a toast and focuses that field. For
     * example, "abc" with "12345678" stops at the identification length. When all checks pass, the
     * raw texts are handed to DownloadInitializeTerminal.
     */
    public void initializeTerminal() {

        if (editLogin.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Campo Identificacao está vazio!",
                Toast.LENGTH_SHORT).show();
            editLogin.requestFocus();
        } else if (editPassword.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Campo Senha está vazio!",
                Toast.LENGTH_SHORT).show();
            editPassword.requestFocus();
        } else if (editLogin.getText().length() < 4) {
            Toast.makeText(getActivity(), "Identificacao muito curto!",
                Toast.LENGTH_SHORT).show();
            editLogin.requestFocus();
        } else if (editPassword.getText().length() < 8) {
            Toast.makeText(getActivity(), "Senha muito curta!",
                Toast.LENGTH_SHORT).show();
            editPassword.requestFocus();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,
                    new DownloadInitializeTerminal(editLogin.getText().toString(),
                    editPassword.getText().toString())).commit();
        }
    }
}
