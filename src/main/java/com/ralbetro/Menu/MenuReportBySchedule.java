/*
 * Shows a menu of today and the six previous days, plus an "Outra data" item that opens a masked
 * date-entry dialog. Whichever date is chosen goes to searchAllOrSelect, which asks whether to
 * pick lotteries or take all of them. Both paths end in getSchedulesSelectedsR, which opens
 * DownloadReportSale with the chosen schedule ids. The static THIS is set in onCreateView and lets
 * MenuSelectionSchedules call back into this fragment. The static alerta always holds the last
 * dialog created, and the listeners close dialogs through it. onStop and onResume share
 * Utils.flagStopMenu so that a daily terminal block sends the user back to Home.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Downloaders.DownloadReportSale;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Interface.SelectedSchedulesRepit;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuReportBySchedule extends Fragment implements FragmentScreen, MenuSimple, SelectedSchedulesRepit {

	List<ItemSimple> lists;
	/**
	 * Set in onCreateView and passed to MenuSelectionSchedules as the callback that later receives
	 * getSchedulesSelectedsR, so it must be assigned before the "Selecionar Loteria" option is
	 * used.
	 */
	public static SelectedSchedulesRepit THIS;
	/**
	 * Holds whichever dialog was created last, the date dialog or the lottery-choice dialog; each
	 * new dialog overwrites it, and the text watcher, key listener and choice listener cancel or
	 * dismiss through it.
	 */
	private static AlertDialog alerta;

	@Override
	public void Menu_Actions(int code) {
		// Code 1 comes from the "Outra data" item; every other code is a day offset from 0 to -6
		// built in onCreateView, so the two never collide.
		if (code == 1 ){

			final AlertDialog.Builder newDate = new AlertDialog.Builder(getContext());
			View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
			newDate.setTitle("Digite a data desejada:");
			final EditText editText = (EditText) inflate.findViewById(R.id.editTextPouleId);
			final EditText text = editText;
			// Each typed character takes the place of the first underscore in this mask, so the
			// user fills the date without typing the slashes or the "20" prefix.
			text.setText("__/__/20__");
			text.requestFocus();
			text.setSelection(0);

			text.addTextChangedListener(new TextWatcher() {
				private boolean mUpdating;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Trace: the user types "1" into "__/__/20__" with the cursor at 0, giving
					// "1__/__/20__"; the else branch drops the first underscore, leaving
					// "1_/__/20__"; that setText fires this method again with mUpdating true,
					// which moves the cursor to the next underscore at index 1.
					if (text.getText().toString().contains("_")) {
						if (mUpdating) {
							mUpdating = false;
							int pos = text.getText().toString().indexOf('_');
							text.setSelection(pos);
						} else if (before > 0) {
							alerta.cancel();
							Menu_Actions(1);
						}else{
							mUpdating = true;
							String print = text.getText().toString().substring(0, text.getText().toString().indexOf('_')).concat(text.getText().toString().substring(text.getText().toString().indexOf('_') +1 ));
							text.setText(print);
						}
					}else{
						// With no underscores left the date is complete; if Utils.verifyInputDate
						// rejects it, the dialog restarts after the toast, otherwise the cursor
						// goes to the end.
						if (Utils.verifyInputDate(getContext(), text.getText().toString(),true,false)) {
							text.setSelection(text.getText().length());
						} else {
							Toast.makeText(getContext(), "Relatorio de Vendas não permite dias futuros!", Toast.LENGTH_LONG).show();
							alerta.cancel();
							Menu_Actions(1);
						}

					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int cont, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			text.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter closes the dialog and either continues with the parsed date or reopens
					// the entry dialog; DEL likewise restarts the whole input instead of removing
					// one character.
					if(keyCode == KeyEvent.KEYCODE_ENTER) {
						alerta.cancel();
						if (Utils.verifyInputDate(getContext(), text.getText().toString(),true,false)) {
							searchAllOrSelect(getFormattedDate(text.getText().toString()));
						} else {
							Menu_Actions(1);
						}
						return true;
					}else if (keyCode == KeyEvent.KEYCODE_DEL){
						alerta.cancel();
						Menu_Actions(1);
						return true;
					} else return false;

				}

			});

			newDate.setView(inflate);

			// The OK button repeats the Enter path, so both ways of confirming validate the date
			// in the same way.
			newDate.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if (Utils.verifyInputDate(getContext(), text.getText().toString(), true,false)) {
						searchAllOrSelect(getFormattedDate(text.getText().toString()));
					} else {
						Menu_Actions(1);
					}
				}
			});
			newDate.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alerta = newDate.create();
			alerta.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alerta.show();

		}else{
			// The offset is turned into a date (0 is today, -1 is yesterday) and normalised with
			// the same getDateChangeTime call that getFormattedDate uses.
			searchAllOrSelect(ClockService.getDateChangeTime(ClockService.getDateIncrementDays(code), false));
		}
	}

	/**
	 * Joins the schedule ids into a comma list by stripping the brackets from ArrayList.toString,
	 * e.g. [3, 7] becomes "3, 7" with the space kept; the all flag is passed to DownloadReportSale
	 * unchanged, and the transaction is not put on the back stack.
	 */
	@Override
	public void getSchedulesSelectedsR(final Date date, final ArrayList<ScheduleOverride> schedules, boolean all) {
		ArrayList<Integer> idss = new ArrayList<>();
		for (ScheduleOverride schedule:schedules) {
			idss.add(schedule.getIdLotterySchedule());
		}
		if (all) {
			getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadReportSale(date, idss.toString().replace("[", "").replace("]", ""), true)).commit();
		}else{
			getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadReportSale(date, idss.toString().replace("[", "").replace("]", ""), false)).commit();
		}

	}

	private Date getFormattedDate(String inputDate){
		return ClockService.getDateChangeTime(ClockService.getFormattedDrawDate(inputDate), false);
	}

	/**
	 * The schedules are fetched once, before the dialog is shown, so both options work on the same
	 * list; option 0 opens MenuSelectionSchedules on the back stack so the user can return here,
	 * and option 1 reports every schedule at once.
	 */
	private void searchAllOrSelect(final Date date) {
		final ArrayList<String> options = new ArrayList<>();
		options.add("Selecionar " + "Loteria");
		options.add("Todas " + "Loterias");

		options.trimToSize();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
				getContext(),
				android.R.layout.simple_list_item_1, options);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
		builderSingle.setTitle("Relatorio Diario");
		final ArrayList<ScheduleOverride> schedules = ScheduleOverride.getAllSchedulesAvailable(date, -1, false, true, false);
		builderSingle.setSingleChoiceItems(arrayAdapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuSelectionSchedules(date, schedules ,MenuReportBySchedule.THIS, false, true)).addToBackStack(null).commit();
								break;
							case 1:
								getSchedulesSelectedsR(date, schedules, true);
								break;
						}
						// alerta refers to this choice dialog here, since it is reassigned below
						// before any click can happen.
						alerta.dismiss();
					}
				});
		alerta = builderSingle.create();
		alerta.show();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//create View
		View root = inflater.inflate(R.layout.fragment_menu, container, false);
		ListView list = (ListView) root.findViewById(R.id.options);
		showNavigationScreen(container, R.id.navigation );
		// Clears any block flag left over from before, so onResume does not bounce straight back
		// to Home on first display.
		Utils.flagStopMenu = false;
		lists = new ArrayList<>();
		THIS = this;

		// Runs for i = 0 to -6, giving seven day items whose code is their offset, which
		// Menu_Actions passes to getDateIncrementDays.
		for (int i=0; i>-7; i--){
			Log.e("i", String.valueOf(i));
			lists.add(new ItemSimple(ClockService.getFormattedDateIncrementDays(i), i));
		}
		lists.add(new ItemSimple("Outra data", 1));

		list.setAdapter(new MenuItemSimpleAdapter(getContext(), lists, this));
		return root;
	}

	@Override
	public void onResume() {
		// Set by onStop when the terminal has a daily block; on return the menu is replaced by
		// Home and the flag is cleared.
		if (Utils.flagStopMenu) {
			Utils.flagStopMenu= false;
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
		// Only records the block; the navigation to Home waits for the next onResume.
		if (Terminal.getTerminal(false).isDailyTerminalBlocking()){
			Utils.flagStopMenu = true;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
