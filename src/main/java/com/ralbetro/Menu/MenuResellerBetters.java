/*
 * Lists the stored reseller bettors under a search box, with a first row for registering a new
 * one, and routes each choice to another screen in the home container. Choosing a stored bettor
 * opens its detail screen, built from that entry's JSON. Choosing the first row opens a name
 * dialog, and a name of four or more characters moves on to the sending screen. The back key
 * returns to the main menu. The lifecycle callbacks share the static Utils.flagStopMenu, so a
 * terminal blocked for the day is sent to Home when the screen resumes.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.Itens.ItemSimpleJson;
import com.ralbetro.Adapters.MenuSearchItemSimpleAdapter;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderResellerBetter;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuResellerBetters extends Fragment implements MenuSimple, FragmentScreen {

    /**
     * Source entries passed in by the caller; Menu_Actions indexes into it with the chosen
     * identifier.
     */
    List<ItemSimpleJson> list;
    /**
     * Rows shown in the list: the register row with identifier -1, then one row per entry of list
     * in the same order.
     */
    List<ItemSimple> listItens;
    /**
     * Holds the name dialog currently shown, so verifyResellerBetterName can close it whichever
     * way the name was submitted.
     */
    AlertDialog dialog;
    EditText filterText;
    MenuSearchItemSimpleAdapter adapterOpMenu;
    /**
     * Set only once a name passes the length check.
     */
    String resellerBetterName = null;

    public MenuResellerBetters(List<ItemSimpleJson> list) {
        this.list = list;
    }

    /**
     * Both the Enter key and the OK button hand the typed text to verifyResellerBetterName, so the
     * check lives in one place; cancel only closes the dialog and leaves the list shown.
     */
    private void readResellerBetterName(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Nome do apostador");
        // The fragment's view is passed only as the parent for layout parameters; the dialog
        // attaches the inflated view itself.
        View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_text, (ViewGroup)getView(), false);
        final EditText input = viewInflated.findViewById(R.id.editText);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint("Nome");
        input.requestFocus();
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    verifyResellerBetterName(input.getText().toString());
                    return true;
                }
                return false;
            }
        });
        builder.setView(viewInflated);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                verifyResellerBetterName(input.getText().toString());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // Opens the soft keyboard together with the dialog so the name can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Closes the dialog first, then either shows a toast and opens a fresh dialog, or moves on.
     * Example: "Ana" has three characters, so it fails and the dialog is shown again; "Anab"
     * passes and the screen is replaced by the sender for that name.
     */
    private void verifyResellerBetterName(String value){
        dialog.dismiss();
        if (value.length() < 4) {
            // erro
            Toast.makeText(getActivity().getApplicationContext(),"Nome muito curto!",Toast.LENGTH_SHORT).show();
            readResellerBetterName();
        }
        else {
            resellerBetterName = value;
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderResellerBetter(value)).commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_menu_search,container,false);
        // Cleared on each new view so a flag left by an earlier stop does not send this new screen
        // to Home.
        Utils.flagStopMenu = false;
        // The root view must be focusable and focused to receive the back key through its key
        // listener.
        myView.setFocusableInTouchMode(true);
        myView.requestFocus();
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key press is handled, not its release, so one back press replaces the
                // screen only once.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    //CAPTURAR O EVENTO DE VOLTAR !!!!!
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
                    return true;
                }
                return false;
            }
        });
        ListView mListView = myView.findViewById(R.id.options);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_reseller_better));
        showNavigationScreen(container, R.id.navigation);
        listItens = new ArrayList<>();
        // The register row comes first with -1, the value Menu_Actions treats as a request for a
        // new name.
        listItens.add(new ItemSimple("Cadastrar Novo", -1));
        for (ItemSimpleJson iSj: list) {
            listItens.add(iSj.getItem());
        }
        adapterOpMenu = new MenuSearchItemSimpleAdapter(getContext(), listItens, this);
        mListView.setAdapter(adapterOpMenu);
        filterText = myView.findViewById(R.id.search);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change in the search text filters the adapter's rows again.
                adapterOpMenu.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return myView;
    }

    @Override
    public void Menu_Actions(int menuItemIdentifier) {
        // Any other identifier is used directly as a position in list, which relies on each item
        // built by getItem carrying its position. Only this transition is added to the back stack.
        if (menuItemIdentifier == -1)
            readResellerBetterName();
        else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new MenuResellerBetter(list.get(menuItemIdentifier).getJson())).addToBackStack(null).commit();
        }
    }

    @Override
    public void onResume() {
        // onStop sets this flag when the terminal is blocked for the day; it is cleared here so
        // Home replaces the screen only once.
        if (Utils.flagStopMenu) {
            Utils.flagStopMenu = false;
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_home, new Home()).commit();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The flag is static, so the onResume of whichever menu screen is shown next reads it.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
