/*
 * Builds the menu of conversions offered for a bet's modality and passes the chosen one back to
 * the FillBetGame that opened it. onCreateView fills a list of ItemSimple entries. Each entry is
 * added only when the modality's father id matches and existModalityOverrides confirms that the
 * target exists for the ranged flag. MenuItemSimpleAdapter calls Menu_Actions with the tapped
 * entry's code, which turns it into a target modality id and an option, then swaps in the screen
 * father builds. onStop and onResume share Utils.flagStopMenu so the user is sent Home after a
 * daily terminal block.
 */
package com.ralbetro.Menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuSelectionValidFor extends Fragment implements MenuSimple, FragmentScreen {

    /**
     * Builds every replacement fragment this menu commits: the next game from
     * startNewGameValidFor, or the fallback from showValidOrMoreGames(true).
     */
    FillBetGame father;
    /**
     * Entries shown in the ListView, rebuilt on each onCreateView; the number in each ItemSimple
     * is the code passed to Menu_Actions, not its position, so several entries can share a code.
     */
    List<ItemSimple> list;
    /**
     * Modality of the bet being converted; its father id decides which conversions are listed and
     * how a shared code is resolved.
     */
    ModalityOverride modalityOverride;
    /**
     * ranged limits every offer to overrides that exist for that mode and hides the whole
     * non-ranged block; isNotSelectPlacing set to true drops the placing entry.
     */
    boolean isNotSelectPlacing, ranged;

    public MenuSelectionValidFor(ModalityOverride modalityOverride, boolean ranged, boolean isNotSelectPlacing, FillBetGame father) {
        this.modalityOverride = modalityOverride;
        this.isNotSelectPlacing = isNotSelectPlacing;
        this.ranged = ranged;
        this.father = father;
    }

    /**
     * Adds entries in the order of the checks below, so the menu shows them in that order; if no
     * check passes, the user is sent straight to father's fallback screen.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        ListView listView = view.findViewById(R.id.options);
        // Clears the shared stop flag before the first onResume, so a flag left by an earlier
        // screen's onStop does not send this new menu to Home.
        Utils.flagStopMenu = false;

        list = new ArrayList<>();

        //ADICIONANDO OS ITENS DEPENDENTE SE FOI PASSADO ANTES A COLOCACAO
        if (!isNotSelectPlacing)
            list.add(new ItemSimple("Selecionar Colocação", 0));

        //COMBINADA
        if (modalityOverride.getIdCombinedModality() != -1 && ModalityOverride.existModalityOverrides(modalityOverride.getIdCombinedModality(), ranged)) {
            // Menu_Actions maps code 1 to getIdCombinedModality, except with a Mil e Cen father,
            // where it uses MIL_E_CEN_COMB instead.
            list.add(new ItemSimple("Gerar Combinada", 1));
        }

        //Ter Raia
        if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN_COMB, ranged)) {
            // Uses the same code 1 as the combined entry; with a Mil e Cen father, Menu_Actions
            // resolves both entries to MIL_E_CEN_COMB.
            list.add(new ItemSimple("Gerar Mil e Cen Comb", 1));
        }


        //LAMBADA DE CAMPO PARA LAMBADA DE RAIA
        if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP, ranged)) {
            // The label uses the override's own name for the current ranged mode; code 2 is
            // resolved in Menu_Actions by testing the father id, here Lambada CR to Lambada RP.
            list.add(new ItemSimple("Gerar " + ModalityOverride.getModalityOverridesName(Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP, ranged), 2));
        }
        //LAMBADA DE RAIA PARA LAMBADA DE CAMPO
        if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR, ranged)) {
            list.add(new ItemSimple("Gerar " + ModalityOverride.getModalityOverridesName(Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR, ranged), 2));
        }

        //QUINABR PARA QUININHA
        if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUINABR && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_QUININHA, ranged)) {
            list.add(new ItemSimple("Gerar " + ModalityOverride.getModalityOverridesName(Utils.MODALIDADE_ID_ORIGINAL_QUININHA, ranged), 2));
        }


        //Passe VAI-VEM

        if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM, ranged)) {
            // Code 2 with a Passe Vai father matches the second test of Menu_Actions' code-2 chain
            // and yields Passe Vai-Vem.
            list.add(new ItemSimple("Gerar Passe Vai-Vem", 2));
        }

        if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI, ranged)) {
            list.add(new ItemSimple("Gerar Passe Vai", 2));
        }
        //CONVERTER PARA DUQUE DE GRUPO SE FOR PASSE VAI-VEM OU VAI
        if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO, ranged)) {
            // Uses code 14 rather than 6: both map to Duque de Grupo, but 14 forwards option 2 to
            // startNewGameValidFor while 6 forwards option 6.
            list.add(new ItemSimple("Gerar Duque de Grupo", 14));
        }

        // Everything in this block is offered only when ranged is false, and each check inside it
        // passes that false to existModalityOverrides.
        if (!ranged) {

            //CONVERTER MIL-E-CEN PARA MILHAR
            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_MILHAR, ranged)) {
                // Code 2 with a Mil e Cen father reaches the Milhar branch of the code-2 chain,
                // because the Passe tests before it cannot match this father.
                list.add(new ItemSimple("Gerar Milhar", 2));
            }

            //Ter Raia
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN_COMB)
                    && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_MILHAR_COMB, ranged)) {
                // Menu_Actions turns code 9 into MILHAR_COMB with option 2.
                list.add(new ItemSimple("Gerar Milhar Combinada", 9));
            }

            //CONVETER MILHAR PARA MIL-E-CEN
            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN, ranged)) {
                list.add(new ItemSimple("Gerar Milhar e Centena", 2));
            }


            //Ter Raia
            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN_COMB, ranged)) {
                // Code 10 becomes MIL_E_CEN_COMB with option 2, unlike the code-1 entry above,
                // which forwards option 1.
                list.add(new ItemSimple("Gerar Mil e Cen Comb", 10));
            }

            //CONVERTER PARA CENTENA
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_CENTENA, ranged)) {
                // Codes 3 to 7 each map to one fixed target and are forwarded unchanged as the
                // option.
                list.add(new ItemSimple("Gerar Centena", 3));
            }

            //Ter Raia
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR_COMB || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN_COMB)
                    && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_CENTENA_COMB, ranged)) {
                // Menu_Actions turns code 11 into CENTENA_COMB with option 2.
                list.add(new ItemSimple("Gerar Centena Combinada", 11));
            }

            //CONVERTER PARA DEZENA
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_CENTENA) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DEZENA, ranged)) {
                list.add(new ItemSimple("Gerar Dezena", 4));
            }

            //CONVERTER PARA GRUPO
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_CENTENA || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DEZENA) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_GRUPO, ranged)) {
                list.add(new ItemSimple("Gerar Grupo", 5));
            }

            //CONVERTER MILHAR OU MIL-E-CEN PARA DUQUE DE GRUPO OU DEZENA
            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN) {
                if (ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO, ranged)) {
                    list.add(new ItemSimple("Gerar Duque de Grupo", 6));
                }
                if (ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA, ranged)) {
                    list.add(new ItemSimple("Gerar Duque de Dezena", 7));
                }

            }

            //CONVETER DUQUE PARA OS GRUPOS/DEZENAS QUE FORAM FORMADOS (TOMAR CUIDADO, SO PERMITE UM DE CADA VEZ)
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_GRUPO, ranged)) {
                // Grupos and Dezenas share code 8; Menu_Actions picks Grupo or Dezena depending on
                // whether the father is a Grupo or a Dezena Duque or Terno.
                list.add(new ItemSimple("Gerar Grupos", 8));
            }

            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_DEZENA) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DEZENA, ranged)) {
                list.add(new ItemSimple("Gerar Dezenas", 8));
            }

            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO, ranged)) {
                // Terno de Grupo can also show "Gerar Passe Combinado", which uses its own code
                // (15), so a code-2 tap here resolves to Duque de Grupo in Menu_Actions.
                list.add(new ItemSimple("Gerar Duque de Grupo", 2));
            }

            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_DEZENA && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA, ranged)) {
                // Terno de Dezena resolves code 2 through its own branch of the chain, to
                // DUQUE_DEZENA.
                list.add(new ItemSimple("Gerar Duque de Dezena", 2));
            }


            //Passe Combinado
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_COMBINADO, ranged)) {
                // Code 15 maps directly to PASSE_COMBINADO with option 2, so it never passes
                // through the code-2 chain.
                list.add(new ItemSimple("Gerar Passe Combinado", 15));
            }
            //PASSE -VAI-VEM
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM, ranged)) {
                // Codes 12 and 13 are forwarded as options 9 and 10; after that remapping, those
                // are values for startNewGameValidFor, not menu codes.
                list.add(new ItemSimple("Gerar Passe Vai-Vem", 12));
            }
            //PASSE -VAI
            if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI, ranged)) {
                list.add(new ItemSimple("Gerar Passe Vai", 13));
            }

        }
        // Logs at error level, under tag teste, whether any option was added.
        Log.e("teste", list.isEmpty() + "");
        // The replacement is committed, but the method keeps running, so the adapter and
        // navigation are still set on the view it returns.
        if (list.isEmpty()) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(true)).commit();
        }

        // The adapter receives this fragment as a MenuSimple and routes each tap to Menu_Actions
        // with the entry's code.
        listView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));

        // Attaches the cancel listener to the bottom navigation that showNavigationScreen returns
        // for the simple-cancel menu.
        showNavigationScreen(container, R.id.navigation_simple_cancel).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return view;
    }

    /**
     * Turns a menu code into a target modality id and the option forwarded to father;
     * idModalityOverrides stays -1 for code 0 (select placing) and for any code not handled.
     * Example: code 11 sets CENTENA_COMB and option 2, so the fragment from
     * startNewGameValidFor(2, CENTENA_COMB) is shown.
     */
    @Override
    public void Menu_Actions(int option) {
        int idModalityOverrides = -1;

        if (option == 1) {
            // With a Mil e Cen father, both code-1 entries resolve to MIL_E_CEN_COMB; otherwise
            // the modality's combined id is used.
            idModalityOverrides = modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN ? Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN_COMB : modalityOverride.getIdCombinedModality();
        } else if (option == 2) {

            // Because code 2 is shared, the first branch whose father id matches and whose target
            // exists wins. Example: a Terno de Grupo father fails the Passe, Mil e Cen and Milhar
            // tests and stops at Duque de Grupo, before the Passe Combinado branch is reached.
            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI;
            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM;
            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_MILHAR, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_MILHAR;
            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_MILHAR && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN;
            //DUQUE
            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO;
            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_DEZENA && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA;

                //PASSE
            else if ((modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO) && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_PASSE_COMBINADO, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_PASSE_COMBINADO;

            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR;
            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_CR && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_LAMBADA_RP;
            else if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUINABR && ModalityOverride.existModalityOverrides(Utils.MODALIDADE_ID_ORIGINAL_QUININHA, ranged))
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_QUININHA;


        } else if (option == 3)
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_CENTENA;
        else if (option == 4)
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_DEZENA;
        else if (option == 5)
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_GRUPO;
        else if (option == 6)
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO;
        else if (option == 7)
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA;
        else if (option == 8) {
            // Both checks run, but a father cannot be both a Grupo type and a Dezena type, so at
            // most one assigns; any other father leaves -1.
            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_GRUPO)
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_GRUPO;
            if (modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_DUQUE_DEZENA || modalityOverride.getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_TERNO_DEZENA)
                idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_DEZENA;
        } else if (option == 9) {
            // Codes 9 to 11, 14 and 15 carry a fixed target and are forwarded as option 2, the
            // same option the code-2 entries use.
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_MILHAR_COMB;
            option = 2;
        } else if (option == 10) {
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_MIL_E_CEN_COMB;
            option = 2;
        } else if (option == 11) {
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_CENTENA_COMB;
            option = 2;
        } else if (option == 12) {
            // Codes 12 and 13 are forwarded as options 9 and 10 respectively.
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI_VEM;
            option = 9;
        } else if (option == 13) {
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_PASSE_VAI;
            option = 10;
        } else if (option == 14) {
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_DUQUE_GRUPO;
            option = 2;
        } else if (option == 15) {
            idModalityOverrides = Utils.MODALIDADE_ID_ORIGINAL_PASSE_COMBINADO;
            option = 2;
        }

        // Replaces the home container with the fragment father builds for this option and modality
        // id.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.startNewGameValidFor(option, idModalityOverrides)).commit();

    }

    /**
     * If onStop flagged a daily terminal block, clears the flag and goes back to Home instead of
     * showing this menu.
     */
    @Override
    public void onResume() {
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
        // Sets the shared flag when the terminal reports a daily block; the next onResume of a
        // menu that checks the flag acts on it.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Handles only the cancel item: it returns to father's showValidOrMoreGames(true) screen and
     * returns true to mark the event handled; any other id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_cancel:
                    Log.e("Cancel", "");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(true)).commit();
                    return true;
            }
            return false;
        }
    };
}
