/*
 * Shows the actions for one bettor described by a JSON object. The constructor reads the bettor's
 * name, id, balance, and the id and init password of the first terminal. onCreateView builds the
 * menu, and Menu_Actions sends each item code to a sender fragment, the password screen, the
 * cash-box statement or the transfer flow. A transfer runs readTransferValue to show a
 * currency-masked input dialog, then verifyTranferValue to check the amount, then a confirmation
 * dialog that opens SenderTransfers. The dialog field links the first two steps.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Home;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderInactivateResellerBetter;
import com.ralbetro.Senders.SenderInactivateTerminal;
import com.ralbetro.Senders.SenderNewInitializePassword;
import com.ralbetro.Senders.SenderTransfers;
import com.ralbetro.ShowTerminalBetter;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuResellerBetter extends Fragment implements MenuSimple {

	JSONObject json;
	List<ItemSimple> list;
	/**
	 * Created by readTransferValue and dismissed by verifyTranferValue, so verifyTranferValue may
	 * only run after an input dialog exists.
	 */
	AlertDialog dialog;
	/**
	 * The parsed transfer amount, kept as a field because the confirmation listener reads it after
	 * verifyTranferValue has returned.
	 */
	double value;
	String name;
	int resselerBetterId;
	double balance;
	String initPassword;
	String terminalId;


	/**
	 * Only the first entry of "terminals" is read. If a JSONException occurs, name, balance and
	 * initPassword get fallbacks, while fields not yet reached, such as terminalId, keep their
	 * defaults.
	 */
	public MenuResellerBetter(JSONObject json){
		this.json = json;
		try {
			name = json.getString("name");
			resselerBetterId = Integer.parseInt(json.getString("id"));
			balance = json.getDouble("balance");
			terminalId = json.getJSONArray("terminals").getJSONObject(0).getString("id");
			// A null init_password becomes "", and onCreateView reads an empty password as
			// "Solicitar Senha".
			if (!json.getJSONArray("terminals").getJSONObject(0).isNull("init_password")) {
				initPassword = json.getJSONArray("terminals").getJSONObject(0).getString("init_password");
			}else{
				initPassword = "";
			}
		} catch (JSONException e) {
			name = "Apostador";
			balance = 0;
			initPassword = "";
			e.printStackTrace();
		}
	}

	private void readTransferValue() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
		alertDialog.setTitle("Valor da Transferencia");
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
		final EditText editText = (EditText) inflate.findViewById(R.id.editTextPouleId);
		final EditText input = editText;
		input.requestFocus();
		input.setHint("Valor");
		input.addTextChangedListener(new TextWatcher() {
			private boolean mUpdating;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String userInput;
				String print;
				// Skips the nested call caused by this watcher's own setText, which would
				// otherwise reformat the text endlessly.
				if (mUpdating) {
					mUpdating = false;
					return;
				}
				// Non-digits are stripped, and the digits are read as cents: typing 1, 2, 3 gives
				// "123", which is 1.23, formatted by Utils.moneyValue; with no digits left,
				// parseDouble throws and the value becomes 0.0.
				if (s.length() <= 10) {
					mUpdating = true;
					// Filter out character you don't want like space and any alphabet
					userInput = s.toString().replaceAll("[^0-9]", "");
					// Update with currency format
					try{
						print = Utils.moneyValue(Double.parseDouble(userInput)/100.0);
					}catch (Exception e){
						e.printStackTrace();
						print = Utils.moneyValue(0.0);
					}
					input.setText(print);
					input.setSelection(input.getText().length());
				}else{
					// Past 10 characters, only the first 11 are kept, so any further keystrokes
					// are dropped and the amount stops growing.
					mUpdating = true;
					// Filter out character you don't want like space and any alphabet
					userInput = s.subSequence(0, 11).toString().replaceAll("[^0-9]", "");
					// Update with currency format
					try{
						print = Utils.moneyValue(Double.parseDouble(userInput)/100.0);
					}catch (Exception e){
						e.printStackTrace();
						print = Utils.moneyValue(0.0);
					}
					input.setText(print);
					input.setSelection(input.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					// Both the down and up events of Enter are consumed, but only ACTION_DOWN runs
					// the check, so one press verifies the value once.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						verifyTranferValue(input.getText().toString());
					}
					return true;
				}
				return false;
			}
		});
		alertDialog.setView(inflate);

		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				verifyTranferValue(input.getText().toString());
			}
		});

		alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dialog = alertDialog.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Dismisses the input dialog, then parses the digits as cents again (e.g. "1234" becomes
	 * 12.34). A value of zero or one above the terminal's available credit shows a toast and
	 * reopens the input; otherwise a confirmation is shown, and CANCELA also reopens the input.
	 */
	private void verifyTranferValue(String inputValue){

		dialog.dismiss();
		String print = inputValue.replaceAll("[^0-9]", "");
		try{
			value = Double.parseDouble(print)/100.0;
		}catch (Exception e){
			e.printStackTrace();
			value = 0;
		}
		Log.e("Valor da Transferencia", "" + inputValue);
		if (value <= 0){
			Toast.makeText(getContext(), "O valor tem que ser maior de 0,01", Toast.LENGTH_SHORT).show();
			readTransferValue();
		}else if(value > Terminal.getTerminal(false).getAvailableCredit()){
			Toast.makeText(getContext(), "O valor é maior que o limite disponível", Toast.LENGTH_SHORT).show();
			readTransferValue();
		} else{
			//alert warning confirme
			new AlertDialog.Builder(getActivity())
					.setTitle("Confirmar")
					.setMessage("Confirma a transferencia no valor de " +Utils.labelConcatMoneyValue("",value, 0) + " para o apostador " + name + "!")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("CONFIRMA",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try {
								// Moves the amount from the current terminal's cash box to the
								// first cash box id in the bettor's JSON; if a key is missing, the
								// exception is only printed and no transfer fragment is opened.
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderTransfers(
										Terminal.getTerminal(false).getIdCashbox(),
										Terminal.getTerminal(false).getResellerName(),
										Integer.parseInt(json.getJSONArray("cash_boxes").getJSONObject(0).getString("id")),
										json.getString("name"),
										value,
										"reseller_better_deposit", "Referente a deposito feito para " + json.getString("name"))).commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					})
					.setNeutralButton("CANCELA",new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							readTransferValue();
						}
					})
					.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//create View
		View root = inflater.inflate(R.layout.fragment_menu, container, false);
		ListView listView = (ListView) root.findViewById(R.id.options);
		Utils.flagStopMenu = false;
		// The title shows the bettor's name and the absolute value of the balance.
		Utils.setAplicationTitle(getActivity(), Utils.labelConcatMoneyValue(name.concat(" -"), Math.abs(balance),0));
		list = new ArrayList<ItemSimple>();
		// Item codes: 0 or 2 for the password, depending on whether one exists, 1 for the
		// transfer, 3 for the statement, 4 for the terminal toggle and 5 for deletion.
		if (initPassword.isEmpty()) {
			list.add(new ItemSimple("Solicitar Senha", 0));
		}else {
			list.add(new ItemSimple("Visualizar Senha", 2));
		}

		list.add(new ItemSimple("Adicionar Saldo", 1));
		list.add(new ItemSimple("Extrato", 3));
		try {
		// Both labels use code 4 and open SenderInactivateTerminal; if "kept" is missing, the item
		// is left out.
		if(json.getJSONArray("terminals").getJSONObject(0).getBoolean("kept")){
			list.add(new ItemSimple("Inativar Terminal", 4));
		}else{
			list.add(new ItemSimple("Ativar Terminal", 4));
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list.add(new ItemSimple("Deletar Apostador", 5));
		listView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
		return root;
	}

	@Override
	public void Menu_Actions(int code) {
		switch (code){
			case 0:
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderNewInitializePassword(json)).commit();
				break;
			case 1:
				readTransferValue();
				break;
			case 2:
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new ShowTerminalBetter(name, terminalId, initPassword)).commit();
				break;
			case 3:
				// Only the statement is put on the back stack; the other actions replace this menu
				// with no way back.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCashBox(resselerBetterId)).addToBackStack(null).commit();
				break;
			case 4:
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderInactivateTerminal(json)).commit();
				break;
			case 5:
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderInactivateResellerBetter(json)).commit();
				break;
		}
	}


	@Override
	public void onResume() {
		// A flag set by onStop during a daily terminal block sends the user to Home on return, and
		// the flag is cleared.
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
