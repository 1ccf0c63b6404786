/*
 * Builds the bet-type menu for a day picked as an offset from today, with one stacked image button
 * per bet path that the terminal and that day's schedule allow. Every bet button calls
 * checkBlocking. It refuses to move on while Home.transmitting is set and otherwise replaces the
 * home container with ShowSelectLimitBet or DownloadBalance. When no instant or lottery-group
 * button qualifies, the menu is skipped and checkBlocking runs straight away with the traditional
 * path. Terminals that are not multisale also get a repeat button that asks for a poule number and
 * opens DownloadBet.
 */
package com.ralbetro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Downloaders.DownloadBalance;
import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;

/**
 * Holds the constructor's values so that onCreateView and checkBlocking can use them later, when
 * the view is built and when a button is clicked.
 */
public class ShowSelectBetType extends Fragment implements FragmentScreen {
    /**
     * Passed through untouched to ShowSelectLimitBet or DownloadBalance; this class never reads
     * it.
     */
    String bet;
    /**
     * Target day for the schedule checks in onCreateView; it is set only by the two-argument
     * constructor.
     */
    Date date;
    /**
     * Day offset from today, forwarded with bet to the next screen.
     */
    int addTheDate;

    /**
     * Android's no-argument constructor: bet and date stay null and addTheDate stays 0.
     * TerminalScreen restores no fragment, so nothing calls it.
     */
    public ShowSelectBetType() {
    }

    @SuppressLint("ValidFragment")
    public ShowSelectBetType(int addTheDate, String bet) {
        // An offset of 0 keeps the date exactly as getDateIncrementDays returns it. Any positive
        // offset, such as 1 for tomorrow, also passes through getDateChangeTime(date, true).
        date = ClockService.getDateIncrementDays(addTheDate);
        this.bet = bet;
        this.addTheDate = addTheDate;
        if (addTheDate > 0) {
            date = ClockService.getDateChangeTime(date, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_bet_type, container, false);
        Utils.setAplicationTitle(getActivity(), "Tipo da Aposta");
        LinearLayout lnlTypeBets = (LinearLayout) rootView.findViewById(R.id.lnl_type_bet);

        // Setup layout for imageviews
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        // The 5 dp top margin spaces the stacked buttons, and this one LayoutParams object is
        // applied to each button below.
        lp.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0);

        // Cleared by every instant or lottery-group button that gets added, so it stays true only
        // when none of them qualified.
        boolean isTimeToBetContainersInstant;
        isTimeToBetContainersInstant = true;
        // The instant path uses group -1 with the true flag, and it also requires a terminal that
        // is not multisale.
        if (ScheduleOverride.existScheduleType(date, -1, true) && !Terminal.getTerminal(false).isMultisaleTerminal()) {
            ImageView imgButton = new ImageView(getContext());
            imgButton.setImageResource(R.drawable.btn_instant_bet);
            imgButton.setLayoutParams(lp);
            imgButton.setClickable(true);
            imgButton.setOnClickListener((view) -> checkBlocking(true,-1));
            imgButton.setVisibility(View.VISIBLE);
            lnlTypeBets.addView(imgButton);
            isTimeToBetContainersInstant = false;
        }
        // Each lottery group needs both a schedule for the date and a modality group; a schedule
        // alone shows no button.
        if (ScheduleOverride.existScheduleType(date, Utils.GRUPO_DE_LOTERIA_SENINHA, false)) {
            if (ModalityGroup.existModalityGroupForSchedule(Utils.GRUPO_DE_LOTERIA_SENINHA)) {
                ImageView imgButton = new ImageView(getContext());
                imgButton.setImageResource(R.drawable.btn_seninha_bet);
                imgButton.setLayoutParams(lp);
                imgButton.setClickable(true);
                imgButton.setOnClickListener((view) -> checkBlocking(false,Utils.GRUPO_DE_LOTERIA_SENINHA));
                imgButton.setVisibility(View.VISIBLE);
                lnlTypeBets.addView(imgButton);
                isTimeToBetContainersInstant = false;
            }
        }
        if (ScheduleOverride.existScheduleType(date, Utils.GRUPO_DE_LOTERIA_QUINABR, false)) {
            if (ModalityGroup.existModalityGroupForSchedule(Utils.GRUPO_DE_LOTERIA_QUINABR)) {
                ImageView imgButton = new ImageView(getContext());
                imgButton.setImageResource(R.drawable.btn_quinabr_bet);
                imgButton.setLayoutParams(lp);
                imgButton.setClickable(true);
                imgButton.setOnClickListener((view) -> checkBlocking(false,Utils.GRUPO_DE_LOTERIA_QUINABR));
                imgButton.setVisibility(View.VISIBLE);
                lnlTypeBets.addView(imgButton);
                isTimeToBetContainersInstant = false;
            }
        }
        if (ScheduleOverride.existScheduleType(date, Utils.GRUPO_DE_LOTERIA_LOTINHA, false)) {
            if (ModalityGroup.existModalityGroupForSchedule(Utils.GRUPO_DE_LOTERIA_LOTINHA)) {
                ImageView imgButton = new ImageView(getContext());
                imgButton.setImageResource(R.drawable.btn_lotinha_bet);
                imgButton.setLayoutParams(lp);
                imgButton.setClickable(true);
                imgButton.setOnClickListener((view) -> checkBlocking(false,Utils.GRUPO_DE_LOTERIA_LOTINHA));
                imgButton.setVisibility(View.VISIBLE);
                lnlTypeBets.addView(imgButton);
                isTimeToBetContainersInstant = false;
            }
        }
        if (ScheduleOverride.existScheduleType(date, Utils.GRUPO_DE_LOTERIA_LOTOMANIA, false)) {
            if (ModalityGroup.existModalityGroupForSchedule(Utils.GRUPO_DE_LOTERIA_LOTOMANIA)) {
                ImageView imgButton = new ImageView(getContext());
                imgButton.setImageResource(R.drawable.btn_lotomania_bet);
                imgButton.setLayoutParams(lp);
                imgButton.setClickable(true);
                imgButton.setOnClickListener((view) -> checkBlocking(false,Utils.GRUPO_DE_LOTERIA_LOTOMANIA));
                imgButton.setVisibility(View.VISIBLE);
                lnlTypeBets.addView(imgButton);
                isTimeToBetContainersInstant = false;
            }
        }
        // Example: if no group is scheduled and the terminal is multisale, the flag is still true.
        // checkBlocking(false, -1) then commits a DownloadBalance transaction during onCreateView,
        // so the menu passes straight through. If Home.transmitting is set, only a toast appears
        // and this screen stays.
        if (isTimeToBetContainersInstant) {
            // Go to fragment list of bets
            checkBlocking(false, -1);
        } else {
            ImageView imgButton = new ImageView(getContext());
            imgButton.setImageResource(R.drawable.btn_traditional_bet);
            imgButton.setLayoutParams(lp);
            imgButton.setClickable(true);
            imgButton.setOnClickListener((view) -> checkBlocking(false,-1));
            imgButton.setVisibility(View.VISIBLE);
            // Index 0 puts the traditional button above the instant and lottery buttons that were
            // added earlier.
            lnlTypeBets.addView(imgButton, 0);
        }

        // The repeat button is appended last, so it sits below all the other buttons.
        if (!Terminal.getTerminal(false).isMultisaleTerminal()) {
            ImageView imgButton = new ImageView(getContext());
            imgButton.setImageResource(R.drawable.btn_repeat_bet);
            imgButton.setLayoutParams(lp);
            imgButton.setClickable(true);
            imgButton.setOnClickListener((view) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Repitir Aposta");
                final LayoutInflater inflater1 = LayoutInflater.from(getContext());
                // Passing getView() with false only supplies layout parameters for the dialog's
                // content; the view is not attached to the fragment.
                final View dialogView = inflater1.inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
                final EditText input = (EditText) dialogView.findViewById(R.id.editTextPouleId);
                input.requestFocus();
                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Inputs of seven characters or fewer, such as "1234567", show a toast and
                        // return before any download starts; eight characters pass.
                        if (input.getText().toString().length() <= 7) {
                            Toast.makeText(getContext(), "Número de poule muito curto!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialog.dismiss();
                        Log.e("número da aposta", input.getText().toString());
                        // Checked when OK is pressed, so a transmission that started while the
                        // dialog was open still blocks the download.
                        if (Home.transmitting) {
                            Toast.makeText(getContext(), "O terminal está transmitindo por favor aguarde!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the typed poule number varies here; the other DownloadBet
                            // arguments are fixed. This goes through the fragment's own manager,
                            // while checkBlocking uses the activity's support manager.
                            getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBet(input.getText().toString(), 1, null, false, null)).commit();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                // Set on the created dialog's window before show(), so the keyboard opens together
                // with the dialog.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            });
            imgButton.setVisibility(View.VISIBLE);
            lnlTypeBets.addView(imgButton);
        }

        // Uses the default navigation menu id; no listener is attached to it here.
        showNavigationScreen(container,R.id.navigation);
        return rootView;
    }
    /**
     * Routes the chosen bet type. With transmission idle, the four lottery groups go to
     * ShowSelectLimitBet, but only on terminals with the per-bet limit flag. Every other case,
     * including instant (-1) and traditional (-1), goes to DownloadBalance with the last argument
     * false. Example: Quinabr on a limiting terminal opens ShowSelectLimitBet, while the instant
     * button opens DownloadBalance with isInstant true.
     */
    private void checkBlocking(boolean isInstant, int idLotteryGroup) {
        if (Home.transmitting) {
            Toast.makeText(getContext(), "O terminal está transmitindo por favor aguarde!", Toast.LENGTH_SHORT).show();
        } else {
            if(Terminal.getTerminal(false).isLimitCEFGameAndGuessPerBet() && (idLotteryGroup==Utils.GRUPO_DE_LOTERIA_QUINABR || idLotteryGroup==Utils.GRUPO_DE_LOTERIA_LOTINHA || idLotteryGroup==Utils.GRUPO_DE_LOTERIA_SENINHA || idLotteryGroup==Utils.GRUPO_DE_LOTERIA_LOTOMANIA)) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new ShowSelectLimitBet(addTheDate, bet, idLotteryGroup)).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(addTheDate, bet, isInstant, false, idLotteryGroup,false)).commit();
            }
        }
    }
}
