/*
 * Shows a warning dialog about the current terminal's daily limit for reprinting, cancelling or
 * reporting, and on confirmation replaces the home container with the screen that carries out the
 * action. newInstance packs the poule id, a formatted date and the action type into the fragment
 * arguments. onCreateView reads them back and builds the dialog, and onDestroyView dismisses the
 * dialog if it is still showing. Cancelling always returns to Home.
 */
package com.ralbetro.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Home;
import com.ralbetro.Menu.MenuReportBySchedule;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderCancelBet;
import com.ralbetro.Services.ClockService;

import java.util.Date;

public class ShowAlertLimit extends Fragment {
    private static final String ARG_INT_TYPE = "int_value";
    private static final String ARG_POULEBET = "betId";
    private static final String ARG_DATE = "date";
    /**
     * The dialog is kept in this field so onDestroyView can dismiss it if it is still open when
     * the fragment's view goes away.
     */
    private AlertDialog alertDialog;


    /**
     * The date travels as text produced by ClockService.getFormattedDate. onCreateView parses it
     * back with ClockService.getFormattedDrawDate.
     */
    public static ShowAlertLimit newInstance(String pouleBet,Date date, int intValue) {
        ShowAlertLimit fragment = new ShowAlertLimit();
        Bundle args = new Bundle();
        args.putInt(ARG_INT_TYPE, intValue);
        args.putString(ARG_POULEBET, pouleBet);
        args.putString(ARG_DATE,ClockService.getFormattedDate(date));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
        Bundle args = getArguments();
        String pouleId = args.getString(ARG_POULEBET);
        String date = args.getString(ARG_DATE);
        Date date1 = null;
        // A missing date string leaves date1 null rather than being parsed.
        if (date!=null){
            date1 = ClockService.getFormattedDrawDate(date);
        }
        int type = args.getInt(ARG_INT_TYPE);// 0 for reprint, 1 for cancel, 2 for report
        showAlertDialogRecursive(getActivity(),pouleId,date1,type);
        return view;

    }


    /**
     * The count from Terminal.getRemainingLimit(type) chooses the message for each type. A count
     * of 0 means this action is the last one allowed today, a positive count is how many will
     * remain after it, and a negative count means the limit is already reached.
     */
    private void showAlertDialogRecursive(Context context, final String  pouleId,final Date date, final int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.warning);
        builder.setTitle("Atenção");
        String message = null;
        int value = Terminal.getCurrentTerminal().getRemainingLimit(type);
        Log.e("teste show",""+value);
        // A type outside 0 to 2 matches no case, so the message stays null.
        switch (type){
            case 0:
                if (value == 0){
                    message = "Se a aposta " + pouleId + " for reimpressa você não poderá mais reimprimir apostas hoje!\n\n"+
                            "Deseja prosseguir?";
                }else{
                    if (value<0){
                        message = "Limite diário de reimpressão atingido!";
                    }else{
                        // For example, a value of 1 gives "reimpressão" and a value of 3 gives
                        // "reimpressões". The other cases choose singular or plural in the same
                        // way.
                        String plural = value>1?"reimpressões":"reimpressão";
                        message = "Se a aposta " + pouleId + " for reimpressa restará "+value+ " " + plural+
                                "!\n\nDeseja prosseguir?";
                    }

                }

                break;
            case 1:

                if (value==0){
                    message = "Se a aposta " + pouleId + " for cancelada com sucesso você não poderá mais cancelar apostas hoje!\n\n"+
                            "Deseja prosseguir?";
                }else{
                    if (value<0){
                        message = "Limite diário de cancelamento atingido!";
                    }else{
                        String plural = value>1?"cancelamentos":"cancelamento";
                        message = "Se a aposta "+ pouleId + " for cancelada com sucesso restará "+ value+ " "+plural +"!\n\nDeseja prosseguir?";
                    }


                }

                break;
            case 2:

                if (value==0){
                    message = "Depois que a consulta for realizada com sucesso você não poderá mais tirar relatórios hoje!\n\n"+
                            "Deseja prosseguir?";
                }else{
                    if (value<0){
                        message = "Limite diário de relatórios atingido!";
                    }else{
                        String plural = value>1?"relatórios":"relatório";
                        message = "Depois que a consulta for realizada com sucesso restará "+ value+" "+ plural +"!\n\nDeseja prosseguir?";
                    }


                }
        }

        builder.setMessage(message);

        builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling swaps the home container back to a new Home fragment instead of only
                // closing the dialog.
                getFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
            }
        });
        // The Prosseguir button is added only when the count is zero or more. At a negative count,
        // the dialog offers only the Cancelar button.
        if (value>=0){
            builder.setPositiveButton("Prosseguir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same type value chooses the next screen. Reprint opens DownloadBet for
                    // the poule id, cancel opens SenderCancelBet for it, and report opens
                    // MenuReportBySchedule.
                    switch (type){
                        case 0:
                            getFragmentManager().beginTransaction().replace(R.id.container_home,new DownloadBet(pouleId,2,null,false,null)).commit();
                            break;
                        case 1:
                            getFragmentManager().beginTransaction().replace(R.id.container_home,new SenderCancelBet(pouleId)).commit();
                            break;
                        case 2:
                            getFragmentManager().beginTransaction().replace(R.id.container_home,new MenuReportBySchedule()).commit();
                    }

                }
            });
        }else{
            builder.setIcon(R.drawable.warning);
        }

        // The dialog is created and shown directly from the builder, not through a DialogFragment,
        // so the fragment must dismiss it itself when its view is destroyed.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before super.onDestroyView so it does not outlive the view.
        // Setting the field to null drops the reference afterwards.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
        super.onDestroyView();
    }
}
