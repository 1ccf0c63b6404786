/*
 * Asks whether a lottery-group bet should be limited or unlimited before it moves on to
 * DownloadBalance. Each of the two layout buttons opens a confirmation dialog explaining the
 * choice, and only OK continues, by replacing the home container. The day offset, bet string and
 * group id received from the constructor are forwarded unchanged, together with the chosen flag.
 */
package com.ralbetro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralbetro.Downloaders.DownloadBalance;
import com.ralbetro.Interface.FragmentScreen;

public class ShowSelectLimitBet extends Fragment implements FragmentScreen {
    /**
     * Values taken from ShowSelectBetType, read only when OK is pressed in buttomAction.
     */
    int addTheDate, idLotteryGroup;
    String betString;

    /**
     * Android's no-argument constructor; all three fields stay 0 or null. TerminalScreen restores
     * no fragment, so nothing calls it.
     */
    public ShowSelectLimitBet() {
    }

    @SuppressLint("ValidFragment")
    public ShowSelectLimitBet(int addTheDate, String betString, int idLotteryGroup) {
        this.addTheDate = addTheDate;
        this.betString = betString;
        this.idLotteryGroup = idLotteryGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_limit_bet, container, false);

        // The two buttons differ only in the flag they pass, true for limited and false for
        // unlimited.
        ImageView bt1 = (ImageView) rootView.findViewById(R.id.btn_limit_bet);
        bt1.setClickable(true);
        bt1.setOnClickListener((view) -> {
            buttomAction(true);
        });

        ImageView bt2 = (ImageView) rootView.findViewById(R.id.btn_not_limit_bet);
        bt2.setClickable(true);
        bt2.setOnClickListener((view) -> {
            buttomAction(false);
        });

        return rootView;
    }

    /**
     * Shows a title and a message that both depend on limitado, and nothing changes until OK is
     * pressed.
     */
    private void buttomAction(boolean limitado) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Aposta " + (limitado ? "Com" : "Sem") + " limitação")
                .setMessage(limitado ?
                        "Será permitido apenas um jogo com apenas um palpite!\n\n" +
                                "Ao repetir esta aposta poderar ser editado o palpite e/ou o valor!"
                        :
                        "Será permitido jogar a quantidade padrão do sistema!\n\n" +
                                "Ao repetir esta aposta não será permitido editado os palpites e/ou o valor!" +
                                "\n\n" +
                                "A menos que a aposta contenha apenas um jogo e um palpite!"
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isInstant is always false on this path, and limitado becomes
                        // DownloadBalance's last argument.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(addTheDate, betString, false, false, idLotteryGroup,limitado)).commit();
                    }
                })

                .setNegativeButton("VOLTAR", null)
                .show();

    }
}
