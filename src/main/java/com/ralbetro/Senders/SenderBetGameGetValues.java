/*
 * Asks the server to derive one bet-game value from another, then reopens the value-input screen
 * with both values filled in. onCreateView schedules Download after 10 ms. Download posts the
 * BetGame body built from value and the divisor flag, waits for the reply, and passes the pair of
 * values to the FillBetGame callback's showInputValue.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.BetGame;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderBetGameGetValues extends Fragment implements FragmentScreen {

	BetGame betGame;
	double value;
	boolean divisor;
	
	FillBetGame father;
	
	public SenderBetGameGetValues(BetGame betGame, boolean divisor, double value, FillBetGame father) {
		this.betGame = betGame;
		this.father = father;
		this.value = value;
		this.divisor = divisor;
	}
	
	private void Download() {
		HttpConnection conn = new HttpConnection();
    	String message ="";
		String id = UUID.randomUUID().toString();
    	
    	// The divisor flag picks the endpoint, bet_games/divisor or bet_games/multiplier, and
    	// through getBetJsonStringSend it also shapes the request body.
    	String betGameUrl = Utils.getHostUrl() + "bet_games/"+(divisor? "divisor": "multiplier");
    	String betGameStringJson = betGame.getBetJsonStringSend(value, divisor);
    	
    	conn.execute(betGameUrl, "POST", betGameStringJson);
    	new HttpGraylog().execute(id, "("+betGameUrl+") -> "+betGameStringJson, "INPUT", "bgv");
		
    	try {
    		message = conn.get();
    		if(!message.contains("Erro")) {

    			try {
    				// Parsing here also requires a data object. Without it, the JSONException
    				// route is taken before any screen change.
    				Log.e("", new JSONObject(message).getJSONObject("data").toString());
					// In divisor mode the entered value stays the second argument and the server's
					// value_per_guess fills the first. In multiplier mode the entered value is the
					// first argument and the server's value is the second. Example: divisor mode
					// with value 10 and a reply value_per_guess of 2.5 gives showInputValue(true,
					// 2.5, 10).
					if(divisor) {
						getFragmentManager().beginTransaction().replace(R.id.container_home,
    							father.showInputValue(true,
    				    				new JSONObject(message).getJSONObject("data").getDouble("value_per_guess"),
    				    				value)).commit();
	    			} else {
	    				getFragmentManager().beginTransaction().replace(R.id.container_home,
	    						father.showInputValue(true,
	    			    				value,
	    			    				new JSONObject(message).getJSONObject("data").getDouble("value"))).commit();
						
					}
				} catch (JSONException e) {e.printStackTrace();
					getFragmentManager().beginTransaction().replace(R.id.container_home,  father.showInputValue(true, 0, 0)).commit();
				}
    			
    		}else{
    			//SE NÃO, MOSTRA A MESMA TELA
				Utils.showHttpErrorMessage(getActivity().getApplicationContext(), message);
				// On an error the input screen is shown again with both values at 0. A
				// JSONException above does the same.
				getFragmentManager().beginTransaction().replace(R.id.container_home,  father.showInputValue(true, 0, 0)).commit();
    		}
    	}catch (ExecutionException e) {e.printStackTrace();
		} catch (InterruptedException e){e.printStackTrace();}
    	
    	// Logs the reply under the same id as the request log. If get threw, message is still
    	// empty.
    	new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(message), "OUTPUT", "bgv");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_download, container, false);
		Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
		
		TextView texto = (TextView) rootView.findViewById(R.id.labelDownloader);
		texto.setText("Calculando Aposta");
		
		Handler handle = new Handler(); 
		handle.postDelayed(new Runnable() {
			public void run() { if (getActivity() == null) return; Download();}}, 10);
		notShowNavigationScreen(container);
		return rootView;
	}
}
