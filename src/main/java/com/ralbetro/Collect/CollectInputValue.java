/*
 * Reads a money amount for a cash movement, keeps the field formatted as currency while the user
 * types, and asks for confirmation before handing off. The action code received from the previous
 * screen sets the label, the title and the dialog text, and it decides the next step. PIX opens
 * the QR code screen; the other actions open SenderCollect with the collector's identification and
 * password. The amount is handled as whole cents typed into the field and divided by 100. Back or
 * Cancel return to the collector menu for PIX and to the password screen for other actions.
 */
package com.ralbetro.Collect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.MenuCollector;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderCollect;
import com.ralbetro.Utilities.Utils;

public class CollectInputValue extends Fragment implements FragmentScreen {
    private EditText input;
    /**
     * Note sent with the movement. It is assigned only when a PIX is confirmed and cleared when
     * the dialog is declined, so it stays null until one of those has run.
     */
    private String note;
    private String collectorIdentification, collectorPassword;
    /**
     * Drives the label, the title, the dialog wording, the next screen and where goBack returns
     * to.
     */
    private int codeAction;

    public CollectInputValue(String collectorIdentification, String collectorPassword, int codeAction) {
        this.collectorIdentification = collectorIdentification;
        this.collectorPassword = collectorPassword;
        this.codeAction = codeAction;
    }

    // codes of Actions:
    // ? Recebimento = 0
    // ? Pagamento = 1
    // ? Recebimento via pix = 4

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_input_number, container, false);

        // Only PIX changes the app title; other actions keep the title set by the previous screen.
        if (codeAction == 4) {
            Utils.setAplicationTitle(getActivity(), "Movimento por PIX");
        }
        TextView label = (TextView) root.findViewById(R.id.input_label);
        // Codes other than 0, 1 and 4 keep the label text from the layout.
        switch (codeAction) {
            case 1:
                label.setText("Valor do Pagamento:");
                break;
            case 0:
                label.setText("Valor do Recebimento:");
                break;
            case 4:
                label.setText("Valor do Pix:");
                break;
        }

        input = root.findViewById(R.id.edit_text_input);
        input.setHint("Valor");
        input.requestFocus();

        // ? Categorizando o keyListener dos dígitos (formato em moeda) do painel
        input.addTextChangedListener(new TextWatcher() {

            // Set just before this watcher rewrites the field, so the onTextChanged fired by that
            // setText is skipped once instead of reformatting in a loop.
            private boolean mUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUpdating) {
                    mUpdating = false;
                    return;
                }

                // Up to 11 characters, the whole text is reformatted. Non-digits are dropped and
                // the digits are read as cents, so typing 1, 2, 3, 4 gives "1234" and then 12.34,
                // which moneyValue renders.
                if (s.length() <= 11) {
                    mUpdating = true;
                    String text = s.toString().replaceAll("[^0-9]", "");
                    String formated = "";

                    // An empty digit string, as when the field is cleared, makes parseDouble
                    // throw, and the field is reset to the formatted zero.
                    try {
                        formated = Utils.moneyValue(Double.parseDouble(text) / 100d);
                    } catch (Exception e) {
                        e.printStackTrace();
                        formated = Utils.moneyValue(0d);
                    }

                    input.setText(formated);
                    // Moving the cursor to the end makes each new digit append on the right, so
                    // earlier digits shift left by one decimal place.
                    input.setSelection(input.getText().length());
                } else {
                    mUpdating = true;
                    // Longer text is cut to its first 12 characters before the digits are taken,
                    // which drops what was typed past that point and caps how large the amount can
                    // grow.
                    String text = s.subSequence(0, 12).toString().replaceAll("[^0-9]", "");
                    String formated = "";

                    try {
                        formated = Utils.moneyValue(Double.parseDouble(text) / 100d);
                    } catch (Exception e) {
                        e.printStackTrace();
                        formated = Utils.moneyValue(0d);
                    }

                    input.setText(formated);
                    input.setSelection(input.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Only key-down events are handled, so each press acts once. Back and Enter are consumed;
        // every other key falls through to the field's own handling.
        input.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    verifyCollectionValue();
                    return true;
                }
            }
            return false;
        });

        Button next = (Button) root.findViewById(R.id.button_next);
        next.setOnClickListener(view -> {
            verifyCollectionValue();
        });

        Button cancel = (Button) root.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(view -> {
            goBack();

        });

        // The keyboard request is delayed 200 ms so that it runs after the returned view is
        // attached and focused.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        return root;
    }

    /**
     * Reads the amount back from the field the same way the watcher built it, as digits taken as
     * cents: "R$ 12,34" becomes 1234 and then 12.34. An empty field returns silently, zero shows a
     * toast, and a positive amount opens a confirmation dialog.
     */
    private void verifyCollectionValue() {
        String text = input.getText().toString().replaceAll("[^0-9]", "");
        double collectionValue = 0d;

        try {
            collectionValue = Double.parseDouble(text);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        collectionValue /= 100d;

        if (collectionValue <= 0) {
            Toast.makeText(getContext(), "O valor tem que ser maior de R$0,01", Toast.LENGTH_SHORT).show();
        } else {
            // Copy held because the dialog's anonymous listener can only capture an effectively
            // final local.
            double finalCollectionValue = collectionValue;

            new AlertDialog.Builder(getActivity())
                    .setTitle("Movimento de Caixa" + (codeAction == 4? " via PIX" : ""))
                    .setMessage("Confirma "
                            + (codeAction == 1 ? "Pagamento" : codeAction == 4 ? "PIX": "Recebimento")
                            + " no valor de "
                            + Utils.labelConcatMoneyValue("", collectionValue, 0))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("SIM", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // For PIX, the note is built from the amount. The QR screen gets an
                            // empty code and a false dynamic flag, so it shows the terminal's
                            // stored PIX code and sends action 4 itself once the user confirms.
                            if (codeAction == 4) {
                                String msg = "Enviei um pix no valor de";
                                note = Utils.labelConcatMoneyValue(msg, finalCollectionValue, 0);
                                getActivity().getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container_home,
                                                new CollectShowQrcode(finalCollectionValue, "", note, false)).commit();
                            } else {
                                // Other actions send the movement directly, with the credentials
                                // and note as they stand.
                                getActivity().getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container_home,
                                                new SenderCollect(codeAction,
                                                        collectorIdentification, collectorPassword, note, finalCollectionValue)).commit();
                            }
                        }

                    })
                    .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Declining clears the note, and the user stays on this screen to edit
                            // the value.
                            note = "";
                        }
                    }).show();
        }
    }

    // ? Voltar ao menu anterior
    public void goBack() {
        // PIX returns to the collector menu. Other actions return to password entry with only the
        // identification and the action, so the password has to be typed again.
        if (codeAction == 4) {
            getFragmentManager().beginTransaction().replace(R.id.container_home,
                    new MenuCollector()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.container_home,
                    new CollectInputCollectorPassword(collectorIdentification, codeAction)).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the delayed keyboard request from onCreateView so the keyboard reappears
        // whenever the screen returns to the foreground.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
