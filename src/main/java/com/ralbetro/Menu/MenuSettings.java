/*
 * Builds the settings menu for the current terminal and carries out whichever option the user
 * picks. onCreateView lists the options as labelled items with numeric codes, chosen from the
 * terminal's flags, and hands the list to an adapter. Menu_Actions receives a code and either
 * flips a terminal flag, opens a dialog, or swaps the fragment in container_home for another
 * screen. The two password-protected codes go through readAccessPassword and then
 * checkAccessPermission, which clears tables before moving to a reload or login screen. onStop and
 * onResume share Utils.flagStopMenu so that a terminal that blocks daily is sent back to Home when
 * the menu returns.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Downloaders.DownloadReseller;
import com.ralbetro.Downloaders.DownloadSchedulesOverride;
import com.ralbetro.Downloaders.DownloadVerifyVersion;
import com.ralbetro.Home;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Login;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.ShowDecryptMessage;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the MenuSimple callback target for its own adapter, so item taps come back into
 * Menu_Actions with the item's code.
 */
public class MenuSettings extends Fragment implements MenuSimple {
    /**
     * Rebuilt on every onCreateView call, so labels always reflect the terminal flags at the
     * moment the view is created.
     */
    List<ItemSimple> list;
    /**
     * Shared between the item code in the list and the password check, so the format item and the
     * reset-password branch stay linked through this one value.
     */
    private static int FORMAT_CODE = 3;
    /**
     * Holds the last password dialog so the Enter-key listener, which is built before the dialog
     * exists, can dismiss it later.
     */
    AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView listView = (ListView) view.findViewById(R.id.options);
        // Clears any pending redirect left by onStop, so a fresh menu view does not bounce
        // straight back to Home on its next resume.
        Utils.flagStopMenu = false;
        Utils.setAplicationTitle(getActivity(), "Configurações");
        list = new ArrayList<>();
        // Reseller-better terminals get only the access-lock toggle here; the printer, warning and
        // theme toggles are added only in the other branch.
        if(Terminal.getCurrentTerminal().isResellerBetter()){
            list.add(new ItemSimple(Terminal.getCurrentTerminal().isRequestAccessPassword() ? "Desativar Bloqueio de Acesso" : "Ativar Bloqueio de Acesso", 6));
        }else {

            list.add(new ItemSimple((Terminal.getTerminal(false).isBluetoothPrinterEnabled()?"Ativar ":"Desativar ") +"Impressora Bluetooth", 1));
                    // The indentation, large-draw, Gertec and Arny options appear only while
                    // isBluetoothPrinterEnabled returns false.
                    if(!Terminal.getTerminal(false).isBluetoothPrinterEnabled()) {
                                list.add(new ItemSimple("Configurar Recuo Impressão", 5));
                        				list.add(new ItemSimple(Terminal.getTerminal(false).isPrintDrawLarge() ? "Desativar Impressão Resultado Maior" : "Ativar Impressão Resultado Maior",15));
                                        list.add(new ItemSimple(Terminal.getTerminal(false).isGertec_printer() ? "Desativar Impressão para POS Gertec" : "Ativar Impressão para POS Gertec", 13));
                                        list.add(new ItemSimple(Terminal.getTerminal(false).isArny_printer() ? "Desativar Impressão para POS Arny" : "Ativar Impressão para POS Arny", 14));
                                    }
            list.add(new ItemSimple(Terminal.getTerminal(false).isRepeatWarning() ? "Desativar Aviso de Repetição" : "Ativar Aviso de Repetição", 11));
            // Label names the theme the user would switch to, so a dark-theme terminal is offered
            // the light one.
            list.add(new ItemSimple(Terminal.getTerminal(false).isDark_theme()  ? "Ativar Tema Claro ☼" : "Ativar Tema Escuro ☾", 12));
        }

        // Credit, name-on-ticket and CEF separator toggles are skipped for multisale terminals,
        // and the null check skips them when no terminal is returned.
        if(Terminal.getTerminal(false) !=null && !Terminal.getTerminal(false).isMultisaleTerminal()){
            list.add(new ItemSimple(Terminal.getTerminal(false).isVisibilityAvailableCredit() ? "Esconder Crédito" : "Exibir Crédito",7));
            list.add(new ItemSimple(Terminal.getTerminal(false).isVisibilityResellerNameInBet() ? "Esconder Nome no Bilhete" : "Exibir Nome no Bilhete", 8));
            list.add(new ItemSimple(Terminal.getTerminal(false).isAddSeparatorInGuessesCEF() ? "Desativar Separação de Palpites CEF" : "Ativar Separação de Palpites CEF",9));
        }

        list.add(new ItemSimple("Atualizar Aplicativo", 4));
        list.add(new ItemSimple("Deletar e Baixar Arquivos", 2));
        // Update, reload and format are added for every terminal, after the conditional options.
        list.add(new ItemSimple("Formatar Terminal", FORMAT_CODE));
        if(Terminal.getTerminal(false).hasLogo())list.add(new ItemSimple("Baixar Logo",16));
        if(Terminal.getTerminal(false).getIdReseller() == 42)list.add(new ItemSimple("Descriptografar QrCode", 10));
        // The adapter receives this fragment so taps reach Menu_Actions.
        listView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        return view;
    }

    @Override
    public void Menu_Actions(int pos){
        // Each case matches a code given to an item in onCreateView.
        switch(pos){
            case 1: //Impressão Bluetooth
                Terminal terminal = Terminal.getTerminal(false);
                terminal.setBluetoothPrinterEnabled();
                SugarRecord.save(terminal);
                // Closes the printer connection after the mode change and saves the flag first, so
                // the next print uses the new setting.
                PrinterService.closeImpressora();
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                break;
            case 2: //Deletar e Baixar Arquivos
            // Codes 2 and 3 share the password dialog, and readAccessPassword uses the code to
            // choose which password is accepted for formatting.
            case 3: //Formatar Terminal
                readAccessPassword(pos);
                break;
            case 4: //Atualizar APlicativo
                getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadVerifyVersion(false)).commit();
                break;
            case 5:
                changePrintIndentation();
                break;
            case 6:
                Terminal currentTerminal = Terminal.getCurrentTerminal();
                // Flips the lock flag and saves it before reading it again. For example, a
                // terminal with the lock on becomes unlocked, and the toast then shows its access
                // password.
                currentTerminal.setRequestAccessPassword(!currentTerminal.isRequestAccessPassword());
                SugarRecord.save(currentTerminal);
                if(!currentTerminal.isRequestAccessPassword())
                Toast.makeText(getContext(), "Sua senha de acesso é:" + currentTerminal.getAccessPassword(), Toast.LENGTH_LONG).show();
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                break;

            case 7:
                Terminal.getTerminal(false).setVisibilityAvailableCredit();
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                break;
            case 8:
                Terminal.getTerminal(false).setVisibilityResellerNameInBet();
                // Reloads this same menu instead of Home so the toggled label shows its new text
                // immediately.
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuSettings()).commit();
                break;
            case 9:
                Terminal.getTerminal(false).setAddSeparatorInGuessesCEF();
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuSettings()).commit();
                break;
            case 10:
                getFragmentManager().beginTransaction().replace(R.id.container_home, new ShowDecryptMessage()).commit();
                break;
            case 11:
                Terminal.getTerminal(false).isRepeatWarning();
                Terminal.getTerminal(false).setReaptWarning();
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                break;
            case 12:
                Terminal.getTerminal(false).setDark_theme();
                // Applies the new night mode right away from the flag just toggled; no fragment
                // transaction follows.
                AppCompatDelegate.setDefaultNightMode(Terminal.getTerminal(false).isDark_theme() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                break;

            case 13:
                Terminal.getTerminal(false).setGertec_printer();
                // Reads the flag after toggling so the toast describes the mode now in effect.
                if (Terminal.getTerminal(false).isGertec_printer()) {
                    Toast.makeText(getContext(), "Impressora configurada para POS Gertec", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Impressora configurada para impressão padrão", Toast.LENGTH_LONG).show();
                }
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                break;

            case 14:
                Terminal.getTerminal(false).setArny_printer();
                if (Terminal.getTerminal(false).isArny_printer()) {
                    Toast.makeText(getContext(), "Impressora configurada para POS Arny", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Impressora configurada para impressão padrão", Toast.LENGTH_LONG).show();
                }
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                break;
                 case 15:
                        Terminal.getTerminal(false).setPrintDrawLarge();
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                        break;
            case 16:
                // No break follows, so control falls into the empty default case.
                Utils.replaceFragment(getFragmentManager(), new DownloadReseller());

            default:break;
        }
    }

    /**
     * Shows a spinner of print indentations, previews each choice on the printer, and stores the
     * choice only when OK is pressed.
     */
    public void changePrintIndentation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_spinner, (ViewGroup) getView(), false);
        builder.setTitle("Recuo Impressão");
        final Spinner mSpinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter dailyAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.print_indentations));
        dailyAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dailyAdapter);
        // The stored indentation divided by 10 gives the starting index, so a stored 30 selects
        // the fourth entry.
        mSpinner.setSelection(Terminal.getTerminal(false).getIndentationEndOfPrint()/10);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Prints a preview at position times ten each time the selection changes,
                // including the first selection the spinner reports after being set.
                Printer.PrintCrText(getContext(), i*10);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                Terminal terminal = Terminal.getTerminal(false);
                // Saves the spinner position as a short, then returns to Home.
                terminal.setIndentationEndOfPrint((short) mSpinner.getSelectedItemPosition());
                SugarRecord.save(terminal);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks for a numeric password in a dialog and passes the typed text to checkAccessPermission
     * on Enter or OK.
     */
    public void readAccessPassword(int code){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Senha " + (code == FORMAT_CODE?"Formatar":"Acesso"));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
        final EditText input = (EditText) view.findViewById(R.id.editTextPouleId);
        ((EditText) input).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint("Senha " + (code != FORMAT_CODE ? "Acesso" : "Formatar"));
        input.requestFocus();

        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    checkAccessPermission(code,input.getText().toString());
                    // The OK button closes its dialog by itself, but the Enter path has to dismiss
                    // the saved dialog explicitly.
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                checkAccessPermission(code, input.getText().toString());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });

        // The dialog is assigned to the field before it is shown, so it is set before any key
        // event can reach the listener.
        dialog = builder.create();
        // Opens the soft keyboard with the dialog, so the focused field is ready for typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Compares the typed text with the terminal's stored passwords and starts the matching action,
     * returning whether any password matched.
     */
    public boolean checkAccessPermission(int code, String valor){
        // Formatting requires code 3 and the reset password. Any text that matches the access
        // password, whatever the code, leads to the file reload instead.
        if(code == FORMAT_CODE && valor.equals(Terminal.getTerminal(false).getResetPassword())) {
           Menu_Action_Format();
           return true;
        }else if ((valor.equals(Terminal.getTerminal(false).getAccessPassword()))){
            Menu_Action_Reload_Files();
            return true;
        }
        // Reached only when neither branch matched, including empty input that equals neither
        // password.
        Toast.makeText(getActivity().getApplicationContext(), "Senha de acesso incorreta!", Toast.LENGTH_SHORT).show();
        return false;
    }


    public void Menu_Action_Reload_Files() {
        // Clears the tables with false, then opens the schedule download with -1 and two false
        // flags to fetch the files again.
        Utils.clearAllTables(false);
        getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadSchedulesOverride(-1,false,false)).commit();
    }

    public void Menu_Action_Format() {
        // Clears the tables with true and goes to Login.
        Utils.clearAllTables(true);
        getFragmentManager().beginTransaction().replace(R.id.container_home, new Login()).commit();
    }

    @Override
    public void onResume() {
        // A flag set by onStop on a daily-blocking terminal makes the resumed menu go to Home
        // once, and clearing it first keeps the redirect from repeating.
        if (Utils.flagStopMenu) {
            Utils.flagStopMenu = false;
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        Terminal terminal = Terminal.getTerminal(false);
        // The null check lets onStop run without a terminal; only a daily-blocking terminal marks
        // the menu for redirect.
        if (terminal != null && terminal.isDailyTerminalBlocking()) {
            Utils.flagStopMenu = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
