package com.ralbetro.Interface;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemGuess;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.ScheduleOverride;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Interface que precisa ser implementada para ser uma classe que preenche um jogo
 */
public interface FillBetGame {


    /**
     * Método que inicia um novo jogo
     */
    void startNewGame();


    /**
     * Método que inicia um novo jogo com validade específica
     * @param daysForValidade
     * @param getTypeValidate
     * @return Fragment
     */
    Fragment startNewGameValidFor(int daysForValidade, int getTypeValidate);


    /**
     * Método que verifica a quantidade de jogos permitidos
     * @return int
     */
    int checkAllowsMoreGames();


    /**
     * Método que mostra a seleção entre validade ou mais jogos
     * @param return_fragment_to_reselling
     * @return Fragment
     */
    Fragment showValidOrMoreGames(boolean return_fragment_to_reselling);


    /**
     * Método que mostra o menu de seleção de validade do jogo
     * <p>
     *     Esse menu é utilizado para selecionar a validade do jogo
     * @param return_fragment_to_reselling
     * @return Fragment
     */
    Fragment showMenuSelectionValidFor(boolean return_fragment_to_reselling);


    /**
     * Método que mostra o menu de seleção de grupo de modalidades
     * <p>
     *     Esse menu é utilizado para selecionar o grupo de modalidades
     * @param return_fragment_to_reselling
     * @return Fragment
     */
    Fragment showMenuSelectionModalityGroup(boolean return_fragment_to_reselling);


    /**
     * Método que mostra o menu de seleção de horários
     * <p>
     *     Esse menu é utilizado para selecionar os horários
     *     que serão utilizados na aposta
     * @param return_fragment_to_reselling
     * @return Fragment
     */
    Fragment showMenuSelectionSchedules(boolean return_fragment_to_reselling);


    /**
     * Método que mostra o menu de seleção de modalidades sobrepostas
     * <p>
     *     Esse menu é utilizado para selecionar as modalidades sobrepostas
     *     Ou seja, as modalidades que serão utilizadas na aposta
     * @param return_fragment_to_reselling
     * @param idLotteryGroup
     * @return Fragment
     */
    Fragment showMenuSelectionModalityOverride(boolean return_fragment_to_reselling, int idLotteryGroup);


    /**
     * Método que mostra o menu de seleção de placings
     * <p>
     *     Esse menu é utilizado para selecionar os placings
     *     Ou seja, as colocações que serão utilizadas na aposta
     * @param return_fragment_to_reselling
     * @return Fragment
     */
    Fragment showMenuSelectionPlacing(boolean return_fragment_to_reselling);


    /**
     * Método que mostra o menu de seleção de quantidade de palpites
     * <p>
     *     Esse menu é utilizado para selecionar a quantidade de palpites
     * @param return_fragment_to_reselling
     * @return Fragment
     */
    Fragment showMenuSelectionGuessAmount(boolean return_fragment_to_reselling);


    /**
     * Método que mostra um fragment para o usuario inserir o valor na aposta
     * @param dealer - se é uma aposta feita no modo dealer
     * @param minval - valor minimo ao se fazer uma aposta
     * @param maxval - valor máximo para se fazer uma aposta
     * @return Retorna um fragment de inserir o valor da aposta
     */
    Fragment showInputValue(boolean dealer, double minval, double maxval);


    /**
     * Método que mostra um fragment para o usuario inserir os palpites na aposta
     * @return Retorna um fragment de inserir os palpites na aposta
     */
    Fragment showInputGuesses(boolean enableGadegets);


    /**
     * Método que seta os grupos de modalidades selecionado
     * @param modality
     */
    void selectModalityGroup(ModalityGroup modality);


    /**
     * Método que seta a modalidade sobrepostas escolhida
     * @param modality
     * @param printerAvailable
     * @param flag_savefile
     * @param return_fragment_to_reselling
     */
    void selectModality(ModalityOverride modality,
                        boolean printerAvailable,
                        boolean flag_savefile,
                        boolean return_fragment_to_reselling);


    /**
     * Método que seta a modalidade sobrepostas para ser utilizada como
     * presente na aposta
     * @param modality
     * @return Fragment
     */
    Fragment selectModalityGift(ModalityOverride modality);


    /**
     * Método que seta o placings selecionados
     * @param placing1
     * @param placing2
     * @param placing3
     * @param placing4
     */
    void selectPlacing(int placing1, int placing2, int placing3, int placing4);


    /**
     * Método para verificar o palpite
     * @param typeOfGuess
     * @param modalityGroup
     * @param natal
     * @return boolean
     */
    boolean selectGuesses(List<ItemGuess> typeOfGuess, int modalityGroup, boolean natal);


    /**
     * Metodo que retorna se a Loteria está com lançamentos de loteria suspenso
     * para que o palpites não sejam lançados
     * @param idLottery
     * @return boolean
     */
    boolean checkGuessExceptionLottery(int idLottery);


    /**
     * Método que seta a quantidade de palpites selecionados
     * @param guessAmount
     */
    void selectGuessAmount(int guessAmount);


    /**
     * Método para validar o valor da aposta
     * @param value
     * @param maxval
     * @return boolean
     */
    boolean selectValue(double value, double maxval);


    /**
     * Receives the sale date, the chosen schedules and the saleFutures flag, and returns a
     * Fragment. The parameters match SelectedSchedulesRepit.getSchedulesSelectedsR.
     */
    Fragment setSchedulesSelecteds(Date date,
                                   ArrayList<ScheduleOverride> list, boolean saleFutures);

    /**
     * Método que cria um presente na aposta
     * @param MO
     * @return String
     */
    String createGiftGame(ModalityOverride MO);

    /**
     * Takes a gift modality and its guess as text, and returns a Fragment. createGiftGame above
     * also takes a ModalityOverride but yields a String.
     */
    Fragment selectBetGameGift(ModalityOverride modality, String txtGuess);

    /**
     * Returns the Fragment used to type the gift guess. It takes no arguments, so any state it
     * needs must already be held by the implementation.
     */
    Fragment showInputGiftGuess();

    /**
     * Returns the time limit as a long. The name gives its unit as seconds.
     */
    long getTimeLimiteInSeconds();

    /**
     * Boolean flag of the current bet. It is read on its own, separately from isInstantBet.
     */
    boolean isLimitBet();

    /**
     * Boolean flag of the current bet. It is independent of isLimitBet.
     */
    boolean isInstantBet();

    /**
     * Reads attempts as a boolean. setAttempts below is the matching call that records a new
     * attempt.
     */
    boolean getAttempts();


    /**
     * Método que informa se a aposta já possui um presente
     * @return boolean
     */
    boolean alreadyHaveAGift();


    /**
     * Método que registra uma nova tentativa
     */
    void setAttempts();


    /**
     * Returns a Fragment that prints the bet. isReplaceAllowed is the only input and comes from
     * the caller.
     */
    Fragment printerBet(boolean isReplaceAllowed);


    /**
     * Variant with no arguments that returns a Fragment for showing the bet print.
     */
    Fragment showPrinterBet();


    /**
     * Reports whether the game's modality is ranged. Callers get a plain boolean.
     */
    boolean isGameModalityRanged();
    
    
}
