/*
 * Posts one finished bet to the server and moves to the next screen according to the outcome. The
 * fragment holds the Bet and a FillBetGame callback that builds the follow-up screens.
 * onCreateView may mark the bet discarded, then schedules Send after the screen delay. On success
 * the pending copy is removed by poule id. A bet that was not discarded then gets its server id,
 * its creation time and, for instant bets, draw results and prizes before its receipt screen
 * opens. Any failure increases the attempt count and returns to the printing screen or the
 * game-choice screen, depending on the terminal's direct-printing setting.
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

import com.ralbetro.Adapters.Itens.ItemDraw;
import com.ralbetro.Adapters.Itens.ItemPrizeRelease;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.BetPending;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SenderBet extends Fragment implements FragmentScreen {

	FillBetGame father;

	Bet bet;

	public SenderBet(Bet betTemp, FillBetGame fatherTemp){
		bet = betTemp;
		father = fatherTemp;
	}

	/**
	 * Fills the bet's instant results up to five entries and copies the prizes of the first prize
	 * release. Reading the index equal to size() appends only the missing entries: with two
	 * already present, results 2, 3 and 4 are read. A results array too short for that throws
	 * JSONException, which Send's catch routes as a failure.
	 */
	private void ParseResultsAndPrizesForInstantBet(JSONObject betWithPrizesResultJSON) throws JSONException {

		JSONArray allResults = betWithPrizesResultJSON.getJSONObject("data").getJSONArray("results");

		while (bet.getInstantResult().size() < 5) {
			String result = Utils.getPlacingLabel(allResults.getJSONObject(bet.getInstantResult().size()));
			bet.getInstantResult().add(new ItemDraw(result, -1, false));
		}


		// getString on an array returns its JSON text, so an empty prize_releases array yields
		// "[]". The sum is then set to 0 and no prizes are added.
		if (betWithPrizesResultJSON.getJSONObject("data").getString("prize_releases").equals("[]")) {
			bet.setSumValueInstantPrizes(0);
		}else{
			JSONArray allPrizes = betWithPrizesResultJSON.getJSONObject("data")
					.getJSONArray("prize_releases").getJSONObject(0).getJSONArray("prizes");

			// The last constructor argument is true for every prize except the last one: with
			// three prizes it is true, true, false.
			for (int prizeReleasePosition = 0; prizeReleasePosition < allPrizes.length(); prizeReleasePosition++) {
				bet.getInstantPrizes().add(new ItemPrizeRelease(
						allPrizes.getJSONObject(prizeReleasePosition).getString("winning_guess"),
						allPrizes.getJSONObject(prizeReleasePosition).getJSONObject("bet_game").getJSONObject("modality_override")
								.getString("name"),
						"",
						allPrizes.getJSONObject(prizeReleasePosition).getString("winning_guess_placing"),
						allPrizes.getJSONObject(prizeReleasePosition).getJSONObject("bet_game").getDouble("value_per_guess"),
						allPrizes.getJSONObject(prizeReleasePosition).getDouble("value"),
						null,
						true,
						prizeReleasePosition < (allPrizes.length()-1)));
			}

			bet.setSumValueInstantPrizes(betWithPrizesResultJSON.getJSONObject("data")
					.getJSONArray("prize_releases").getJSONObject(0).getDouble("value"));
		}
	}

	private void Send() {
		// A bet whose build started one day or more before the current clock is refused without
		// sending any request.
		if (ClockService.getDifferenceInDays(bet.getBuildStart(), ClockService.getClock()) >= 1){
			Toast.makeText(getActivity().getApplicationContext(), "Aposta não pode ser finalizada!", Toast.LENGTH_SHORT).show();
			getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
		} else {

			HttpConnection conn = new HttpConnection();
			String message = "";
			String id = UUID.randomUUID().toString();
			String betUrl = Utils.getHostUrl() + bet.getTypeBet() + ".json?include=prize_releases.prizes.bet_game.modality_override";
			String betStringJson = bet.getBetJsonStringSend(false);

			conn.execute(betUrl, "POST", betStringJson);
			new HttpGraylog().execute(id, "(" + betUrl + ") -> " + betStringJson, "INPUT", "bet");

			try {
				message = conn.get();
				if (!message.contains("Erro")) {
					// The pending copy is removed as soon as the server accepts the bet, before
					// the response is parsed, so a later JSONException still leaves it removed.
					BetPending.removeByPouleId(bet.getPouleId());
					// A bet discarded in onCreateView is still posted, but it ends on Home with
					// the cancelled toast instead of the receipt.
					if (bet.getDiscartedAt() == null) {

						if (bet.isInstant()) {
							// Parsed before the id is read. A JSONException here skips the
							// remaining steps and takes the failure route.
							ParseResultsAndPrizesForInstantBet(new JSONObject(message));
						}

						Utils.showLongLog(message);
						JSONObject json = new JSONObject(message).getJSONObject("data");
						bet.setSistemId(json.getInt("id"));
						bet.setCreatedAt(ClockService.getDateByJsonFormat(json.getJSONObject("attributes").getString("created_at"), false));
						Toast.makeText(getActivity().getApplicationContext(), "Aposta cadastrada com sucesso!", Toast.LENGTH_SHORT).show();
						// printerBet(true) is reached only after the server id and created_at have
						// been set on the bet.
						getFragmentManager().beginTransaction().replace(R.id.container_home, father.printerBet(true)).commit();
					}else{
						Toast.makeText(getActivity().getApplicationContext(), "Aposta cadastrada como cancelada!", Toast.LENGTH_SHORT).show();
						getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
					}
				} else {
					father.setAttempts();
					Utils.showHttpErrorMessage(getActivity().getApplicationContext(), message);
					Toast.makeText(getActivity().getApplicationContext(), "Erro ao cadastrar aposta, tente novamente!", Toast.LENGTH_SHORT).show();
					if (Terminal.getTerminal(false).isDirectPrinting()) {
						getFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(false)).commit();
					} else {
						getFragmentManager().beginTransaction().replace(R.id.container_home, father.printerBet(false)).commit();
					}
				}
			} catch (ExecutionException | InterruptedException | JSONException e) {
				e.printStackTrace();
				father.setAttempts();
				if (Terminal.getTerminal(false).isDirectPrinting()) {
					getFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(false)).commit();
				} else {
					getFragmentManager().beginTransaction().replace(R.id.container_home, father.printerBet(false)).commit();
				}
			}

			new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(message), "OUTPUT", "bet");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_download, container, false);
		Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
		
		TextView texto = (TextView) rootView.findViewById(R.id.labelDownloader);
		texto.setText("Enviando \n Aposta");


		// Equal build start and finish times mark the bet as discarded locally. Send still posts
		// it afterwards and then follows the discarded branch.
		if(bet.getBuildFinish().equals(bet.getBuildStart())) {
			// A duration of 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(getContext(), "Aposta descartada! Seu aplicativo apresenta falhas, por favor contate o responsável.", 0).show();
			bet.setDiscartedAt();
		}
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() == null) return;
				Send();
			}
		}, getActivity().getResources().getInteger(R.integer.delay_screen));
		notShowNavigationScreen(container);
		return rootView.getRootView();
	}

	
}
