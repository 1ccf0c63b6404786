/*
 * Builds a cash-box statement for one date or date range and either shows it on screen or prints
 * it line by line on a thermal printer. Both paths read the same fields (two dates, a CashBox, a
 * prize list, a per-schedule summary list and the detailed flag) and branch on the same terminal
 * settings: short-summary mode, hidden balances, test terminal, and whether the cash box is the
 * terminal's own reseller (not a reseller-better and ids equal). The constructor stores this
 * instance in the static THIS, which the bottom-navigation listener passes to PrinterService to
 * start printing. Back, quit and a finished print each replace the home container with a new Home
 * fragment.
 */
package com.ralbetro.Printers;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.Itens.ItemCashBoxPrizes;
import com.ralbetro.Adapters.Itens.ItemCashBoxScheduleSummary;
import com.ralbetro.Adapters.PrinterListViewAdapter;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.CashBox;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment that renders and prints the statement; every value comes from the fields set in the
 * constructor, so the constructor must run before onCreateView or printInThermalPrinter.
 */
public class PrintCashBox extends Fragment implements FragmentScreen, PrintingFragment
{
	/**
	 * Prize rows shown under the balance block and printed at the end; the constructor replaces
	 * this empty initial list with the caller's list.
	 */
	List<Item> listPrizes = new ArrayList<Item>();
	/**
	 * Per-schedule summary rows; if this list is empty both the on-screen list and the printed
	 * summary block are skipped.
	 */
	List<Item> listScheduleSummary = new ArrayList<Item>();
	/**
	 * Start and optional end of the period; when dateEnd is null or equals date, one date is shown
	 * instead of a range.
	 */
	Date date, dateEnd;
	CashBox cashBox;
	/**
	 * Passed to the terminal's isShortSummary and isHideBalance checks, so it can switch layouts
	 * without changing terminal settings.
	 */
	boolean detailed;
	/**
	 * Static reference overwritten by every construction, so it points at the most recently
	 * created instance; the navigation listener hands it to PrinterService.
	 */
	public static PrintingFragment THIS;
	
	public PrintCashBox(Date date, Date dateEnd, CashBox cashBox, List<Item> listPrizes, List<Item> listScheduleSummary, boolean detailed)
	{
	    this.date = date;
	    this.dateEnd = dateEnd;
	    this.cashBox = cashBox;
	    this.listPrizes = listPrizes;
	    this.detailed = detailed;
	    this.listScheduleSummary = listScheduleSummary;
	    
	    // Written through the instance but it is a static field, so a second PrintCashBox replaces
	    // the reference held by the first.
	    this.THIS = this;
	}
	
	/**
	 * Inflates the statement layout and sets text and visibility on each row. The early steps set
	 * labels and the later steps may rewrite or hide them, so the order of steps decides what is
	 * shown.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_printer_cashbox, container, false);
		
		// The view must be focusable and focused, or the key listener below never receives the
		// Back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down event of Back is consumed, which opens Home; the key-up event
				// and every other key return false.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						fragmentManager.beginTransaction().replace(R.id.container_home, new Home()).commit();
						
						return true;
					}
	            return false;
			}
		});
		
		Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_preview));
		
		// In short-summary mode the title becomes the reseller name, plus " Teste" on a test
		// terminal; otherwise only a test terminal changes the title.
		if (Terminal.getTerminal(false).isShortSummary(detailed))
			((TextView) view.findViewById(R.id.textView_title)).setText(Terminal.getTerminal(false).getResellerName() + (Terminal.getCurrentTerminal().isTest() ? " Teste" : ""));
		else if (Terminal.getCurrentTerminal().isTest())
			((TextView) view.findViewById(R.id.textView_title)).setText("Extrato Teste");
		
		TextView textView_revendedor = ((TextView) view.findViewById(R.id.textView_revendedor));
		textView_revendedor.setText("Nome: " + cashBox.getOwnerName());
		
		((TextView) view.findViewById(R.id.textView_issuer)).setText(Terminal.getCurrentTerminal().getIssuer());
		((TextView) view.findViewById(R.id.textView_emitido)).setText("Emitido: " + ClockService.getFormattedClock());
		
		TextView textView_data = (TextView) view.findViewById(R.id.textView_data);
		
		if (Terminal.getTerminal(false).isShortSummary(detailed))
		{
			textView_revendedor.setVisibility(View.GONE);
			// For a range the text lists both dates. When dateEnd is null or equals date, one date
			// is shown, and the detailed branch below also adds the weekday in parentheses on a
			// second line.
			textView_data.setText("Referente " + (dateEnd != null && !date.equals(dateEnd) ? "ao intervalo de: " + ClockService.getFormattedDate(date) + " a " + ClockService.getFormattedDate(dateEnd) : "a: " + ClockService.getFormattedDate(date)));
		}
		else
			textView_data.setText("Referente " + (dateEnd != null && !date.equals(dateEnd) ? "ao intervalo de: " + ClockService.getFormattedDate(date) + " a " + ClockService.getFormattedDate(dateEnd) : "a: " + ClockService.getFormattedDate(date) + "\n(" + ClockService.getStringDayOfWeek(date) + ")"));
		
		// On a test terminal the two test marker views are made visible.
		if (Terminal.getCurrentTerminal().isTest())
		{
			view.findViewById(R.id.textView18).setVisibility(View.VISIBLE);
			view.findViewById(R.id.textView_label_test).setVisibility(View.VISIBLE);
		}
		
		// Hides both balance rows (previous and current) with their labels; the label-setting
		// steps further down are also skipped under the same condition.
		if (Terminal.getTerminal(false).isHideBalance(detailed))
		{
			view.findViewById(R.id.textView11).setVisibility(View.GONE);
			view.findViewById(R.id.textView_deve_anterior).setVisibility(View.GONE);
			view.findViewById(R.id.textView_deve_anterior_valor).setVisibility(View.GONE);
			view.findViewById(R.id.textView_deve_atual).setVisibility(View.GONE);
			view.findViewById(R.id.textView_deve_atual_valor).setVisibility(View.GONE);
		}
		
		// The schedule list and its headings are shown only when there is data. If the list is
		// empty in short-summary mode, textView9 is hidden instead.
		if (!listScheduleSummary.isEmpty())
		{
			view.findViewById(R.id.textView12).setVisibility(View.VISIBLE);
			
			// Short-summary mode shows the list without its labelled heading rows.
			if (!Terminal.getTerminal(false).isShortSummary(detailed))
			{
				((TextView) view.findViewById(R.id.textView15)).setVisibility(View.VISIBLE);
				TextView textView_sumarry_label = ((TextView) view.findViewById(R.id.textView_sumarry_label));
				textView_sumarry_label.setVisibility(View.VISIBLE);
				
				if (Terminal.getCurrentTerminal().isTest())
				{
					textView_sumarry_label.setText("Resumo Loterias Teste");
					view.findViewById(R.id.textView17).setVisibility(View.VISIBLE);
					view.findViewById(R.id.textView_sumarry_label_test).setVisibility(View.VISIBLE);
				}
				
				((TextView) view.findViewById(R.id.textView8)).setVisibility(View.VISIBLE);
			}
			
			ListView listView_loterias = ((ListView) view.findViewById(R.id.listview_loterias));
			listView_loterias.setVisibility(View.VISIBLE);
			// The adapter gets the container's context, so onCreateView relies on a non-null
			// container here.
			listView_loterias.setAdapter(new PrinterListViewAdapter(container.getContext(), listScheduleSummary));
		}
		else if (Terminal.getTerminal(false).isShortSummary(detailed))
			view.findViewById(R.id.textView9).setVisibility(View.GONE);
		
		TextView textView_deve_anterior = ((TextView) view.findViewById(R.id.textView_deve_anterior));
		TextView textView_deve_anterior_valor = ((TextView) view.findViewById(R.id.textView_deve_anterior_valor));
		
		// For the own reseller the label follows the sign of the previous balance: a negative
		// balance gets "Haver Anterior:", zero or positive "Deve Anterior:". Other cash boxes get
		// the neutral "Saldo Anterior:".
		if (!Terminal.getTerminal(false).isHideBalance(detailed))
		{
			if (!Terminal.getCurrentTerminal().isResellerBetter() && Terminal.getCurrentTerminal().getIdReseller() == cashBox.getId())
			{
				if (cashBox.getLastBalance() < 0)
					textView_deve_anterior.setText("Haver Anterior:");
				else
					textView_deve_anterior.setText("Deve Anterior:  ");
			}
			else
				textView_deve_anterior.setText("Saldo Anterior:");
		}
		
		// The amount is shown as an absolute value because the sign is already in the label; a
		// previous balance of -50 shows "Haver Anterior:" next to 50.
		if (!Terminal.getTerminal(false).isHideBalance(detailed))
			textView_deve_anterior_valor.setText(Utils.labelConcatMoneyValue("", Math.abs(cashBox.getLastBalance()), 0));
		
		TextView textView_total_dia_valor = ((TextView) view.findViewById(R.id.textView_total_dia_valor));
		textView_total_dia_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getBetSale(), 0));
		
		// For any cash box that is not the own reseller, the sales row is relabelled "Apostado".
		if (Terminal.getCurrentTerminal().isResellerBetter() || Terminal.getCurrentTerminal().getIdReseller() != cashBox.getId())
			((TextView) view.findViewById(R.id.textView_total_dia)).setText("Apostado");
		
		// Short-summary mode overrides that label again with "TOTAL" and adds the " (=)" marker to
		// the value.
		if (Terminal.getCurrentTerminal().isShortSummary(detailed))
		{
			((TextView) view.findViewById(R.id.textView_total_dia)).setText("TOTAL");
			textView_total_dia_valor.append(" (=)");
		}
		
		TextView textView_comissao_total_valor = ((TextView) view.findViewById(R.id.textView_comissao_total_valor));
		TextView textView_comissao_total = ((TextView) view.findViewById(R.id.textView_comissao_total));
		TextView textView_comissao_valor = ((TextView) view.findViewById(R.id.textView_comissao_valor));
		TextView textView_comissao = ((TextView) view.findViewById(R.id.textView_comissao));
		TextView textView_comissao_apostadores_valor = ((TextView) view.findViewById(R.id.textView_comissao_apostadores_valor));
		TextView textView_comissao_apostadores = ((TextView) view.findViewById(R.id.textView_comissao_apostadores));
		
		// Commission rows are hidden for cash boxes that are not the own reseller.
		if (Terminal.getCurrentTerminal().isResellerBetter() || Terminal.getCurrentTerminal().getIdReseller() != cashBox.getId())
		{
			textView_comissao_total_valor.setVisibility(View.GONE);
			textView_comissao_total.setVisibility(View.GONE);
			textView_comissao_apostadores_valor.setVisibility(View.GONE);
			textView_comissao_apostadores.setVisibility(View.GONE);
			textView_comissao_valor.setVisibility(View.GONE);
			textView_comissao.setVisibility(View.GONE);
		}
		else
		{
			// With registered reseller bettors and a full layout, commission is split. For
			// example, a total commission of 30 with 8 from bettors shows total 30, sale 22 and
			// bettors 8.
			if (Terminal.getCurrentTerminal().isRegisterResellerBetters() && !Terminal.getTerminal(false).isShortSummary(detailed))
			{
				textView_comissao_total_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getBetComission(), 0));
				textView_comissao_total_valor.setVisibility(View.VISIBLE);
				textView_comissao_total.setVisibility(View.VISIBLE);
				textView_comissao.setText("Comissão Venda:");
				textView_comissao_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getBetComission() - cashBox.getBetCommissionFromBetters(), 0));
				textView_comissao_apostadores_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getBetCommissionFromBetters(), 0));
				textView_comissao_apostadores_valor.setVisibility(View.VISIBLE);
				textView_comissao_apostadores.setVisibility(View.VISIBLE);
			}
			else
			{
				// Otherwise only the single commission row stays, showing the whole commission.
				textView_comissao_total_valor.setVisibility(View.GONE);
				textView_comissao_total.setVisibility(View.GONE);
				textView_comissao_apostadores_valor.setVisibility(View.GONE);
				textView_comissao_apostadores.setVisibility(View.GONE);
				textView_comissao_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getBetComission(), 0));
			}
		}
		
		TextView textView_premio_valor = ((TextView) view.findViewById(R.id.textView_premio_valor));
		textView_premio_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getPrizeRelease(), 0));
		
		TextView textView_liquido_bruto_valor = ((TextView) view.findViewById(R.id.textView_liquido_bruto_valor));
		TextView textView_liquido_dia_valor = ((TextView) view.findViewById(R.id.textView_liquido_dia_valor));
		TextView textView_recebido_valor = ((TextView) view.findViewById(R.id.textView_recebido_valor));
		TextView textView_pago_valor = ((TextView) view.findViewById(R.id.textView_pago_valor));
		TextView textView_liquido_bruto = ((TextView) view.findViewById(R.id.textView_liquido_bruto));
		TextView textView_liquido_dia = ((TextView) view.findViewById(R.id.textView_liquido_dia));
		TextView textView_premio = ((TextView) view.findViewById(R.id.textView_premio));
		TextView textView_recebido = ((TextView) view.findViewById(R.id.textView_recebido));
		TextView textView_pago = ((TextView) view.findViewById(R.id.textView_pago));
		
		// Cash boxes that are not the own reseller get no net-result or received rows; they show
		// prize, deposit and withdrawal rows instead.
		if (Terminal.getCurrentTerminal().isResellerBetter() || Terminal.getCurrentTerminal().getIdReseller() != cashBox.getId())
		{
			textView_liquido_bruto_valor.setVisibility(View.GONE);
			textView_liquido_dia_valor.setVisibility(View.GONE);
			textView_liquido_bruto.setVisibility(View.GONE);
			textView_liquido_dia.setVisibility(View.GONE);
			textView_recebido.setVisibility(View.GONE);
			textView_recebido_valor.setVisibility(View.GONE);
			textView_premio.setText("Prêmio:");
			
			view.findViewById(R.id.textView_deposito).setVisibility(View.VISIBLE);
			view.findViewById(R.id.textView_saque).setVisibility(View.VISIBLE);
			
			TextView textView_deposito_valor = ((TextView) view.findViewById(R.id.textView_deposito_valor));
			textView_deposito_valor.setText(Utils.labelConcatMoneyValue("", Math.abs(cashBox.getResellerBetterWithdraw()), 0));
			textView_deposito_valor.setVisibility(View.VISIBLE);
			
			TextView textView_saque_valor = ((TextView) view.findViewById(R.id.textView_saque_valor));
			textView_saque_valor.setText(Utils.labelConcatMoneyValue("", Math.abs(cashBox.getResellerBetterDeposit()), 0));
			textView_saque_valor.setVisibility(View.VISIBLE);
			
			// The paid row is reused for Pix deposits when the received amount is positive, and
			// hidden otherwise.
			if (cashBox.getReceivement() > 0)
			{
				textView_pago.setText("Depositos Pix:");
				textView_pago_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getReceivement(), 0));
			}
			else
			{
				textView_pago.setVisibility(View.GONE);
				textView_pago_valor.setVisibility(View.GONE);
			}
		}
		else
		{
			// Own reseller: the day row shows net gross in short-summary mode and profit in the
			// full layout.
			textView_liquido_bruto_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getNetGross(), 0));
			
			if (Terminal.getTerminal(false).isShortSummary(detailed))
				textView_liquido_dia_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getNetGross(), 0));
			else
				textView_liquido_dia_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getProfit(), 0));
		
			// Expense is shown only when it is positive and the layout is not the short summary.
			if (cashBox.getExpense() > 0 && !Terminal.getCurrentTerminal().isShortSummary(detailed))
			{
				((TextView) view.findViewById(R.id.textView_despesa)).setVisibility(View.VISIBLE);
				TextView textView_despesa_valor = ((TextView) view.findViewById(R.id.textView_despesa_valor));
				textView_despesa_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getExpense(), 0));
				textView_despesa_valor.setVisibility(View.VISIBLE);
			}
			
			textView_recebido_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getReceivement(), 0));
			textView_pago_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getPayment(), 0));
			
			// Bettor deposits and withdrawals are shown only with registered reseller bettors in
			// the full layout, as absolute values.
			if (Terminal.getCurrentTerminal().isRegisterResellerBetters() && !Terminal.getTerminal(false).isShortSummary(detailed))
			{
				view.findViewById(R.id.textView_deposito).setVisibility(View.VISIBLE);
				view.findViewById(R.id.textView_saque).setVisibility(View.VISIBLE);
				
				TextView textView_deposito_valor = ((TextView) view.findViewById(R.id.textView_deposito_valor));
				textView_deposito_valor.setText(Utils.labelConcatMoneyValue("", Math.abs(cashBox.getResellerBetterDeposit()), 0));
				textView_deposito_valor.setVisibility(View.VISIBLE);
				
				TextView textView_saque_valor = ((TextView) view.findViewById(R.id.textView_saque_valor));
				textView_saque_valor.setText(Utils.labelConcatMoneyValue("", Math.abs(cashBox.getResellerBetterWithdraw()), 0));
				textView_saque_valor.setVisibility(View.VISIBLE);
			}
		}
		
		TextView textView_deve_atual = ((TextView) view.findViewById(R.id.textView_deve_atual));
		TextView textView_deve_atual_valor = ((TextView) view.findViewById(R.id.textView_deve_atual_valor));
		
		// Current-balance label follows the same rule as the previous-balance label above: a
		// negative own balance gets "Haver Atual:", zero or positive "Deve Atual:", and other cash
		// boxes "Saldo Atual:".
		if (!Terminal.getTerminal(false).isHideBalance(detailed))
		{
			if (!Terminal.getCurrentTerminal().isResellerBetter() && Terminal.getCurrentTerminal().getIdReseller() == cashBox.getId())
			{
				if (cashBox.getBalance() < 0)
					textView_deve_atual.setText("Haver Atual:");
				else
					textView_deve_atual.setText("Deve Atual:");
			}
			else
				textView_deve_atual.setText("Saldo Atual:");
		}
		
		if (!Terminal.getTerminal(false).isHideBalance(detailed))
			textView_deve_atual_valor.setText(Utils.labelConcatMoneyValue("", Math.abs(cashBox.getBalance()), 0));
		
		// Withheld commission is shown only when the terminal uses it, date is zero days from
		// ClockService.getDateIncrementDays(0), and the withheld balance is nonzero. The label
		// follows its sign and the value is absolute.
		if (Terminal.getCurrentTerminal().isHasCommissionWithheld() && ClockService.getDifferenceInDays(date, ClockService.getDateIncrementDays(0)) == 0 && (cashBox.getBalanceComissionWithheld() != 0))
		{
			TextView textView_comissao_retida = ((TextView) view.findViewById(R.id.textView_comissao_retida));
			TextView textView_comissao_retida_valor = ((TextView) view.findViewById(R.id.textView_comissao_retida_valor));
			TextView textView21 = ((TextView) view.findViewById(R.id.textView21));
			
			if (cashBox.getBalanceComissionWithheld() < 0)
				textView_comissao_retida.setText("Haver Comissão Retida:");
			else
				textView_comissao_retida.setText("Deve Comissão Retida:");
			
			textView_comissao_retida_valor.setText(Utils.labelConcatMoneyValue("", Math.abs(cashBox.getBalanceComissionWithheld()), 0));
			
			textView_comissao_retida.setVisibility(View.VISIBLE);
			textView_comissao_retida_valor.setVisibility(View.VISIBLE);
			textView21.setVisibility(View.VISIBLE);
		}
		
		// The prize list is shown only when it has entries and the current terminal is not in
		// short-summary mode; its heading and test markers depend on the same kind of check made
		// through getTerminal(false).
		if (!listPrizes.isEmpty() && !Terminal.getCurrentTerminal().isShortSummary(detailed))
		{
			if (!Terminal.getTerminal(false).isShortSummary(detailed))
			{
				TextView textView_premio_label = ((TextView) view.findViewById(R.id.textView_premio_label));
				textView_premio_label.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.textView13)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.textView16)).setVisibility(View.VISIBLE);
			
				if (Terminal.getCurrentTerminal().isTest())
				{
					textView_premio_label.setText("Prêmios Liberados Teste");
					view.findViewById(R.id.textView19).setVisibility(View.VISIBLE);
					view.findViewById(R.id.textView_premio_label_test).setVisibility(View.VISIBLE);
				}
			}
			
			ListView listView = ((ListView) view.findViewById(R.id.listview_premios));
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new PrinterListViewAdapter(container.getContext(), listPrizes));
		}
		
		// Attaches the print/quit bottom navigation; the listener field is initialised with the
		// instance, so it exists before this point.
		BottomNavigationView navigation = showNavigationScreen(container, R.id.navigation_binary_print);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		
		// Short-summary mode reshapes the earlier rows: prize and gross rows are hidden, paid rows
		// are hidden, and day and commission rows get "SALDO (=)" and "COMISSÃO (-)".
		if (Terminal.getTerminal(false).isShortSummary(detailed))
		{
			textView_premio.setVisibility(View.GONE);
			textView_premio_valor.setVisibility(View.GONE);
			textView_liquido_bruto_valor.setVisibility(View.GONE);
			textView_liquido_bruto.setVisibility(View.GONE);
			
			// With balances hidden the received row is dropped. Otherwise it is reused for the
			// previous balance with the signed value and "(+)", and the current balance is signed
			// with "(=)". For example, a last balance of -20 shows "HAVER ANT" with -20 rather
			// than 20.
			if (Terminal.getTerminal(false).isHideBalance(detailed))
			{
				textView_recebido.setVisibility(View.GONE);
				textView_recebido_valor.setVisibility(View.GONE);
			}
			else
			{
				textView_deve_anterior.setVisibility(View.GONE);
				textView_deve_anterior_valor.setVisibility(View.GONE);
				textView_recebido.setText(cashBox.getLastBalance() < 0 ? "HAVER ANT" : "DEVE ANT.");
				textView_recebido_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getLastBalance(), 0));
				textView_recebido_valor.append(" (+)");
				view.findViewById(R.id.textView23).setVisibility(View.VISIBLE);
				view.findViewById(R.id.textView10).setVisibility(View.GONE);
				textView_deve_atual.setText(cashBox.getBalance() < 0 ? "HAVER" : "DEVE");
				textView_deve_atual_valor.setText(Utils.labelConcatMoneyValue("", cashBox.getBalance(), 0));
				textView_deve_atual_valor.append(" (=)");
			}
			
			textView_pago.setVisibility(View.GONE);
			textView_pago_valor.setVisibility(View.GONE);
			
			view.findViewById(R.id.textView22).setVisibility(View.VISIBLE);
			
			textView_liquido_dia.setText("SALDO");
			textView_comissao.setText("COMISSÃO");
			textView_liquido_dia_valor.append(" (=)");
			textView_comissao_valor.append(" (-)");
		}
		
		// In short-summary mode a non-empty terminal header message is appended at the end of the
		// statement.
		if (Terminal.getTerminal(false).isShortSummary(detailed) && Terminal.getCurrentTerminal().getHeaderMessage().length() > 0)
		{
			view.findViewById(R.id.textView19).setVisibility(View.VISIBLE);
			TextView textView = ((TextView) view.findViewById(R.id.textView_poule_head_message));
			textView.setText(Terminal.getCurrentTerminal().getHeaderMessage());
			textView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.textView24).setVisibility(View.VISIBLE);
		}
		
        return view;
    }
	
    // Pads part1 with spaces so that part1 and part2 together fill a 32-column line
    private String fillStringBeforePrint(String part1, String part2)
    {
    	String result = part1;
    	
    	// Pads until the two parts together reach 32 characters. For a 5-character part1 and a
    	// 9-character part2, 18 spaces are added. If the parts already total 32 or more, no space
    	// is added and the line can be longer than 32.
    	while (result.length() + part2.length() < 32)
    		result += " ";
    	
    	return result += part2;
    }
    
	/**
	 * Prints the statement in the same order as the screen: title, issuer, date, schedule summary,
	 * balances and totals, withheld commission, prizes, header message. It then feeds the paper
	 * with PrintCr and returns to Home, so this fragment is replaced once printing ends.
	 */
	@Override
	public void printInThermalPrinter()
	{
		String type = "Extrato";
		
		// The title matches the screen: "Extrato", or the reseller name in short-summary mode,
		// with " Teste" on a test terminal.
		if (Terminal.getTerminal(false).isShortSummary(detailed))
		{
			type = Terminal.getTerminal(false).getResellerName();
		}
		
		type += Terminal.getCurrentTerminal().isTest() ? " Teste" : "";
		
		Printer.PrintText(getContext(), true, 1, 2, type);
		Printer.PrintLine(getContext(), true);
		
		// The owner name is printed only in the full layout, matching the row that the screen
		// hides in short-summary mode.
		if (!Terminal.getTerminal(false).isShortSummary(detailed))
			Printer.PrintText(getContext(), true, 2, 1, "Nome: " + cashBox.getOwnerName());
		
		Printer.PrintText(getContext(), true, 2, 1, Terminal.getCurrentTerminal().getIssuer());
		Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());
		Printer.PrintLine(getContext(), true);
		
		if (Terminal.getCurrentTerminal().isTest())
		{
			Printer.PrintText(getContext(), true, 1, 1, Utils.removeSpecialCharacters(getActivity().getString(R.string.printer_test_label_terminal)));
			Printer.PrintLine(getContext(), true);
		}
		
		// Prints the same period text as the screen. In the full layout a single date gets a
		// weekday line with special characters removed, and a range is followed straight by a
		// separator.
		if (Terminal.getTerminal(false).isShortSummary(detailed))
			Printer.PrintText(getContext(), true, 1, 3, "Referente " + (dateEnd != null && !date.equals(dateEnd) ? "ao intervalo de:" + ClockService.getFormattedDate(date) + " a " + ClockService.getFormattedDate(dateEnd) : "a: " + ClockService.getFormattedDate(date)));
		else
		{
			Printer.PrintText(getContext(), true, 1, 3, "Referente " + (dateEnd != null && !date.equals(dateEnd) ? "ao intervalo de:" + ClockService.getFormattedDate(date) + " a " + ClockService.getFormattedDate(dateEnd) : "a: " + ClockService.getFormattedDate(date)));
			if (dateEnd != null && !date.equals(dateEnd))
				Printer.PrintLine(getContext(), true);
			else
			{
				Printer.PrintText(getContext(), true, 1, 3, "(" + Utils.removeSpecialCharacters(ClockService.getStringDayOfWeek(date)) + ")");
				Printer.PrintLine(getContext(), true);
			}
		}
		
		// Schedule summary block. Items are separated by a blank line only from the second one
		// onward, because lineFeed stays false until the first item is printed.
		if (!listScheduleSummary.isEmpty())
		{
			if (!Terminal.getTerminal(false).isShortSummary(detailed))
				Printer.PrintText(getContext(), true, 1, 3, "Resumo Loterias" + (Terminal.getCurrentTerminal().isTest() ? " Teste" : ""));
			
			Printer.PrintLine(getContext(), true);
			
			boolean lineFeed = false;
			
			for (Item item : listScheduleSummary)
			{
				ItemCashBoxScheduleSummary itemCashBoxScheduleSummary = ((ItemCashBoxScheduleSummary) item);
				
				// The per-item layout follows isShortSummary(false), so it does not depend on the
				// detailed flag, unlike the block heading.
				if (lineFeed && !Terminal.getTerminal(false).isShortSummary(false))
					Printer.PrintLine(getContext(), false);
				
				// Compact form puts the sanitized schedule name and the "TA: " bet total on one
				// padded 32-column line; the full form prints name, bet count and bet total on
				// separate lines.
				if (Terminal.getTerminal(false).isShortSummary(false))
					Printer.PrintText(getContext(), true, 2, 1, fillStringBeforePrint(Utils.sanitizeScheduleName(itemCashBoxScheduleSummary.getScheduleName()), Utils.labelConcatMoneyValue("TA: ", itemCashBoxScheduleSummary.getBetValueSum(), 0)));
				else
				{
					Printer.PrintText(getContext(), true, 1, 1, itemCashBoxScheduleSummary.getScheduleName());
					Printer.PrintText(getContext(), true, 2, 1, "Qtde. Apostas: " + itemCashBoxScheduleSummary.getBetCount());
					Printer.PrintText(getContext(), true, 2, 1, Utils.labelConcatMoneyValue("Total Apostas:", itemCashBoxScheduleSummary.getBetValueSum(), 0));
				}
				
				// A prize-total line is added only for schedules whose prize sum is positive.
				if (itemCashBoxScheduleSummary.getPrizeValueSum() > 0)
				{
					if (Terminal.getTerminal(false).isShortSummary(false))
						Printer.PrintText(getContext(), true, 3, 1, Utils.labelConcatMoneyValue("TP: ", itemCashBoxScheduleSummary.getPrizeValueSum(), 0));
					else
						Printer.PrintText(getContext(), true, 2, 1, Utils.labelConcatMoneyValue("Total Premios:", itemCashBoxScheduleSummary.getPrizeValueSum(), 0));
				}
				
				lineFeed = true;
			}
			
			if (!Terminal.getTerminal(false).isShortSummary(detailed))
				Printer.PrintLine(getContext(), true);
			
			if (Terminal.getCurrentTerminal().isTest())
			{
				Printer.PrintText(getContext(), true, 1, 1, Utils.removeSpecialCharacters(getActivity().getString(R.string.printer_test_label_terminal)));
				Printer.PrintLine(getContext(), true);
			}
		}
		
		// For the own reseller in short-summary mode the previous balance is skipped here because
		// it is printed later, in the net block, with its sign and "(+)".
		if (!Terminal.getTerminal(false).isHideBalance(detailed))
		{
			if (!Terminal.getCurrentTerminal().isResellerBetter() && Terminal.getCurrentTerminal().getIdReseller() == cashBox.getId())
			{
				if (!Terminal.getTerminal(false).isShortSummary(detailed))
					Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth((cashBox.getLastBalance() < 0 ? "Haver" : "Deve") + " Anterior:", Math.abs(cashBox.getLastBalance()), ""));
			}
			else
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Saldo Anterior:", Math.abs(cashBox.getLastBalance()), ""));
		}
		
		// This separator is printed even when the balance line above is not.
		Printer.PrintLine(getContext(), true);
		
		// Sales total: "Apostado:" for a reseller-better, "Total do Dia:" otherwise, and "TOTAL
		// ... (=)" in short-summary mode.
		if (!Terminal.getTerminal(false).isShortSummary(detailed))
			Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth(Terminal.getCurrentTerminal().isResellerBetter() ? "Apostado:" : "Total do Dia:", cashBox.getBetSale(), ""));
		else
			Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("TOTAL", cashBox.getBetSale(), " (=)"));
		
		// Commission lines are printed only for the own reseller, with the same total, sale and
		// bettor split as on screen. In short-summary mode the commission is marked "(-)" and
		// followed by a dashed rule.
		if (!Terminal.getCurrentTerminal().isResellerBetter() && Terminal.getCurrentTerminal().getIdReseller() == cashBox.getId())
		{
			if (Terminal.getCurrentTerminal().isRegisterResellerBetters() && !Terminal.getTerminal(false).isShortSummary(detailed))
			{
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Comissao Total:", cashBox.getBetComission(), ""));
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Comissao Venda:", cashBox.getBetComission() - cashBox.getBetCommissionFromBetters(), ""));
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Comissao Apos.:", cashBox.getBetCommissionFromBetters(), ""));
			}
			else if (!Terminal.getTerminal(false).isShortSummary(detailed))
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Comissao:", cashBox.getBetComission(), ""));
			else
			{
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("COMISSAO", cashBox.getBetComission(), " (-)"));
				Printer.PrintText(getContext(), true, 3, 1, "------------   ");
			}
		}
		
		// Net results are printed for the own reseller, and in short-summary mode for any cash
		// box.
		if ((!Terminal.getCurrentTerminal().isResellerBetter() && Terminal.getCurrentTerminal().getIdReseller() == cashBox.getId()) || Terminal.getTerminal(false).isShortSummary(detailed))
		{
			if (!Terminal.getCurrentTerminal().isShortSummary(detailed))
			{
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Liquido Bruto:", cashBox.getNetGross(), ""));
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Valor Premios:", cashBox.getPrizeRelease(), ""));
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Liquido do Dia:", cashBox.getProfit(), ""));
			}
			else
			{
				// Short-summary mode prints net gross as "SALDO (=)" and, unless balances are
				// hidden, the signed previous balance with "(+)" and a dashed rule, which leads
				// into the current balance printed below.
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("SALDO:", cashBox.getNetGross(), " (=)"));
				
				if (!Terminal.getCurrentTerminal().isHideBalance(detailed))
				{
					Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth((cashBox.getLastBalance() < 0 ? "HAVER" : "DEVE") + " ANT.", cashBox.getLastBalance(), " (+)"));
					Printer.PrintText(getContext(), true, 3, 1, "------------   ");
				}
			}
			
			// Received, paid and, with registered reseller bettors, deposit and withdrawal lines
			// are printed in the full layout only.
			if (!Terminal.getCurrentTerminal().isShortSummary(detailed))
			{
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Recebido:", cashBox.getReceivement(), ""));
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Pago:", cashBox.getPayment(), ""));
				
				if (Terminal.getCurrentTerminal().isRegisterResellerBetters())
				{
					Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Depositos:", cashBox.getResellerBetterDeposit(), ""));
					Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Saques:", cashBox.getResellerBetterWithdraw(), ""));
				}
			} 
		}
		else
		{
			// Cash boxes that are not the own reseller, in the full layout, get prizes, Pix
			// deposits when positive, and deposit and withdrawal lines.
			Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Premios:", cashBox.getPrizeRelease(), ""));
			
			if (cashBox.getReceivement() > 0)
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Depositos Pix:", cashBox.getReceivement(), ""));
			
			Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Depositos:", cashBox.getResellerBetterWithdraw(), ""));
			Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Saques:", cashBox.getResellerBetterDeposit(), ""));
		}
		
		// Expense is printed under the same rule as on screen: positive and not short-summary.
		if (cashBox.getExpense() > 0 && !Terminal.getCurrentTerminal().isShortSummary(detailed))
			Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Despesa:", cashBox.getExpense(), ""));
		
		// Current balance: the full layout prints a separator and an absolute value with a sign
		// label; the own reseller in short-summary mode prints the signed value with "(=)".
		if (!Terminal.getTerminal(false).isHideBalance(detailed))
		{
			if (!Terminal.getCurrentTerminal().isResellerBetter() && Terminal.getCurrentTerminal().getIdReseller() == cashBox.getId())
			{
				if (!Terminal.getCurrentTerminal().isShortSummary(detailed))
				{
					Printer.PrintLine(getContext(), true);
					Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth((cashBox.getBalance() < 0 ? "Haver" : "Deve") + " Atual:", Math.abs(cashBox.getBalance()), ""));
				}
				else
					Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth((cashBox.getBalance() < 0 ? "HAVER" : "DEVE"), cashBox.getBalance(), " (=)"));
			}
			else
			{
				Printer.PrintLine(getContext(), true);
				Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth("Saldo Atual:", Math.abs(cashBox.getBalance()), ""));
			}
		}
		
		// Same three conditions as the withheld-commission row on screen; the printed label is
		// shortened.
		if (Terminal.getCurrentTerminal().isHasCommissionWithheld() && ClockService.getDifferenceInDays(date, ClockService.getDateIncrementDays(0)) == 0 && (cashBox.getBalanceComissionWithheld() != 0))
		{
			Printer.PrintLine(getContext(), true);
			Printer.PrintText(getContext(), true, 2, 3, Utils.getLabelLeftValueRigth((cashBox.getBalanceComissionWithheld() < 0 ? "Haver" : "Deve") + " Comis. Ret.:", Math.abs(cashBox.getBalanceComissionWithheld()), ""));
		}
		
		// The prize block is printed only when prizes exist and the current terminal is not in
		// short-summary mode.
		if (!listPrizes.isEmpty() && !Terminal.getCurrentTerminal().isShortSummary(detailed))
		{
			Printer.PrintLine(getContext(), true);
			
			if (!Terminal.getCurrentTerminal().isShortSummary(detailed))
			{
				Printer.PrintText(getContext(), true, 1, 3, "Premios Liberados" + (Terminal.getCurrentTerminal().isTest() ? " Teste" : ""));
				Printer.PrintLine(getContext(), true);
			}
			
			String lastSchedule = "";
			boolean lineFeed = false;
			
			for (Item item : listPrizes)
			{
				ItemCashBoxPrizes itemCashBoxPrizes = ((ItemCashBoxPrizes) item);
				
				// Compact form groups consecutive prizes under one schedule heading: a new heading
				// is printed whenever the schedule name changes, with a blank line before it
				// except for the first heading.
				if (Terminal.getTerminal(false).isShortSummary(false))
				{
					if (!lastSchedule.equals(itemCashBoxPrizes.getScheduleName()))
					{
						lineFeed = !lastSchedule.equals("");
						lastSchedule = itemCashBoxPrizes.getScheduleName();
						
						if (lineFeed)
							Printer.PrintLine(getContext(), false);
						
						Printer.PrintText(getContext(), true, 1, 1, itemCashBoxPrizes.getScheduleName());
						lineFeed = false;
					}
					
					// Poule text is the sanitized formatted draw date followed by the poule id,
					// padded with the prize value into one 32-column line.
					String poule = Utils.sanitizeDate(ClockService.getFormattedDate(ClockService.getFormattedDrawDate(itemCashBoxPrizes.getDrawDate()))) + itemCashBoxPrizes.getPouleId();
					
					Printer.PrintText(getContext(), true, 2, 1, fillStringBeforePrint(poule, Utils.labelConcatMoneyValue("", itemCashBoxPrizes.getValue(), 0)));
				}
				else
				{
					// Full form prints four lines per prize with a blank line between prizes, none
					// before the first.
					if (lineFeed)
						Printer.PrintLine(getContext(), false);
					
					Printer.PrintText(getContext(), true, 1, 3, itemCashBoxPrizes.getScheduleName());
					Printer.PrintText(getContext(), true, 1, 3, ClockService.getFormattedDate(ClockService.getFormattedDrawDate(itemCashBoxPrizes.getDrawDate())));
					Printer.PrintText(getContext(), true, 2, 3, "Numero Poule: " + itemCashBoxPrizes.getPouleId());
					Printer.PrintText(getContext(), true, 2, 3, Utils.labelConcatMoneyValue("Total Premio:", itemCashBoxPrizes.getValue(), 0));
					lineFeed = true;
				}
			}
			
			// Test terminals end the prize block with a test notice taken from a string resource,
			// with special characters removed.
			if (Terminal.getCurrentTerminal().isTest())
			{
				Printer.PrintLine(getContext(), true);
				Printer.PrintText(getContext(), true, 1, 1, Utils.removeSpecialCharacters(getActivity().getString(R.string.printer_test_prize_reliaze)));
			}
		}
		
		// As on screen, a non-empty header message closes the short-summary statement.
		if (Terminal.getTerminal(false).isShortSummary(detailed) && Terminal.getCurrentTerminal().getHeaderMessage().length() > 0)
		{
			Printer.PrintLine(getContext(), true);
			Printer.PrintText(getContext(), true, 1, 3, Terminal.getCurrentTerminal().getHeaderMessage());
		}
		
		// Feeds the paper and then opens Home, so printing is the last use of this fragment's
		// fields.
		Printer.PrintCr(getContext());
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container_home, new Home()).commit();
	}
	
	@Override
	public boolean sharedBlock()
	{
		// Always returns false for this screen.
		return false;
	}
	
	/**
	 * Print starts PrinterService.showPrintOptions with the static THIS and a null second
	 * argument; quit logs an empty error entry and opens Home.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
	{
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.id.navigation_print:
					PrinterService.showPrintOptions(THIS, null);
					return true;

                case R.id.navigation_print_quit:
                	Log.e("Cancel", "");
    				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    				fragmentManager.beginTransaction().replace(R.id.container_home, new Home()).commit();
					return true;
            }
            // Any other item is not handled and returns false.
            return false;
        }
    };
}
