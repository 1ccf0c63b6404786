/*
 * Home screen fragment that shows the terminal's identity, a clock refreshed every second, and a
 * printer indicator, and swaps in other fragments when needed. The clock Runnable is posted on the
 * reflesh Handler and reposts itself each second. On each tick it either restarts ClockService,
 * when the displayed time fails to move forward by about one second, or refreshes the printer
 * icon. In that second case it also replaces the container with DownloadTerminalUpdates once a
 * non-multisale terminal's last update is at least two minutes old. The printer views are static
 * so the static showImpressora can update them without an instance, which requires onCreateView to
 * have run first. onPause and onDestroy cancel the tick and onResume schedules it again.
 */
package com.ralbetro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.BlueToothPrinter.BluetoothService;
import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Downloaders.DownloadTerminalUpdates;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

public class Home extends Fragment implements FragmentScreen {

    TextView textRelogio;
    Handler reflesh = new Handler();
    /**
     * Reset to false whenever the view is created, and set to true just before the terminal-update
     * download fragment is swapped in.
     */
    static boolean transmitting;
    static boolean restartingClock;
    static ImageButton impressora;
    static TextView printerOption;
    static AlertDialog alerta;

    /**
     * Reposting at the very start keeps the one-second tick scheduled whichever branch below runs.
     */
    Runnable clock = new Runnable() {
        @Override
        public void run() {

            reflesh.postDelayed(this, 1000);
            // Captures the text shown before this tick so it can be compared with the freshly
            // formatted clock.
            String clock = textRelogio.getText().toString();

            if (textRelogio != null)
                textRelogio.setText(ClockService.getFormattedClock());

            String timeOne = clock;
            String timeTwo = textRelogio.getText().toString();

            // Seconds between the old and new display. For example, two readings one second apart
            // give 1 and pass, identical text gives 0, and a jump of 3 seconds triggers a restart,
            // so only a step of 1 to 2 seconds counts as healthy.
            long difference = ClockService.getDifferenceInSeconds(
                    ClockService.getDateFormattedByString(timeOne),
                    ClockService.getDateFormattedByString(timeTwo));

            // Restart the clock service when the displayed time stalls or drifts
            if (TerminalScreen.getActivityVisible() && !ClockService.starting &&
                    (textRelogio.getText().toString().equals(clock) || difference > 2 || difference < 1)) {

                // Stopping and then starting forces a fresh ClockService. The starting flag in the
                // condition above keeps this from firing again while a restart is still underway.
                getActivity().stopService(new Intent(getActivity(), ClockService.class));
                getActivity().startService(new Intent(getActivity(), ClockService.class));
            } else {
                Home.showImpressora();
                // 120000 ms is two minutes since the terminal's last update. Multisale terminals
                // never trigger this download from the tick.
                if (Terminal.getTerminal(false) != null && !Terminal.getTerminal(false).isMultisaleTerminal() &&
                    TerminalScreen.getActivityVisible() && ClockService.getDifferenceInMilliSeconds(
                        Terminal.getTerminal(false).getLastUpdate(), ClockService.getClock()) >=
                            120000L) {
                    transmitting = true;

                    getActivity().getSupportFragmentManager().beginTransaction().replace(
                            R.id.container_home, new DownloadTerminalUpdates()).commit();
                }
            }
        }
    };

    public Home() {
    }

    /**
     * Schedules the repeat-last-bet dialog only when the terminal has repeat warnings enabled and
     * a poule link was supplied.
     */
    public Home(String linkPoule) {
        if (Terminal.getTerminal(false).isRepeatWarning() && linkPoule != null) {
            isWarningRepeat(linkPoule);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View home = inflater.inflate(R.layout.fragment_home, container, false);

        transmitting = false;
        // The title shows the available credit as "Limite - <value>" only for a non-multisale
        // terminal with credit visibility on. Otherwise it shows the app title.
        if (Terminal.getTerminal(false) != null && !Terminal.getTerminal(false).isMultisaleTerminal() &&
                Terminal.getTerminal(false).isVisibilityAvailableCredit()) {

            Utils.setAplicationTitle(getActivity(), Utils.labelConcatMoneyValue("Limite - ",
                    Terminal.getCurrentTerminal().getAvailableCredit(), 0));
        } else {
            Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_view));
        }

        // Starts the tick. onResume removes and reposts it, so the two postings do not stack.
        reflesh.postDelayed(clock, 1000);
        TextView identifier = home.findViewById(R.id.labelIdTerminal);
        TextView label_function = home.findViewById(R.id.labelType);

        textRelogio = home.findViewById(R.id.labelRelogio);

        showNavigationScreen(container, R.id.navigation);
        impressora = home.findViewById(R.id.iconeImpressora);
        printerOption = home.findViewById(R.id.printerOption);
        // The printer icon is display-only; its visibility is driven by showImpressora.
        impressora.setClickable(false);

        Home.showImpressora();

        // Multisale terminals show "Multirevenda" with their id and the second active terminal.
        // Other terminals get a role label: "Cliente" for reseller-better, "Revendedor" when the
        // regional reseller id is empty, otherwise "Vendedor" plus the regional id.
        if (Terminal.getTerminal(false) != null) {
            if (Terminal.getTerminal(false).isMultisaleTerminal()) {
                label_function.setText("Multirevenda: " + Terminal.getTerminal(false).getIdTerminal());
                identifier.setText(Terminal.getSecondTerminalActive());

                getActivity().getApplicationContext();
            } else {
                if (Terminal.getCurrentTerminal().isResellerBetter()) {
                    label_function.setText("Cliente");
                } else if (Terminal.getCurrentTerminal().getIdRegionalReseller().isEmpty()) {
                    label_function.setText("Revendedor");
                } else {
                    label_function.setText("Vendedor " +
                        Terminal.getTerminal(false).getIdRegional());
                }
                identifier.setText(String.valueOf(Terminal.getTerminal(false).getIdTerminal()));
            }
        } else {
            // With no terminal loaded, the Login fragment replaces this screen.
            getActivity().getSupportFragmentManager().beginTransaction().replace(
                    R.id.container_home, new Login()).commit();
        }
        textRelogio.setText(ClockService.getFormattedClock());

        return home.getRootView();
    }

    /**
     * After a 1500 ms delay, shows a dialog built on PrinterService's activity. OK replaces the
     * container with DownloadBet for the given poule link in mode 1. Cancel only closes the
     * dialog.
     */
    public void isWarningRepeat(String linkPoule) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrinterService.getActivity());
                alertDialog.setIcon(R.drawable.logo);
                alertDialog.setTitle("Deseja repetir seu ultimo jogo ?");
                alertDialog.setMessage("Clique em Ok para agendar dias futuros ou para as proximas loterias!");
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getFragmentManager().beginTransaction().replace(R.id.container_home,
                            new DownloadBet(linkPoule, 1, null, false, null)).commit();
                    }
                });
                alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                AlertDialog alertDialog1 = alertDialog.create();
                alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                alertDialog1.show();
            }
        }, 1500);
    }

    /**
     * Shows the icon and label only when the Bluetooth service exists and reports STATE_CONNECTED.
     * The label reads "Gertec", "Arny" or "Gertec|Arny" from the two printer flags. With neither
     * flag set, the label keeps its previous text. Every other case hides both views and clears
     * the label.
     */
    public static void showImpressora() {

        if (PrinterService.mService != null) {
            if (PrinterService.mService.getState() == BluetoothService.STATE_CONNECTED) {
                impressora.setVisibility(View.VISIBLE);
                printerOption.setVisibility(View.VISIBLE);

                if (Terminal.getTerminal(false).isGertec_printer() && !Terminal.getTerminal(false).isArny_printer())
                    printerOption.setText("Gertec");

                if (!Terminal.getTerminal(false).isGertec_printer() && Terminal.getTerminal(false).isArny_printer())
                    printerOption.setText("Arny");

                if (Terminal.getTerminal(false).isGertec_printer() && Terminal.getTerminal(false).isArny_printer())
                    printerOption.setText("Gertec|Arny");
            } else {
                impressora.setVisibility(View.INVISIBLE);
                printerOption.setVisibility(View.INVISIBLE);
                printerOption.setText("");
            }
        } else {
            impressora.setVisibility(View.INVISIBLE);
            printerOption.setVisibility(View.INVISIBLE);
            printerOption.setText("");
        }
    }

    @Override
    public void onDestroy() {
        reflesh.removeCallbacks(clock);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        reflesh.removeCallbacks(clock);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Removing the callback before posting prevents a second concurrent tick when a callback
        // is already queued from onCreateView.
        reflesh.removeCallbacks(clock);
        reflesh.postDelayed(clock, 1000);

        super.onResume();
    }
}
