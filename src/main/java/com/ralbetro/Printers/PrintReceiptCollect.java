/*
 * Shows and prints a cash-movement receipt whose layout depends on an integer type. Type 2 is a
 * passage record that shows the note, 4 a Pix transfer notice, 1 a payment, and any other value a
 * receipt ("Recebimento"); the last three show the value. The constructor builds the printed
 * collector line, and onCreateView renders the preview and wires the back key and bottom
 * navigation. printInThermalPrinter prints the first copy through print(false), then either goes
 * home or offers a reseller copy via print(true). The static THIS, set in onCreateView, is what
 * the print menu item hands to PrinterService.showPrintOptions.
 */
package com.ralbetro.Printers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

public class PrintReceiptCollect extends Fragment implements FragmentScreen, PrintingFragment {

    /**
     * Static and overwritten by each onCreateView, so it refers to the latest created instance of
     * this class; the print item depends on onCreateView having run.
     */
    public static PrintingFragment THIS;
    String collectorName;
    String note;
    double value;
    /**
     * Receipt kind: 1 payment, 2 passage, 4 Pix, anything else receipt. It selects the header,
     * whether note or value is shown, the signature line and the flow after printing.
     */
    int type;

    public PrintReceiptCollect(int type, String collector, String note, double value){
        this.type = type;
        this.note = note;
        this.value = value;
        // collector must not be null, since equals is called on it. Only the exact string "Pix"
        // swaps the collector line for a long notice that embeds the formatted value; any other
        // name becomes "Cobrador: " plus the name. The header follows type, while this text
        // follows the name.
        if(collector.equals("Pix"))
            this.collectorName =
                    "Esse Comprovante não tem valor, só é um aviso de que a intenção de realizar um pix de" +
                            Utils.labelConcatMoneyValue("", value,0) +
                            " "+
                            "foi enviada para o gerente!\n" +
                            "\n" +
                            "Assim que a transação for confirmada pelo mesmo o valor sera registrado no seu extrato!\n" +
                            "\n" +
                            "Para comprovar a transferência é necessário o comprovante gerado pelo banco!";
        else
            this.collectorName = "Cobrador: " + collector;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_printer_receipt_collect,
                container,false);

        // Focus is needed for the key listener to receive the hardware back key; only a back
        // key-down is consumed, and it opens backScreen.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )    {
                        backScreen();
                        return true;
                    }
                }
                return false;
            }
        } );

        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_preview));

        ((TextView) rootView.findViewById(R.id.textView_topo)).setText(
                (type == 2? "Registro de Passagem"
                    :type == 4?"Registro de Transferencia\n" +
                                "Via Pix"
                        :"Movimento de Caixa\n " +
                            (type == 1 ? "Pagamento" : "Recebimento"))
        );
        ((TextView) rootView.findViewById(R.id.textView_issuer)).setText(Terminal.getCurrentTerminal().getIssuer());
        ((TextView) rootView.findViewById(R.id.textView_emitido)).setText("Emitido: " + ClockService.getFormattedClock());
        ((TextView) rootView.findViewById(R.id.textView_collector_name)).setText(collectorName);
        TextView textView_value_or_note = (TextView) rootView.findViewById(R.id.textView_value_or_note);
        // Passage records carry their text in note and ignore value; all other types show value
        // formatted by labelConcatMoneyValue and ignore note.
        if(type == 2) //passagem
            textView_value_or_note.setText(note);
        else
            textView_value_or_note.setText(Utils.labelConcatMoneyValue("Valor:", value,0));

        BottomNavigationView navigation = showNavigationScreen(container,R.id.navigation_binary_print);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        THIS = this;
        return rootView;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_print:
                    PrinterService.showPrintOptions(THIS,null);
                    return true;
                case R.id.navigation_print_quit:
                    backScreen();
                    return true;
            }
            return false;
        }
    };

    @Override
    public void printInThermalPrinter() {

        // The first copy is always the non-reseller one. print(false) does not navigate, so this
        // method decides where to go afterwards.
        print(false);

        if(type == 4) {//pix, não imprime via para o revendedor
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
        } else {
            // Choosing "SIM" prints the reseller copy, and print(true) ends by returning to Home;
            // "NÃO" goes straight to Home. The title repeats the type mapping of backScreen, minus
            // the Pix case that never reaches this branch.
            AlertDialog.Builder dialogPrintReseller = new AlertDialog.Builder(getActivity())
                    .setTitle("COMPROVANTE DE " + (type == 2 ? "PASSAGEM" : (type == 1 ? "PAGAMENTO" : "RECEBIMENTO")))
                    .setMessage("Deseja imprimir a via do revendedor?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            print(true);
                        }
                    })
                    .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                        }
                    });

            dialogPrintReseller.show();
        }
    }

    public void print(boolean isPrintReseller){

        // Same header rules as the preview; for the reseller copy a separator and a "Via
        // Revendedor" line follow the header.
        if(type == 2)
            Printer.PrintText(getContext(),true,1,3,"Registro de Passagem");
        else if(type == 4){
            Printer.PrintText(getContext(),true,1,3,"Registro de Transferencia");
            Printer.PrintText(getContext(),true,1,2,"Via Pix");
        } else {
            Printer.PrintText(getContext(), true, 1, 3, "Movimento de Caixa");
            Printer.PrintText(getContext(), true, 1, 2, (type == 1 ? "Pagamento" : "Recebimento"));
        }

        if(isPrintReseller) {
            Printer.PrintLine(getContext(), true);
            Printer.PrintText(getContext(), true, 1, 3, "Via Revendedor");
        }

        Printer.PrintLine(getContext(), true);
        // The issuer comes from Terminal.getTerminal(false) here, while the preview reads it from
        // Terminal.getCurrentTerminal().
        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());
        Printer.PrintLine(getContext(), true);
        // collectorName and note pass through removeSpecialCharacters before printing, while the
        // preview shows them unchanged. For Pix the long notice is printed with 1 instead of 3 as
        // the fourth argument.
        Printer.PrintText(getContext(), true, 2, (type == 4? 1:3), Utils.removeSpecialCharacters(collectorName));
        Printer.PrintLine(getContext(), true);
        if(type == 2) //passagem
            Printer.PrintText(getContext(), true, 1, 3, Utils.removeSpecialCharacters(note));
        else
            Printer.PrintText(getContext(), true, 1, 3, Utils.labelConcatMoneyValue("Valor:", value,0));

        // The reseller copy is signed by the collector ("Ass. Cobrador") and the first copy by the
        // reseller ("Ass. Revendedor"). A Pix first copy gets no signature line at all.
        if(isPrintReseller) {
            Printer.PrintLine(getContext(), true);
            Printer.PrintText(getContext(), true, 1, 3, "____________________________");
            Printer.PrintText(getContext(), true, 1, 3, "Ass. Cobrador");
        } else if(type != 4){
            Printer.PrintLine(getContext(), true);
            Printer.PrintText(getContext(), true, 1, 3, "____________________________");
            Printer.PrintText(getContext(), true, 1, 3, "Ass. Revendedor");
        }

        Printer.PrintCr(getContext());
        // Only the reseller copy navigates home here; after print(false) the caller handles
        // navigation.
        if(isPrintReseller)
             getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
    }

    public void backScreen() {
        Log.e("Cancel","");
        // Title example: type 4 gives "COMPROVANTE DE TRANSFERENCIA VIA PIX". "SAIR" returns to
        // Home without printing, and "VOLTAR" has no listener, so it only dismisses the dialog.
        final AlertDialog.Builder dialogExit = new AlertDialog.Builder(getActivity())
                .setTitle("COMPROVANTE DE " + (type == 4 ? "TRANSFERENCIA VIA PIX": (type == 2 ? "PASSAGEM" : (type == 1 ? "PAGAMENTO" : "RECEBIMENTO"))))
                .setMessage("Deseja sair sem emitir o comprovante?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("SAIR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
                    }
                })
                .setNegativeButton("VOLTAR",null);
        dialogExit.show();
    }

    @Override
    public boolean sharedBlock() {
        return false;
    }
}
