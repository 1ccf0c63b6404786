/*
 * Shows a waiting screen and, after a delay read from the delay_screen integer resource, decides
 * whether the gift guess from InputGiftGuess is complete for its modality. A complete guess moves
 * on to the fragment returned by father.selectBetGameGift. An incomplete guess sends the user back
 * to a new InputGiftGuess built with the same repeating flag, modality and father. The handler
 * posted in onCreateView is the only caller of check, and onDestroyView cancels it.
 */
package com.ralbetro.Gamble;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class CheckGiftGuess extends Fragment implements FragmentScreen {

    boolean repeating;
    String guess;
    ModalityOverride modalityOverride;

    FillBetGame father;

    private Handler handler;

    public CheckGiftGuess(boolean repeating, String guess, ModalityOverride modalityOverride, FillBetGame father) {
        this.repeating = repeating;
        this.guess = guess;
        this.modalityOverride = modalityOverride;
        this.father = father;
    }

    public void check() {
        // The switch has no default, so a modality type it does not list leaves this true and the
        // guess counts as complete.
        boolean complete = true;

        switch (this.modalityOverride.getModalityType()) {
            case "GroupingModality":
                // String.split drops trailing empty parts, so "01-05-" gives two groups; with a
                // minimum of 3 groupings that guess is incomplete.
                String[] gruposJogo = this.guess.split("-");
                if (gruposJogo.length < modalityOverride.getMinGuessGroupingsAmount()) complete = false;
                break;
            case "CombinedModality":
                if (this.guess.length() < modalityOverride.getMinGuess().length()) complete = false;
                break;
            case "NormalModality":
            case "ComposedModality":
            case "Modality3x":
            case "Modality4x":
                // These types need at least as many characters as getMaxGuess has.
                if (this.guess.length() < modalityOverride.getMaxGuess().length()) complete = false;
                break;
        }

        // The delayed call can arrive after the fragment is detached, and without an activity
        // there is no fragment manager to navigate with.
        if (getActivity() == null) return;

        if (complete) {
            // grouping guesses end with a trailing separator
            if(this.modalityOverride.getModalityType().equals("GroupingModality"))
                this.guess = this.guess.substring(0, this.guess.length() - 1);

            if (getActivity() != null) {
                // The top back-stack entry is popped before the next step is shown.
                getActivity().getSupportFragmentManager().popBackStack();
            }
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home, this.father.selectBetGameGift(this.modalityOverride, this.guess)).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new InputGiftGuess(this.repeating, this.modalityOverride, this.father)).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(), modalityOverride.getLabelName() + " Brinde");

        TextView label = (TextView) view.findViewById(R.id.labelDownloader);
        label.setText("Gerando Aposta");

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

            return view;
        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending check so it cannot navigate after this view is gone.
        handler.removeCallbacksAndMessages(null);
    }


}
