/*
 * Reports the discard of one bet, identified by the id given to the constructor, and prints a
 * cancellation receipt when the server accepts it. onCreateView schedules Send after the screen
 * delay. Send builds the body with CreateJsonSend, posts it and waits for the reply. On success it
 * counts a use against the cancel limit, then moves to PrintReceiptCancelBet with the server's
 * creation time. A rejected request shows an error and returns to Menu.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrintReceiptCancelBet;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderCancelBet extends Fragment implements FragmentScreen {
	
	String betId;
	
	public SenderCancelBet(String betId){
		this.betId = betId;
	}
	
	/**
	 * Builds {"data":{"type":"terminal_bet_discards","attributes":{...}}} with this terminal's id,
	 * the given bet id and the current formatted clock as the discard time. Returns null if any
	 * put fails.
	 */
	private String CreateJsonSend(String cancelBetID){
		JSONObject mainJSONObject = new JSONObject();
		JSONObject containerJSON = new JSONObject();
		JSONObject arrayResultsJSON = new JSONObject();
		try {
			arrayResultsJSON.put("terminal_id", Terminal.getTerminal(false).getIdTerminal());
			arrayResultsJSON.put("bet_poule_id", cancelBetID);
			arrayResultsJSON.put("bet_discarded_at", ClockService.getFormattedClock());
			containerJSON.put("type", "terminal_bet_discards");
			containerJSON.put("attributes", arrayResultsJSON);
			mainJSONObject.put("data", containerJSON);
			Log.e("Json message", mainJSONObject.toString());
			return mainJSONObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void Send() {
		HttpConnection conn = new HttpConnection();
		String id = UUID.randomUUID().toString();
		String cancelUrl = Utils.getHostUrl() + "terminal_bet_discards.json";
		String cancelStringJson = CreateJsonSend(betId);
		// A null body from CreateJsonSend is passed to the connection unchanged, and string
		// concatenation turns it into the text null in the request log.
		conn.execute(cancelUrl, "POST", cancelStringJson);
		new HttpGraylog().execute(id, "("+cancelUrl+") -> "+cancelStringJson, "INPUT", "cbt");
		
		String message ="";
		try {
			message = conn.get();
			if(!message.contains("Erro")) {
				// A use under Utils.LIMIT_CANCEL is recorded before created_at is parsed. A
				// JSONException therefore leaves it counted and prints the receipt with the clock's time.
				Terminal.getCurrentTerminal().addUsed(Utils.LIMIT_CANCEL);
				// created_at is read directly under data, not under an attributes object.
				Date date = ClockService.getDateByJsonFormat(new JSONObject(message).getJSONObject("data").getString("created_at"), false);		
				getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintReceiptCancelBet(betId,date)).commit();
			}else{
				//avisa que não foi possível cancelar a aposta
    			if(Utils.getCodeByErrorMessage(message) == 422)
    				Toast.makeText(getActivity().getApplicationContext(), "A aposta "+betId+ ", não pode ser cancelada!", Toast.LENGTH_SHORT).show();
    			else
    				Utils.showHttpErrorMessage(getActivity().getApplicationContext(), message);
    			// A 422 reply gets a toast naming the bet, and any other error goes to the shared
    			// HTTP error display. Both cases end on Menu.
    			getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
			}
		}catch (ExecutionException e) {e.printStackTrace();
		} catch (InterruptedException e){e.printStackTrace();
		} catch (JSONException e) {e.printStackTrace();
			getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintReceiptCancelBet(betId, ClockService.getClock())).commit();
		}
		
		// The reply log reuses the request's id. After an ExecutionException or
		// InterruptedException, message is still empty and this method makes no screen change.
		new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(message), "OUTPUT", "cbt");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_download, container, false);
		Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
		
		TextView texto = (TextView) rootView.findViewById(R.id.labelDownloader);
		texto.setText("Enviando Cancelamento");
		
		Handler handle = new Handler(); 
		handle.postDelayed(new Runnable() {
			public void run() { if (getActivity() == null) return; Send();}
		}, getActivity().getResources().getInteger(R.integer.delay_screen));
		notShowNavigationScreen(container);
		return rootView;
	}
}
