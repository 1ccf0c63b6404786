/*
 * Lists the bets handed to the constructor and acts on the one tapped. When the current terminal's
 * isReprintBets flag is off, tapping a bet repeats it at once through DownloadBet mode 1. When the
 * flag is on, a dialog offers reprint (mode 2) or repeat (mode 1). Discarded bets cannot be
 * reprinted, and instant bets cannot be repeated. A reprint that hits the terminal's reprint limit
 * shows ShowAlertLimit instead. onStop and onResume share Utils.flagStopMenu to return to Home
 * after a daily terminal block.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemBetReprint;
import com.ralbetro.Adapters.MenuItemBetReprintAdapter;
import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.ShowAlertLimit;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuReprintBets extends Fragment implements MenuSimple, FragmentScreen{

	List<ItemBetReprint> list;
	/**
	 * Holds the last option dialog so that its own click listener can dismiss it.
	 */
	private static AlertDialog alerta;

	/**
	 * The list is stored as given; Menu_Actions treats its code as an index into it, so the list
	 * must not shrink while this fragment is shown.
	 */
	public MenuReprintBets(List<ItemBetReprint>list){
		super();
		this.list=list;
	}


	@Override
	public void Menu_Actions(final int code) {
		// Without the reprint permission there is no dialog, and a tap goes straight to the repeat
		// path; the duration 1 passed to the toasts is Toast.LENGTH_LONG.
		if (!Terminal.getCurrentTerminal().isReprintBets()) {
			if (!list.get(code).isInstant()) {
				getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBet(list.get(code).getPouleNumber(), 1, null,false, null)).commit();
			}else{
				Toast.makeText(getContext(),"Apostas instantaneas não podem ser repetidas!",1).show();
			}
		}else{
		ArrayList<String> options = new ArrayList<>();
		options.add("Reimprimir");
		options.add("Repetir");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getContext(),
				android.R.layout.simple_list_item_1, options);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
		builderSingle.setTitle("Aposta - " + list.get(code).getPouleNumber());
		builderSingle.setSingleChoiceItems(arrayAdapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case 0:
								// Reprint is refused for discarded bets; when checkLimitedBlock
								// reports the reprint limit, ShowAlertLimit is added on top of the
								// container rather than replacing it.
								if (!list.get(code).isDiscarted()) {
									if (Terminal.getCurrentTerminal().checkLimitedBlock(Utils.LIMIT_REPRINT)) {
										Log.e("Poule", list.get(code).getPouleNumber());
										ShowAlertLimit showAlertLimit = ShowAlertLimit.newInstance(list.get(code).getPouleNumber(), ClockService.getClock(), Utils.LIMIT_REPRINT);
										getFragmentManager().beginTransaction().add(R.id.container_home, showAlertLimit).commit();
									} else {
										// Mode 2 asks DownloadBet to reprint the poule.
										getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBet(list.get(code).getPouleNumber(), 2, null, false, null)).commit();
									}
								} else {
									Toast.makeText(getContext(), "Apostas canceladas não podem ser reimpressas!", 1).show();
								}
								break;
							case 1:
								if (!list.get(code).isInstant()) {
									// Here which is always 1, so this is the same repeat mode that
									// the direct path uses.
									getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBet(list.get(code).getPouleNumber(), which, null, false, null)).commit();
								}else{
									Toast.makeText(getContext(),"Apostas instantaneas não podem ser repetidas!",1).show();
								}
								break;
						}
						alerta.dismiss();
					}
				});
		alerta = builderSingle.create();
		alerta.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//create View
		View root = inflater.inflate(R.layout.fragment_menu, container, false);
		ListView listView = (ListView) root.findViewById(R.id.options);
		// Resets any stale block flag before the list is shown, so onResume does not jump to Home.
		Utils.flagStopMenu= false;
		showNavigationScreen(container, R.id.navigation );

		listView.setAdapter(new MenuItemBetReprintAdapter(getContext(), list, this));
		return root;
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
