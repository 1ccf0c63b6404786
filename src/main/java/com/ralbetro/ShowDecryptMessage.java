/*
 * Reads the clipboard text, decrypts it with Cryptography.decrypt, parses the result as JSON, and
 * fills ten labels from short keys such as "t", "id" and "p". If decryption throws, including when
 * the clipboard has no text and getText returns null, a toast is shown and Home replaces this
 * screen. jsonContent then stays null, so parsing is skipped. A parse failure follows the same
 * toast-and-Home path.
 */
package com.ralbetro;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Utilities.Cryptography;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDecryptMessage extends Fragment implements FragmentScreen {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_decrypt_message, container, false);
        ClipboardManager clipboard = (ClipboardManager) getContext().
                getSystemService(Context.CLIPBOARD_SERVICE);

        String jsonContent = null;

        // Catches any Exception, so a null clipboard text and a decryption error end the same way.
        try {
            jsonContent = Cryptography.decrypt(clipboard.getText().toString());
        } catch (Exception e) {
            Toast.makeText(getContext(), "Erro na descriptografia!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home,
                    new Home()).commit();
        }

        JSONObject obj;

        if (jsonContent != null) {
            try {
                // JSONObject.getString throws JSONException when a key is absent, so one missing
                // field jumps to the catch. Labels filled before it keep their text.
                obj = new JSONObject(jsonContent);

                TextView terminalId = view.findViewById(R.id.terminal_id);
                terminalId.setText("Id Terminal: " + obj.getString("t"));

                TextView betId = view.findViewById(R.id.bet_id);
                betId.setText("Aposta Id: " + obj.getString("id"));

                TextView codePoule = view.findViewById(R.id.poule_id);
                codePoule.setText("Poule: " + obj.getString("p"));

                TextView drawDate = view.findViewById(R.id.draw_date);
                drawDate.setText("Data Sorteio: " + obj.getString("d"));

                TextView buildStartedAt = view.findViewById(R.id.build_started_at);
                buildStartedAt.setText("Horário de Início: " + obj.getString("bs"));

                TextView buildFinishedAt = view.findViewById(R.id.build_finished_at);
                buildFinishedAt.setText("Horário de Termino: " + obj.getString("bf"));

                TextView timeStamp = view.findViewById(R.id.terminal_timestamp);
                timeStamp.setText("Horário do QrCode: " + obj.getString("tt"));

                TextView sendedAt = view.findViewById(R.id.sended_at);
                sendedAt.setText("Horário de criação: " + obj.getString("sc"));

                TextView authCode = view.findViewById(R.id.auth_code);
                authCode.setText("Autenticação: " + obj.getString("ac"));

                TextView value = view.findViewById(R.id.value);
                value.setText("Valor: " + obj.getString("v"));
            } catch (JSONException e) {
                Toast.makeText(getContext(), "Erro na em trasformar a descriptografia em json!",
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                getFragmentManager().beginTransaction().replace(R.id.container_home,
                        new Home()).commit();
            }
        }

        return view;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
