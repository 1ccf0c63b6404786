/*
 * Sends stored pending bets to the server one per pass, then moves on to the terminal-updates
 * download once none remain. onCreateView checks the BetPending table and, after the screen delay,
 * calls Send. A successful or 422-rejected post deletes that row and replaces this fragment with a
 * fresh instance, so the cycle repeats until the table is empty. Any other error, or an exception
 * while waiting for the reply, hands over to DownloadBet for that bet's poule id and keeps the
 * row.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Downloaders.DownloadTerminalUpdates;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.BetPending;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class SendBetPending extends Fragment implements FragmentScreen {

	private void Send(){

		List<BetPending> betPendings = SugarRecord.listAll(BetPending.class);

		// The empty case leads to the same next screen as onCreateView's own count check.
		if (betPendings.isEmpty()) {
			getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminalUpdates()).commit();
		}else{
			HttpConnection connection = new HttpConnection();
			String message = "";
			// The row is picked by the static index trySendBetPendings held in
			// DownloadTerminalUpdates, not always the first. An index at or past the list size
			// makes List.get throw IndexOutOfBoundsException.
			BetPending betSaved = betPendings.get(DownloadTerminalUpdates.trySendBetPendings);
			String id = UUID.randomUUID().toString();
			String betUrl = Utils.getHostUrl() + betSaved.getTypeBet() + ".json?include=prize_releases.prizes.bet_game.modality_override";
			String betStringJson = betSaved.getPouleStringJSON();

			connection.execute(betUrl, "POST", betStringJson);
			// The same random id tags this request log and the response log sent at the end,
			// pairing the two entries.
			new HttpGraylog().execute(id, "(" + betUrl + ") -> " + betStringJson, "INPUT", "bet");

			try {
				message = connection.get();
				// A 422 code is handled like success, so the bet counts as sent and its row is
				// deleted. Example: a reply containing "Erro" with code 500 goes to DownloadBet,
				// while the same reply with 422 takes the delete branch.
				if (message.contains("Erro") && Utils.getCodeByErrorMessage(message) != 422) {
					Fragment fragment = new DownloadBet(betSaved.getPouleId(), 4, null, false, null);
					getFragmentManager().beginTransaction().replace(R.id.container_home, fragment).commit();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), "Aposta cadastrada como cancelada!", Toast.LENGTH_SHORT).show();
					SugarRecord.delete(betSaved);
					getFragmentManager().beginTransaction().replace(R.id.container_home, new SendBetPending()).commit();
				}
			}catch (ExecutionException e) {e.printStackTrace();
				Fragment fragment = new DownloadBet(betSaved.getPouleId(), 4, null, false, null);
				getFragmentManager().beginTransaction().replace(R.id.container_home, fragment).commit();
			} catch (InterruptedException e){e.printStackTrace();
				Fragment fragment = new DownloadBet(betSaved.getPouleId(), 4, null, false, null);
				getFragmentManager().beginTransaction().replace(R.id.container_home, fragment).commit();
			}

			// Runs after the next screen has been chosen. After an exception, message is still the
			// empty string set above.
			new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(message), "OUTPUT", "bet");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_download, container, false);
		Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
		TextView texto = (TextView) rootView.findViewById(R.id.labelDownloader);
		texto.setText("Enviando \n Aposta Canceladas");

		if (SugarRecord.count(BetPending.class) > 0) {
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) return;
					Send();}
			}, getActivity().getResources().getInteger(R.integer.delay_screen));
		}else{
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,
					new DownloadTerminalUpdates()).commit();
		}

		notShowNavigationScreen(container);
		return rootView;
	}
}
