/*
 * Shows a bet receipt on screen and, for a registered bet or a reprint, prints the same receipt
 * line by line through Printer. The constructor picks one of three modes: reprint, registered, or
 * pending, where neither flag is set. In pending mode, onResume starts a one-second Handler loop
 * through showTimeLimit that reads the remaining seconds from father. When that count runs out,
 * the loop discards the bet and hands it to sendBet. The static blockClock flag is written by that
 * loop and by onResume, and the navigation listener ignores every item while it is true.
 * Navigation leads either to sendBet, which swaps in a sending or downloading fragment, or to
 * backScreen, which confirms a return to Home.
 */
package com.ralbetro.Printers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.WriterException;
import com.ralbetro.Adapters.Itens.ItemBetGame;
import com.ralbetro.Adapters.Itens.ItemDraw;
import com.ralbetro.Adapters.Itens.ItemPrizeRelease;
import com.ralbetro.Adapters.PrinterListViewAdapter;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.BetGame;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderBet;
import com.ralbetro.Senders.SenderIncreaseBetsCount;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A receipt fragment that plays two roles: a FragmentScreen whose bottom navigation drives the
 * flow, and a PrintingFragment whose printInThermalPrinter and sharedBlock are called from
 * outside.
 */
public class PrintBet extends Fragment implements FragmentScreen, PrintingFragment {

    /**
     * Static, so every instance reads and writes the same flag. While it is true,
     * onNavigationItemSelected returns false for every item. showTimeLimit sets it true on a tick
     * where the limit did not change and false on a tick where it did. onResume sets it false for
     * registered or reprinted bets.
     */
    static boolean blockClock = true;
    Bet bet;
    /**
     * True when showing a second copy; onCreateView then shows the print time and reprint label,
     * and each view creation adds one use of Utils.LIMIT_REPRINT.
     */
    boolean reprint;
    /**
     * True for a bet already accepted; together with reprint it decides whether printing is
     * allowed and which navigation menu is shown.
     */
    boolean registered;
    /**
     * Draw rows, one ItemDraw per schedule of the bet, rebuilt on each onCreateView.
     */
    List<Item> list;
    /**
     * Game rows shown in the bet games list, rebuilt on each onCreateView alongside list.
     */
    List<Item> listBetGames;
    /**
     * Assigned in onCreateView from showNavigationScreen; showTimeLimit sets it clickable, so the
     * clock must not tick before the view is created.
     */
    BottomNavigationView navigation;

    /**
     * Only assigned in pending mode, where it shows the HH:MM:SS countdown; in the other modes it
     * stays null.
     */
    TextView textTimeLimite;

    /**
     * Seconds below which the countdown text turns red. It is compared against difference, so 19
     * remaining seconds is red and 20 is not.
     */
    final int TIME_LIMIT_MORE_GAMES = 20;

    /**
     * Carries the clock Runnable; the no-argument Handler is bound to the looper of the thread
     * that builds the fragment.
     */
    Handler reflesh = new Handler();

    /**
     * Source of the remaining time and of the attempts flag, and passed on to every fragment that
     * sendBet opens.
     */
    FillBetGame father;
    /**
     * Remaining seconds as last shown; showTimeLimit only redraws when father reports a different
     * number.
     */
    long difference;

    /**
     * Set by the constructor, so it always points at the most recently constructed instance.
     * PrinterService.showPrintOptions receives the calling fragment itself, not this reference.
     */
    public static PrintingFragment THIS;
    AlertDialog dialog;

    /**
     * Leaves every field at its default. onCreateView dereferences bet, list and listBetGames, so
     * only the four-argument constructor prepares an instance that can be shown.
     */
    public PrintBet()
    {

    }


    /**
     * Stores the mode flags and creates both row lists. Those lists are filled later by
     * onCreateView, not here.
     */
    public PrintBet(Bet bet, boolean reprint, boolean registered, FillBetGame father) {
        this.bet = bet;
        this.reprint = reprint;
        this.registered = registered;
        this.father = father;

        list = new ArrayList<Item>();
        listBetGames = new ArrayList<Item>();
        THIS = this;

    }

    /**
     * One tick of the countdown. If father reports a new value, it updates the text, enables
     * navigation and clears blockClock. Otherwise it sets blockClock. Either way it schedules the
     * next tick a second later, so the loop runs until onPause or onDestroy removes it.
     */
    public void showTimeLimit()
    {

        // Ticks can arrive before father's count changes; such a tick sets blockClock and leaves
        // the screen alone.
        if (difference != father.getTimeLimiteInSeconds()) {

            difference = father.getTimeLimiteInSeconds();
            // Navigation starts unclickable for pending bets in onCreateView; the first changed
            // value unlocks it.
            navigation.setClickable(true);

            // Zero or a negative count means the limit passed: the bet is stamped as discarded and
            // still sent on through sendBet, which replaces this fragment.
            if (difference <= 0) {
                Toast.makeText(getContext(), "Aposta cancelada, horario limite atingido.", Toast.LENGTH_SHORT).show();
                bet.setDiscartedAt();
                sendBet();
            }

            // Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1 hour, (3725 -
            // 3600) / 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, shown as 01:02:05.
            long hours = difference / 3600;
            long minutes = (difference - (hours * 3600)) / 60;
            long seconds = difference - (hours * 3600) - (minutes * 60);

            // No branch here sets the color back, so once red the text stays red for the life of
            // this view.
            if (difference < TIME_LIMIT_MORE_GAMES) {
                textTimeLimite.setTextColor(Color.RED);
            }

            textTimeLimite.setText(String.format("%02d:%02d:%02d",
                    hours,
                    minutes,
                    seconds));

            blockClock = false;

        }
        else
        {
            blockClock = true;
        }

        // Reposted on both branches, so the loop keeps polling father even when nothing changed.
        reflesh.postDelayed(clock, 1000);


    }

    /**
     * Self-rescheduling tick: each run calls showTimeLimit, which posts this Runnable again.
     */
    Runnable clock = new Runnable() {
        @Override
        public void run() {
            showTimeLimit();
        }
    };


    /**
     * Moves the bet to the next step by replacing the home container without adding to the back
     * stack. A multisale terminal goes to SenderIncreaseBetsCount. Otherwise the father's attempts
     * flag picks DownloadBet for the poule, or SenderBet. Both the time-out path in showTimeLimit
     * and the next navigation item end up here.
     */
    public void sendBet()
    {
        if (Terminal.getTerminal(false).isMultisaleTerminal())
        {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderIncreaseBetsCount(bet, father)).commit();
        }
        else
        {
            if (father.getAttempts())
            {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBet(bet.getPouleId(), 5, bet, false, father)).commit();
            }
            else
            {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderBet(bet, father)).commit();
            }
        }
    }

    /**
     * Builds the receipt view. The header is either the logo or the header message. Then come the
     * poule, issuer and generation time, mode-specific labels, draw date, draw and game lists, and
     * the total. Registered or reprinted bets also get instant results, the QR code,
     * authentication, prize expiry, the footer and the print menu, and the print options open at
     * once.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Bitmap logo = null;

        View view = inflater.inflate(R.layout.fragment_printer_bet, container, false);

        Log.e("on", "CreateView");

        // Hides any soft keyboard left open by the previous screen.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // The view must be focusable and focused for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The hardware back key is consumed on key-down and routed to backScreen's confirmation
        // dialog instead of the default back navigation.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keCode, KeyEvent ev) {
                if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keCode == KeyEvent.KEYCODE_BACK) {
                        backScreen();
                        return true;
                    }
                }
                return false;
            }
        });

        // The logo wins over the header message; the message is shown only when no logo bitmap was
        // produced.
        if (Terminal.getCurrentTerminal().hasLogo())
            logo = Utils.transformAndGetLogo(getContext(), true);

        if (logo != null) {
            ImageView imageIgotu = view.findViewById(R.id.imageView_logo);
            imageIgotu.setImageBitmap(logo);

            imageIgotu.setVisibility(View.VISIBLE);
        }
        else if (Terminal.getCurrentTerminal().getHeaderMessage().length() > 0)
        {
                TextView messageTopTextView = view.findViewById(R.id.textView_top_message);
                messageTopTextView.setText(Terminal.getCurrentTerminal().getHeaderMessage());

                messageTopTextView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.textView1).setVisibility(View.VISIBLE);
        }

        // Test terminals show a test label instead of the validation message.
        TextView messageValidationTextView = view.findViewById(R.id.textView_validation_message);

        if (Terminal.getCurrentTerminal().isTest()) {
            view.findViewById(R.id.textView_label_terminal_test1).setVisibility(View.VISIBLE);
            messageValidationTextView.setVisibility(View.GONE);
        }
        else {
            messageValidationTextView.setText(R.string.show_validation);
        }

        TextView pouleNumberTextView = view.findViewById(R.id.textView_ber_poule_number);
        pouleNumberTextView.setText(bet.getPouleId());

        if (Terminal.getCurrentTerminal().isVisibilityResellerNameInBet()) {
            TextView resellerNameTextView = view.findViewById(R.id.textView_reseller_name);
            resellerNameTextView.setText("Revendedor: " + Terminal.getCurrentTerminal().getResellerName());

            resellerNameTextView.setVisibility(View.VISIBLE);
        }

        TextView labelTextView = view.findViewById(R.id.textView_issuer);
        labelTextView.setText(Terminal.getCurrentTerminal().getIssuer());

        labelTextView = view.findViewById(R.id.textView_generation_time);
        labelTextView.setText("Gerada: " + ClockService.getFormattedDateAndTime(bet.getBuildStart()));

        // Reprint hides the countdown and adds the print time and reprint label. Registered only
        // hides the countdown. Pending keeps the countdown view so showTimeLimit can write into
        // it.
        if (reprint) {

            View timeLimitLabelTextView = view.findViewById(R.id.textView_time_limit_label);
            timeLimitLabelTextView.setVisibility(View.GONE);

            View textTextView = view.findViewById(R.id.textView_text);
            textTextView.setVisibility(View.GONE);

            labelTextView = view.findViewById(R.id.textView_printer_time);
            labelTextView.setText("Impresso: " + ClockService.getFormattedClock());
            labelTextView.setVisibility(View.VISIBLE);

            labelTextView = view.findViewById(R.id.textView17);
            labelTextView.setVisibility(View.VISIBLE);

            TextView labelReprint = view.findViewById(R.id.textView_label_reprint);
            labelReprint.setVisibility(View.VISIBLE);

            // On a test terminal the reprint label is replaced with a test wording.
            if (Terminal.getCurrentTerminal().isTest()) {
                labelReprint.setText("TESTE SEGUNDA VIA");
            }

        } else if (registered) {

            View timeLimitLabelTextView = view.findViewById(R.id.textView_time_limit_label);
            timeLimitLabelTextView.setVisibility(View.GONE);

            View textTextView = view.findViewById(R.id.textView_text);
            textTextView.setVisibility(View.GONE);

        } else {

            textTimeLimite = view.findViewById(R.id.textView_text);

        }

        TextView drawDateTextView = view.findViewById(R.id.textView_draw_date);
        TextView drawDateWeekDayTextView = view.findViewById(R.id.textView_draw_date_week_day);


        // Instant bets have no draw date, so the date, weekday and their separator are hidden.
        if (bet.isInstant())
        {
            drawDateTextView.setVisibility(View.GONE);
            drawDateWeekDayTextView.setVisibility(View.GONE);
            view.findViewById(R.id.textView4).setVisibility(View.GONE);
        }
        else {
            drawDateTextView.setText((Terminal.getCurrentTerminal().isTest() ? "Teste": "Valido") + " para: " + ClockService.getFormattedDate(bet.getDrawDate()));
            drawDateWeekDayTextView.setText("(" + ClockService.getStringDayOfWeek(bet.getDrawDate()) + ")");

        }


        // The lists are fields and onCreateView can run again for the same fragment, so they are
        // cleared first to avoid duplicate rows.
        list.clear();
        listBetGames.clear();
        // Every draw row carries the same contest number from the bet; only the schedule label
        // differs.
        for (ScheduleOverride schedule : bet.getSchedules()) {
            list.add(new ItemDraw(schedule.getLabelName(), bet.getContestNumber(), true));
        }

        ListView listView = view.findViewById(R.id.listview_draw_labels);
        BaseAdapter adapterPrinter = new PrinterListViewAdapter(container.getContext(), list);

        listView.setAdapter(adapterPrinter);


        // Because && binds tighter than ||, Seninha, Lotinha and Lotomania qualify for any
        // modality, while QuinaBR qualifies only when the modality's father is not the original
        // QuinaBR. All four also need non-empty modality values. Qualifying games show their own
        // value plus a possible-prize label. Other games show the value times the schedule count,
        // e.g. 1.50 over 3 schedules gives 4.50.
        for (BetGame game : bet.getGames()) {
                if (!bet.getModalityValues().isEmpty() &&
                        (bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_SENINHA ||
                                bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTINHA ||
                                bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTOMANIA ||
                                bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_QUINABR && game.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_QUINABR)
                        ) {
                    // The possible prize is the per-guess value times the modality value found for
                    // the game's grouping amount, e.g. 2.00 per guess with a value of 500 for that
                    // amount gives 1000.00. The seventh argument compares the list size before the
                    // add with the game count minus one, so it is true for every game but the
                    // last.
                    listBetGames.add(new ItemBetGame(game.getModalityLabel(), game.getPlacingLabel(),
                            game.getStringGuesses(),
                            game.getAmountGuesses(),
                            game.getValuePerGuess(),
                            game.getValueBetGame(),
                            (this.listBetGames.size() < bet.getGames().size() - 1),
                            Utils.labelConcatMoneyValue("com " + game.getGuessGrupingAmount() + " palpites", game.getValuePerGuess() * bet.getModalityValues().get(game.getGuessGrupingAmount()), 0)));
                } else {
                    listBetGames.add(new ItemBetGame(game.getModalityLabel(), game.getPlacingLabel(),
                            game.getStringGuesses(),
                            game.getAmountGuesses(),
                            game.getValuePerGuess(),
                            game.getValueBetGame() * (bet.getSchedules().size()),
                            (this.listBetGames.size() < bet.getGames().size() - 1),
                            ""));
                }
        }

        listView = view.findViewById(R.id.listview_bet_games);
        adapterPrinter = new PrinterListViewAdapter(container.getContext(), listBetGames);

        listView.setAdapter(adapterPrinter);

        TextView betValueTextView = view.findViewById(R.id.textView_bet_value);
        // Reads the total from getBetValue(false) rather than summing the rows, so it need not
        // equal the figures shown per game.
        betValueTextView.setText(Utils.labelConcatMoneyValue("Total" + (Terminal.getCurrentTerminal().isTest() ? " Teste": "") + ":", bet.getBetValue(false), 0));

        // A pending bet gets the confirmation title and the menu without printing. Every other
        // case gets the preview title and the full receipt body.
        if (!registered && !reprint) {

            Utils.setAplicationTitle(getActivity(), "Aguardando Confirmação");

            navigation = showNavigationScreen(container, R.id.navigation_binary);

        } else {

            Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_preview));

            // Instant bets show the draw result list and either the prize list with its total or
            // the no-prize text.
            if (bet.isInstant()) {

                TextView textView = view.findViewById(R.id.textView_label_instant_result);
                textView.setVisibility(View.VISIBLE);

                if (Terminal.getCurrentTerminal().isTest()) {
                    textView.setText("Resultado Teste");
                }
                view.findViewById(R.id.textView11).setVisibility(View.VISIBLE);

                listView = view.findViewById(R.id.listview_instant_results);
                adapterPrinter = new PrinterListViewAdapter(container.getContext(), bet.getInstantResult());

                listView.setAdapter(adapterPrinter);
                listView.setVisibility(View.VISIBLE);

                if (bet.getInstantPrizes().size() > 0) {
                    view.findViewById(R.id.textView12).setVisibility(View.VISIBLE);

                    textView = view.findViewById(R.id.textView_label_instant_prizes);
                    textView.setVisibility(View.VISIBLE);

                    if (Terminal.getCurrentTerminal().isTest()) {
                        textView.setText("Prêmios Teste");
                    }

                    view.findViewById(R.id.textView13).setVisibility(View.VISIBLE);

                    listView = view.findViewById(R.id.listview_instant_prizes);
                    adapterPrinter = new PrinterListViewAdapter(container.getContext(), bet.getInstantPrizes());

                    listView.setAdapter(adapterPrinter);
                    listView.setVisibility(View.VISIBLE);

                    view.findViewById(R.id.textView14).setVisibility(View.VISIBLE);

                    textView = view.findViewById(R.id.textView_value_sum_instant_prizes);
                    textView.setText(Utils.labelConcatMoneyValue("Prêmio Total:", bet.getSumValueInstantPrizes(), 0));
                    textView.setVisibility(View.VISIBLE);

                    if (Terminal.getCurrentTerminal().isTest()) {
                        view.findViewById(R.id.textView18).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.textView_label_terminal_test2).setVisibility(View.VISIBLE);
                    }
                } else {
                    view.findViewById(R.id.textView_text_not_instant_prize).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.textView16).setVisibility(View.VISIBLE);
                }

                view.findViewById(R.id.textView15).setVisibility(View.VISIBLE);

            }

            ImageView qrcode = view.findViewById(R.id.imageView_qrcode);

            // The QR bitmap is 350 pixels on screen. On any exception the trace is printed and the
            // image stays hidden, since visibility is only set after a successful encode.
            try {
                Bitmap bitmap = Utils.textToImageEncode(bet.getQrCodeValues(), 350, true, getContext());

                qrcode.setImageBitmap(bitmap);

                qrcode.setVisibility(View.VISIBLE);

            } catch (WriterException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            TextView textView = view.findViewById(R.id.textView_authentication_code);
            // The code is zero-padded to five digits, e.g. 42 is shown as 00042.
            textView.setText("Autenticação: " + String.format("%05d", bet.getAuthCode()));
            textView.setVisibility(View.VISIBLE);

            String label = "";
            textView = view.findViewById(R.id.textView_limit_to_release);

            // Precedence is test terminal text, then the instant-release text, then the expiry in
            // days from the terminal.
            if (Terminal.getCurrentTerminal().isTest()) {
                label = getActivity().getString(R.string.printer_test_label_terminal);
                textView.setText(label);
            }
            else if (bet.isInstant())
            {
                label = "Premio liberado instantaneamente";
                textView.setText(label);
            }
            else {
                label = "Premio expira em " + Terminal.getCurrentTerminal().getLimitDaysToReleasePrize() + " dias";
                textView.setText(label);
            }
            textView.setVisibility(View.VISIBLE);

            if (Terminal.getCurrentTerminal().getBottomMessage().length() > 0) {
                view.findViewById(R.id.textView9).setVisibility(View.VISIBLE);

                labelTextView = view.findViewById(R.id.textView_footer_message);
                labelTextView.setText(Terminal.getCurrentTerminal().getBottomMessage());
                labelTextView.setVisibility(View.VISIBLE);
            }

            view.findViewById(R.id.textView10).setVisibility(View.VISIBLE);

            // Opens the print choices as soon as the receipt view is built, without waiting for
            // the print item to be tapped.
            navigation = showNavigationScreen(container, R.id.navigation_binary_print);

            PrinterService.showPrintOptions(this, bet.getPouleId());

        }

        // Selection still goes through blockClock, so the listener may be set before the clock has
        // run.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Only a registered bet starts clickable. A pending bet becomes clickable on the first
        // changed tick of showTimeLimit, and a reprint of an unregistered bet starts unclickable.
        if (!registered)
            navigation.setClickable(false);
        else
            navigation.setClickable(true);

        // Counted on every view creation of a reprint, so recreating the view counts the reprint
        // again.
        if (reprint)
        {
            Terminal.getCurrentTerminal().addUsed(Utils.LIMIT_REPRINT);
        }

        return view.getRootView();
    }


    /**
     * Prints the receipt in the same order as the screen, but only for registered or reprinted
     * bets; otherwise it only logs both flags. In the instant-result loop the second number passed
     * to PrintText is 1 for centered items and 2 otherwise. After the final carriage return it
     * opens Home for this poule on the back stack.
     */
    @Override
    public void printInThermalPrinter() {
        if (registered || reprint) {

            Bitmap logo = null;

            if (Terminal.getCurrentTerminal().hasLogo())
                logo = Utils.transformAndGetLogo(getContext(), false);

            if (logo != null) {

                // The logo is sent at width 380, wider than the 250 used for the printed QR code.
                Printer.PrintLogo(getContext(), logo, 380);

                Printer.PrintLine(getContext(), true);
            }
            else if (Terminal.getCurrentTerminal().getHeaderMessage().length() > 0) {
                Printer.PrintText(getContext(), true, 1, 3, Terminal.getCurrentTerminal().getHeaderMessage());
                Printer.PrintLine(getContext(), true);
            }


            Printer.PrintText(getContext(), true, 1, 2, bet.getPouleId());


            Printer.PrintLine(getContext(), true);
            // Validation text precedence is test terminal, then a Gertec printer, then the default
            // text.
            if (Terminal.getCurrentTerminal().isTest()) {
                Printer.PrintText(getContext(), true, 1, 1, getResources().getString(R.string.printer_test_validation_terminal));
            } else if (Terminal.getCurrentTerminal().isGertec_printer()) {
                Printer.PrintText(getContext(), true, 1, 1, getResources().getString(R.string.printer_validation_gertec));
            } else {
                Printer.PrintText(getContext(), true, 1, 1, getResources().getString(R.string.printer_validation));
            }
            Printer.PrintLine(getContext(), true);

            if (Terminal.getCurrentTerminal().isVisibilityResellerNameInBet()) {
                Printer.PrintText(getContext(), true, 2, 1, "Revendedor: " + Terminal.getCurrentTerminal().getResellerName());
            }

            Printer.PrintText(getContext(), true, 2, 1, Terminal.getCurrentTerminal().getIssuer());
            Printer.PrintText(getContext(), true, 2, 1, "Gerada: " + ClockService.getFormattedDateAndTime(bet.getBuildStart()));

            // Reprints add the print time and the reprint label, mirroring the on-screen reprint
            // branch.
            if (reprint) {
                Printer.PrintText(getContext(), true, 2, 1, "Impresso: " + ClockService.getFormattedClock());
                Printer.PrintLine(getContext(), true);
                Printer.PrintText(getContext(), true, 1, 3, getResources().getString(R.string.printer_label_reprint));
            }

            Printer.PrintLine(getContext(), true);

            // A short receipt prints the date on one small line; a full one prints the date and
            // the weekday with special characters removed.
            if (!bet.isInstant()) {
                if (Terminal.getTerminal(false).isShortBetReceipt())
                {
                    Printer.PrintText(getContext(), true, 1, 1, (Terminal.getCurrentTerminal().isTest() ? "Teste" : "Valido") + " para: " + ClockService.getFormattedDate(bet.getDrawDate()));

                }
                else
                {
                    Printer.PrintText(getContext(), true, 1, 3, (Terminal.getCurrentTerminal().isTest() ? "Teste" : "Valido") + " para: " + ClockService.getFormattedDate(bet.getDrawDate()));

                    Printer.PrintText(getContext(), true, 1, 3, "(" + Utils.removeSpecialCharacters(ClockService.getStringDayOfWeek(bet.getDrawDate())) + ")");
                }

                Printer.PrintLine(getContext(), true);

            }

            // Unlike the screen, the contest number is printed only when it is above zero.
            for (ScheduleOverride schedule : bet.getSchedules()) {
                    Printer.PrintText(getContext(), true, 1, 3,  schedule.getLabelName());

                    if (bet.getContestNumber() > 0)
                        Printer.PrintText(getContext(), true, 1, 1, "Concurso: " + bet.getContestNumber());
            }
            Printer.PrintLine(getContext(), true);


            // Counts printed games so the thin separator is skipped before the first one. On short
            // receipts it is also skipped before vale games, so consecutive vale lines print
            // without separators.
            int counter = 0;

            for (BetGame game : bet.getGames()) {

                if (!Terminal.getTerminal(false).isShortBetReceipt())
                {
                    if (counter != 0)
                        Printer.PrintLine(getContext(), false);
                }
                else if (counter != 0 && !game.itsVale())
                {
                    Printer.PrintLine(getContext(), false);
                }


                // An amount of -1 marks a gift game, printed with Brinde after the modality. The
                // guesses' string form has its square brackets removed, e.g. [12, 34] becomes 12,
                // 34.
                if (game.getAmountGuesses() == -1) {
                    if (Terminal.getTerminal(false).isShortBetReceipt())
                    {
                        String label = game.getModalityLabel().concat(" Brinde")  + " " + Utils.sanitizeModalityPlacingForVale(game.getPlacingLabel());

                        // On short receipts the gift line is padded to 32 characters with the
                        // guesses on the right; the 0.0 value is ignored because a right-hand text
                        // is given.
                        label = getLabelLeftValueRigth(label, 0.0, game.getGuesses().toString().replace("[", "").replace("]", ""));

                        Printer.PrintText(getContext(), true, 2, 3, label);
                    }
                    else
                    {
                        Printer.PrintText(getContext(), true, 1, 3, game.getModalityLabel().concat(" Brinde"));
                        Printer.PrintText(getContext(), true, 1, 3, game.getPlacingLabel());
                        Printer.PrintText(getContext(), true, 1, 3, game.getGuesses().toString().replace("[", "").replace("]", ""));

                    }
                } else {

                    // Vale games on a short receipt, outside the PARAIBANAS mode, collapse into
                    // one padded line: the vale name by modality father, the placing without
                    // Premio, and the game value on the right.
                    if (game.itsVale() && Terminal.getTerminal(false).isShortBetReceipt() && Terminal.getTerminal(false).getMode() != Utils.USER_MODE_PARAIBANAS )
                    {
                        String resume = Utils.convertValeNamesByModalityFather(game.getModality().getIdModalityFather()) + " " + game.getPlacingLabel().replace("Premio ", "");

                        Printer.PrintText(getContext(), true, 2, 3, getLabelLeftValueRigth(resume, game.getValueBetGame(), null));
                    }
                    else {

                        // Short receipts join modality and placing on one line. Full receipts
                        // print them separately and omit the placing in the PARAIBANAS mode.
                        if (Terminal.getTerminal(false).isShortBetReceipt()) {

                            if (!game.getPlacingLabel().equals(""))
                                Printer.PrintText(getContext(), true, 1, 3, game.getModalityLabel() + game.getPlacingLabel().replace("Premio", ""));
                            else
                                Printer.PrintText(getContext(), true, 1, 3, game.getModalityLabel());

                        } else {
                            Printer.PrintText(getContext(), true, 1, 3, game.getModalityLabel());

                            if (!game.getPlacingLabel().equals("") && Terminal.getTerminal(false).getMode() != Utils.USER_MODE_PARAIBANAS)
                                Printer.PrintText(getContext(), true, 1, 3, game.getPlacingLabel());
                        }

                        // Guesses with line breaks are printed one line at a time. The terminal
                        // setting for CEF separators adds an extra newline after each line.
                        if (game.getStringGuesses().contains("\n")) {
                            String[] lines = game.getStringGuesses().split("[" + Pattern.quote("\n") + "]");

                            for (String line : lines) {

                                Printer.PrintText(getContext(), true, 1, 3, line + ( (Terminal.getCurrentTerminal().isAddSeparatorInGuessesCEF()) ? "\n" : ""));
                            }
                        } else {
                            Printer.PrintText(getContext(), true, 2, 3, game.getStringGuesses());
                        }


                        // The PARAIBANAS mode with a placing prints the placing, the per-guess
                        // value and the total over all schedules on one padded line. Otherwise it
                        // prints the count with singular or plural wording, e.g. 3 palpites a 2,00
                        // cada or 1 palpite a 2,00.
                        if (Terminal.getTerminal(false).getMode() == Utils.USER_MODE_PARAIBANAS && !game.getPlacingLabel().equals(""))
                            Printer.PrintText(getContext(), true, 2, 1, getLabelLeftValueRigth(game.getPlacingLabel().replace("Premio ", "") + " a " + Utils.moneyValue(game.getValuePerGuess()), 0.0, Utils.labelConcatMoneyValue(" =", game.getValueBetGame() * bet.getSchedules().size(), 0)));
                        else
                        Printer.PrintText(getContext(), true, 3, 1, game.getAmountGuesses() + (game.getAmountGuesses() > 1 ? " palpites" : " palpite") + " a " + Utils.moneyValue(game.getValuePerGuess()) + (game.getAmountGuesses() > 1 ? " cada" : ""));
                    }
                }


                // Same condition as the screen's game rows, so a possible-prize block is printed
                // exactly where the screen shows the possible-prize label.
                if (!bet.getModalityValues().isEmpty() &&
                        (bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_SENINHA ||
                                bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTINHA ||
                                bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTOMANIA ||
                                bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_QUINABR && game.getModality().getIdModalityFather() != Utils.MODALIDADE_ID_ORIGINAL_QUINABR)
                        ) {
                    Printer.PrintLine(getContext(), false);

                    Printer.PrintText(getContext(), true, 1, 3, getResources().getString(R.string.printer_possible_prize));

                    Printer.PrintText(getContext(), true, 1, 3, Utils.labelConcatMoneyValue("com " + game.getGuessGrupingAmount() + " palpites", game.getValuePerGuess() * bet.getModalityValues().get(game.getGuessGrupingAmount()), 0));
                }

                counter++;

            }

            Printer.PrintLine(getContext(), true);
            // Uses the same getBetValue(false) total and test wording as the screen.
            Printer.PrintText(getContext(), true, 1, 3, Utils.labelConcatMoneyValue("Total" + (Terminal.getCurrentTerminal().isTest() ? " Teste": "") + ":", bet.getBetValue(false), 0));
            Printer.PrintLine(getContext(), true);


            if (bet.isInstant()) {

                Printer.PrintText(getContext(), true, 1, 3, "Resultado" + (Terminal.getCurrentTerminal().isTest() ? " Teste": ""));
                Printer.PrintLine(getContext(), true);

                // Result items are cast to ItemDraw. An item whose label is the exact dashed
                // string prints as a full separator line instead of as text.
                for (Item item : bet.getInstantResult()) {
                    ItemDraw itemDraw = (ItemDraw) item;
                    if (itemDraw.getLabel().equals("-----------------------------------------")) {
                        Printer.PrintLine(getContext(), true);
                        continue;
                    }
                    Printer.PrintText(getContext(), true, itemDraw.getAlignCenter() ? 1 : 2, 3, Utils.removeSpecialCharacters(itemDraw.getLabel()));
                }

                Printer.PrintLine(getContext(), true);

                if (bet.getInstantPrizes().size() > 0) {

                    Printer.PrintText(getContext(), true, 1, 3, "Premios" + (Terminal.getCurrentTerminal().isTest() ? " Teste": ""));
                    Printer.PrintLine(getContext(), true);

                    // Prize items are cast to ItemPrizeRelease. The draw schedule is printed only
                    // for prizes that are not instant, and a thin separator follows the items that
                    // ask for one.
                    for (Item item : bet.getInstantPrizes()) {
                        ItemPrizeRelease itemPrize = (ItemPrizeRelease) item;
                        Printer.PrintText(getContext(), true, 1, 3, "Palpite: " + itemPrize.getGuess());
                        Printer.PrintText(getContext(), true, 1, 3, "Modalidade: " + Utils.removeSpecialCharacters(itemPrize.getModality()));

                        if (!itemPrize.isInstant())
                            Printer.PrintText(getContext(), true, 1, 3, "Horario: " + Utils.removeSpecialCharacters(itemPrize.getSchedule()));
                        Printer.PrintText(getContext(), true, 2, 3, "Colocacao: " + Utils.removeSpecialCharacters(itemPrize.getPlacing()));
                        Printer.PrintText(getContext(), true, 2, 3, Utils.labelConcatMoneyValue("Vlr. Apostado: ", itemPrize.getValue(), 0));
                        Printer.PrintText(getContext(), true, 2, 3, Utils.labelConcatMoneyValue("Vlr. Premio: ", itemPrize.getValuePrize(), 0));
                        if (itemPrize.isShowSeparator())
                            Printer.PrintLine(getContext(), false);
                    }

                    Printer.PrintLine(getContext(), true);

                    Printer.PrintText(getContext(), true, 1, 3, Utils.labelConcatMoneyValue("Premio Total:", bet.getSumValueInstantPrizes(), 0));
                    if (Terminal.getCurrentTerminal().isTest()) {

                        Printer.PrintLine(getContext(), true);

                        Printer.PrintText(getContext(), true, 1, 1, Utils.removeSpecialCharacters(getActivity().getString(R.string.printer_test_prize_reliaze)));
                    }
                } else {
                    Printer.PrintText(getContext(), true, 1, 1, Utils.removeSpecialCharacters(getResources().getString(R.string.printer_text_not_instant_prize)));
                }

                Printer.PrintLine(getContext(), true);
            }

            // Gertec printers skip the QR code. Other printers get a 250-pixel code, and encoding
            // errors are printed and skipped so the rest of the receipt still prints.
            if (!Terminal.getCurrentTerminal().isGertec_printer()) {

                try {

                    Bitmap bitmapQrCode = Utils.textToImageEncode(bet.getQrCodeValues(), 250, true, getContext());

                    Printer.PrintLogo(getContext(), bitmapQrCode, 250);

                } catch (WriterException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Printer.PrintText(getContext(), true, 1, 3, "Autenticacao: " + String.format("%05d", bet.getAuthCode()));

            String label;
            if (Terminal.getCurrentTerminal().isTest()) {
                label = getActivity().getString(R.string.printer_test_label_terminal);
                Printer.PrintText(getContext(), true, 1, 1, label);
            }
            else if (bet.isInstant())
            {
                label = "Premio liberado instantaneamente";
                Printer.PrintText(getContext(), true, 1, 1, label);
            }
            else {
                // Singular or plural follows the day count, e.g. 30 gives Premio expira em 30
                // dias, while 1 takes the singular branch.
                label = "Premio expira em " + Terminal.getCurrentTerminal().getLimitDaysToReleasePrize() + (Terminal.getTerminal(false).getLimitDaysToReleasePrize() > 1 ? " dias": "  dia");

                Printer.PrintText(getContext(), true, 1, 1, label);
            }

            if (Terminal.getCurrentTerminal().getBottomMessage().length() > 0) {
                Printer.PrintLine(getContext(), true);

                Printer.PrintText(getContext(), true, 1, 3, Terminal.getCurrentTerminal().getBottomMessage());
            }

            // Ends the receipt before leaving the screen, so the next fragment opens only after
            // every print call has been issued.
            Printer.PrintCr(getContext());


            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home(bet.getPouleId())).addToBackStack(null).commit();

        } else {
            Log.e("registered", "" + registered);
            Log.e("reprint", "" + reprint);
        }


    }

    /**
     * Each item is ignored while blockClock is true. Next sends the bet on. Print reopens the
     * print choices, but only for registered or reprinted bets. Quit and cancel both go to
     * backScreen's confirmation.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (!blockClock) {
                switch (item.getItemId()) {
                    case R.id.navigation_next:
                        sendBet();
                        return true;

                    case R.id.navigation_print:
                        Log.e("registered", "" + registered);
                        Log.e("reprint", "" + reprint);
                        if (registered || reprint) {
                            Log.e("imprimir", "porra");
                            PrinterService.showPrintOptions(PrintBet.this, bet.getPouleId());
                        }
                        return true;

                    case R.id.navigation_print_quit:
                        backScreen();
                        return true;
                    case R.id.navigation_cancel:
                        backScreen();

                        return true;
                }
            }
            return false;
        }

    };


    /**
     * True only for a pending bet, the one mode in which the receipt cannot be printed and the
     * countdown runs.
     */
    @Override
    public boolean sharedBlock() {
        return !registered && !reprint;
    }

    /**
     * Both branches ask for confirmation and, on the positive button, replace the container with a
     * fresh Home. The negative button only closes the dialog. The title and text warn about
     * leaving without the receipt for printable bets, and about cancelling for pending ones.
     */
    public void backScreen() {
        if (registered || reprint) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Sair")
                    .setMessage("Deseja sair sem emitir o comprovante?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("SAIR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                        }
                    })
                    .setNegativeButton("VOLTAR", null).show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("CANCELAR APOSTA")
                    .setMessage("Deseja realmente cancelar a aposta?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                        }
                    })
                    .setNegativeButton("VOLTAR", null).show();
        }
    }


    @Override
    public void onStart() {
        Log.e("on", "Start");
        super.onStart();
    }

    /**
     * Printable bets unlock navigation at once. A pending bet stores father's current count first,
     * so the immediate showTimeLimit call finds no change, keeps blockClock true and just starts
     * the one-second loop.
     */
    @Override
    public void onResume() {
        Log.e("on", "Resume");

        if (registered || reprint) {
            blockClock = false;
        }
        else {
            blockClock = true;
            difference = father.getTimeLimiteInSeconds();
            showTimeLimit();
        }

        super.onResume();
    }

    /**
     * Removes the queued tick so the clock stops while paused; onResume starts it again.
     */
    @Override
    public void onPause() {
        Log.e("on", "Pause");
        reflesh.removeCallbacks(clock);

        super.onPause();
    }

    /**
     * Removes any queued tick again so no tick runs after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.e("on", "Destroy");
        reflesh.removeCallbacks(clock);

        super.onDestroy();
    }

    /**
     * Pads a label with spaces so label plus right-hand text reach 32 characters. The right-hand
     * text is the given string, or the formatted money value when it is null. For example, a
     * 10-character label with a 7-character value gets 15 spaces. A label that is already too long
     * gets no padding and the line runs past 32.
     */
    private String getLabelLeftValueRigth(String label, double value, String valueRight)
    {
        int desiredSize = 32;

        // Pad the left label with spaces so the right value ends at the line width
        while (label.length() + (valueRight == null? Utils.labelConcatMoneyValue("", value, 0).length(): valueRight.length()) < desiredSize)
        {
            label = label.concat(" ");
        }

        return (valueRight == null? label.concat(Utils.labelConcatMoneyValue("", value, 0)): label.concat(valueRight));
    }

}
