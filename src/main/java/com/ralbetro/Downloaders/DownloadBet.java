/*
 * Fetches one bet from the server, either by poule id or as this terminal's latest kept bet of the
 * day, and sends the app to the next screen according to an action code: repeat, reprint, prize
 * lookup, cancellation checks or verification of a sent bet. onCreateView sets the title and
 * label, then posts Download after a configured delay. Download builds the query URL and waits for
 * the HttpConnection result. It then branches on error text, an empty data list or a found bet,
 * and replaces the fragment in container_home. Parser turns one bet JSON object into a Bet, and
 * the other helpers extract prize items and totals. Each request is logged twice under one random
 * UUID, as INPUT before waiting and as OUTPUT at the end.
 */
package com.ralbetro.Downloaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.ralbetro.Interface.Item;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Menu.MenuScheduleForDate;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.BetGame;
import com.ralbetro.Objects.BetPending;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrintBet;
import com.ralbetro.Printers.PrintReceiptPrizeRelease;
import com.ralbetro.R;
import com.ralbetro.Senders.SendBetPending;
import com.ralbetro.Senders.SenderBet;
import com.ralbetro.Senders.SenderCancelBet;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.ShowAlertLimit;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
	Buscas de aposta, no caso repetir, reimprimir, cancelar e buscar premios
*/

public class DownloadBet extends Fragment implements FragmentScreen {
	/**
	 * Action code set by the caller. Download branches on 0 to 5: 0 cancellation with limit check,
	 * 1 repeat, 2 reprint, 3 prizes, 4 check of a pending cancellation, 5 verification. Action 0
	 * and any other value get the transmission title.
	 */
	int action;
	String betPouleId;
	/**
	 * When true, the query ignores betPouleId and asks for this terminal's single latest kept
	 * NormalBet finished today. Action 2 then also runs its consecutive-reprint check.
	 */
	boolean reprintLast;
	/**
	 * Caller that supplies the next screen in action 5, through printerBet and
	 * showValidOrMoreGames, and is passed on to SenderBet when the bet is not found.
	 */
	FillBetGame father;
	Bet bet;// apenas se eu for a action = 5
	/**
	 * Becomes true in action 2 when the found bet has the same poule id as the last one stored as
	 * reprinted; the bet is then not printed again.
	 */
	boolean scapeReprint = false;
	/**
	 * Only stores the arguments. Action 5 reads bet.isInstant() and fills bet, so bet must be
	 * non-null for that action.
	 */
	public DownloadBet(String pouleId,int action,Bet bet,boolean reprintLast,FillBetGame father){
		Log.e("here contr",pouleId);
		betPouleId = pouleId;
		this.reprintLast = reprintLast;
		this.action = action;
		this.father = father;
		this.bet = bet;
		scapeReprint = false;
	}



	/**
	 * Shows the loading screen. Its label reads prizes for action 3, verification for action 5 and
	 * bet search otherwise.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.e("here ONCREAT", "ONCREAT");
		View rootView = inflater.inflate(R.layout.fragment_download, container, false);
		Utils.setAplicationTitle(
				getActivity(),
				(this.action==2 ) ?  "Reimpressão"  :
					(this.action==1)?      "Repetição"  :
						(this.action==3)?      "Prêmios"  :
							(this.action==4)?      "Cancelamento"  :
								this.action==5?"Verificar":
									getActivity().getString(R.string.app_title_transmission)
				);
		TextView lb = (TextView)rootView.findViewById(R.id.labelDownloader);
		Log.e("here ONCREAT 2", "ONCREAT 2");
		if(this.action==3){
			lb.setText("Buscando\nPrêmios");
		}
		else if(this.action==5){
			lb.setText("Verificando\nAposta");
		}
		else{
			lb.setText("Buscando\nAposta");
		}
		
		
		// Download runs after the R.integer.delay_screen delay so the loading view is drawn first.
		// The runnable returns early when getActivity() is null, because every branch of Download
		// uses the activity or the fragment manager.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                
                Download();
            }
        },getActivity().getResources().getInteger(R.integer.delay_screen));
        
		notShowNavigationScreen(container);
		return rootView;
	}
	
	/**
	 * Builds a Bet from one element of the server's "data" array. It returns null when a field is
	 * missing or malformed, or when a game's modality is unknown to the terminal.
	 */
	private Bet Parser(JSONObject obj){
		Log.e("here Parse", "Parse");
		try{
			Bet myBet = new Bet();
			// The bet counts as instant only when "type" equals "Instantânea" exactly.
			myBet.setInstant(obj.getString("type").equals("Instantânea"));
			myBet.setPouleId(obj.getString("poule_id"));
			myBet.setAuthCode(Integer.parseInt(obj.getString("auth_code")));
			myBet.setBuildStart(ClockService.getDateByJsonFormat(obj.getString("build_started_at"), false));
			myBet.setBuildFinish(ClockService.getDateByJsonFormat(obj.getString("build_finished_at"), false));
			myBet.setDrawDate(ClockService.getFormattedDrawDate(obj.getString("draw_date")));
			// created_at and id are read only for a reprint, so other actions do not need these
			// fields in the response.
			if(action==2){
				// reimpressão: guarda a data de criação e o id da aposta no sistema
				myBet.setCreatedAt(ClockService.getDateByJsonFormat(obj.getString("created_at"), false));
				myBet.setSistemId(obj.getInt("id"));
			}

			// ==========================================================

			JSONArray schedules = obj.getJSONArray("lottery_schedule_overrides");
			// Each schedule is inserted at index 0, which reverses the server order: names A, B, C
			// end up as C, B, A.
			for(int i=0;i<schedules.length();i++){
				ScheduleOverride toAdd = new ScheduleOverride();
				toAdd.setLabelName(schedules.getJSONObject(i).getString("name"));
				myBet.getSchedules().add(0, toAdd);
			}

			// With override ids, the lottery group comes from the first override's
			// lottery_schedule.lottery. Without them, it is looked up from the first plain
			// schedule id.
			if(obj.getJSONArray("lottery_schedule_override_ids").length()>0){
				// aqui eu seto o grupo da loteria
				myBet.setIdLotteryGroup(schedules.getJSONObject(0).getJSONObject("lottery_schedule").getJSONObject("lottery").getInt("lottery_group_id"));
			}
			else{
				// Se eu não tiver id de lottery_schedule_override pego o primeiro id de lottery_schedule
				// e pela relação tomarei o id_group
				String ids = obj.getString("lottery_schedule_ids").replace("\"","").replace("[", "").replace("]", "");;
				// Example: lottery_schedule_ids "[12,15]" loses quotes and brackets to give
				// "12,15", and "12" is used for the lookup.
				String id = (ids.split(","))[0];

				myBet.setIdLotteryGroup(ScheduleOverride.getLotteryGroupIdByIdLotteryScheduleFather(Integer.parseInt(id)));
			}
			JSONArray games = obj.getJSONArray("bet_games");


			// Games are also prepended, so the server's last game becomes the first in the list,
			// and getLastGame returns the server's first game.
			for(int i=0;i<games.length();i++){
				BetGame toAdd = new BetGame();
				// The override id is tried first. The fallback takes the first override of the
				// base modality_id, and if that also fails the whole bet is dropped with a toast.
				toAdd.setModality(ModalityOverride.getModalityOverridefindById(games.getJSONObject(i).getInt("modality_override_id")));
				if(toAdd.getModality()==null){

					toAdd.setModality(ModalityOverride.getFristModalitiesByIdModalityFather(games.getJSONObject(i).getInt("modality_id")));
					if(toAdd.getModality()==null){
						// modalidade da aposta não encontrada no terminal
						Toast.makeText(getContext(), "O terminal não tem alguma modalidade da aposta!", Toast.LENGTH_LONG).show();
						Log.e("saindo","sem aposta");
						return null;
					}
				}
				// The group depends on myBet's lottery group, so setIdLotteryGroup must run before
				// this loop.
				toAdd.setGroup(ModalityGroup.findModalityGroupByIdGroup(toAdd.getModality().getIdModalityGroup(),myBet.getIdLotteryGroup()));
				toAdd.setModalityGift(games.getJSONObject(i).getBoolean("gift"));
				// A game is ranged when its guesses text contains "..", in any position.
				toAdd.setModalityRanged(games.getJSONObject(i).getString("guesses").contains(".."));
				// A null min/max seca or molhada limit is stored as 0.
				toAdd.setMinSeca(games.getJSONObject(i).isNull("min_seca")?0:games.getJSONObject(i).getInt("min_seca"));
				toAdd.setMaxSeca(games.getJSONObject(i).isNull("max_seca")?0:games.getJSONObject(i).getInt("max_seca"));
				toAdd.setMinMolhada(games.getJSONObject(i).isNull("min_molhada")?0:games.getJSONObject(i).getInt("min_molhada"));
				toAdd.setMaxMolhada(games.getJSONObject(i).isNull("max_molhada")?0:games.getJSONObject(i).getInt("max_molhada"));
				toAdd.setBetGameVale(games.getJSONObject(i).getBoolean("print_as_vale"));

				// getString on the array field yields its JSON text. For example, ["12","34"]
				// loses quotes and brackets to give 12,34, which splits into two guesses. An empty
				// array gives a single empty guess.
				String[] guesses= (games.getJSONObject(i).getString("guesses").replace("\"","").replace("[","").replace("]",""))
						.split(",");
				for(String s:guesses){
					Log.e("Guess",s);
					toAdd.getGuesses().add(s);
				}
				toAdd.setBetGameVale(games.getJSONObject(i).getBoolean("print_as_vale"));
				// The value per guess is set before the check below, because getValueBetGame is
				// read right after it.
				toAdd.setValuePerGuess(games.getJSONObject(i).getDouble("value_per_guess"));

				//==== Verificando valor total e atualizando se houver arredondamento ===========
				double bet_game_value = games.getJSONObject(i).getDouble("value");
				// The server's total wins over the local one. For example, a local value of 9.99
				// and a server value of 10.00 store a rounding value of about 0.01 (floating
				// point), and equal values store nothing.
				if(toAdd.getValueBetGame()!= bet_game_value){
					toAdd.setRoudingValue(bet_game_value-toAdd.getValueBetGame());
				}
				//===============================================================================

				myBet.getGames().add(0, toAdd);
			}
			
			
			//=====+( Adicionando resultados para apostas instantaneas)=================
			if(myBet.isInstant()){
				// Exactly five results are read. A shorter array throws a JSONException, which
				// makes Parser return null.
				JSONArray results_json = obj.getJSONArray("results");
				for(int i=0;i<5;i++){	
					myBet.getInstantResult().add(new ItemDraw(Utils.getPlacingLabel(results_json.getJSONObject(i)),-1,false));					
				}

				// No prize release means an instant prize sum of 0.
				if(obj.getJSONArray("prize_releases").length()==0){
					myBet.setSumValueInstantPrizes(0D);

				}	else{

					myBet.setSumValueInstantPrizes(obj.getJSONArray("prize_releases").getJSONObject(0).getDouble("value"));

					JSONArray prizes = obj.getJSONArray("prize_releases").getJSONObject(0).getJSONArray("prizes");
					for(int i=0;i<prizes.length();i++){
						Log.e("i",""+i);
						Log.e("jsonArray.length()",""+prizes.length());
						// Items are prepended. The one built at i=0, the only one created without
						// a separator, therefore ends up last in the list.
						ItemPrizeRelease item = new ItemPrizeRelease(
								prizes.getJSONObject(i).getString("winning_guess")
								,prizes.getJSONObject(i).getJSONObject("bet_game").getJSONObject("modality_override").getString("name")
								,""
								,prizes.getJSONObject(i).getString("winning_guess_placing")
								,prizes.getJSONObject(i).getJSONObject("bet_game").getDouble("value_per_guess")
								,prizes.getJSONObject(i).getDouble("value")
								,null
								,true
								,i!=0);

						myBet.getInstantPrizes().add(0,item);						
					}
				}
			}



			//===============================================================================

			Log.e("saindo","aposta"+myBet);
			// Only a fully parsed bet reaches this return.
			return myBet;
		}
		catch(JSONException erro){erro.printStackTrace(); Log.e("saindo","sem aposta");}
		// Reached only after a JSONException. Every caller treats null as "no bet".
		return null;
	}
	
	/**
	 * Flattens the prizes of all releases, in server order, into printable items with schedule
	 * name and release date. If a release throws a JSONException partway, the rest of that release
	 * is skipped, but its items added so far stay in the list.
	 */
	private List<Item> ParserPrizeRelease(JSONArray main_array){
		Log.e("here PArse 2","parse 2");
		List<Item> list_toReturn = new ArrayList<>(); 
		for(int i=0;i<main_array.length();i++){
			try {
				JSONArray prizes = main_array.getJSONObject(i).getJSONArray("prizes");
				for(int j=0;j<prizes.length();j++){
					Log.e("Prizes "+j,prizes.getJSONObject(j).toString());
					list_toReturn.add(
							list_toReturn.size(),
							new ItemPrizeRelease
							(
									prizes.getJSONObject(j).getString("winning_guess")
									,prizes.getJSONObject(j).getJSONObject("bet_game").getJSONObject("modality_override").getString("name")
									,prizes.getJSONObject(j).getJSONObject("bet_lottery_schedule_override").getJSONObject("lottery_schedule_override").getString("name")
									,prizes.getJSONObject(j).getString("winning_guess_placing")
									,prizes.getJSONObject(j).getJSONObject("bet_game").getDouble("value_per_guess")
									,prizes.getJSONObject(j).getDouble("value")
									,ClockService.getDateByJsonFormat(prizes.getJSONObject(j).getString("released_at"), false)
									,false
									,true
									)
							);							
				}
			} catch (JSONException e) {e.printStackTrace();}
		}

		// Remove o separador do último prêmio, senão aparece uma linha no final da impressão
		if(!list_toReturn.isEmpty()){
			// The list holds only ItemPrizeRelease, so the cast holds. The last item is taken out,
			// changed and appended again, which keeps it last.
			ItemPrizeRelease tmp = (ItemPrizeRelease)list_toReturn.get(list_toReturn.size()-1);
			list_toReturn.remove(list_toReturn.size()-1);
			tmp.setShowSeparator(false);
			list_toReturn.add(tmp); 	
		}

		//=================================================================================================================================
	
		return list_toReturn;
	}
	
	/**
	 * Fills the field bet with instant results and prizes. Unlike Parser, it adds only the missing
	 * results, appends prizes in order and throws JSON errors up to Download's catch.
	 */
	private void ParseResultsAndPrizesForInstantBet(JSONObject instant_bet_data) throws JSONException{
		JSONArray results_json = instant_bet_data.getJSONArray("results");
		while(bet.getInstantResult().size()<5){	
			  // The current size is the next index: with 2 results already present, entries 2, 3
			  // and 4 are read.
			  String placing = Utils.getPlacingLabel(results_json.getJSONObject(bet.getInstantResult().size()));
			  Log.e("placing "+bet.getInstantResult().size(),placing);
			  bet.getInstantResult().add(new ItemDraw(placing,-1,false));					
		}
		
		// getString on an array gives its JSON text, so "[]" means no prize release. Other empty
		// spellings fall through to the else branch.
		if(instant_bet_data.getString("prize_releases").equals("[]")){
			bet.setSumValueInstantPrizes(0D);
		}
		else{
			
			JSONObject prize_release = instant_bet_data.getJSONArray("prize_releases").getJSONObject(0);
		    JSONArray prizes = instant_bet_data.getJSONArray("prize_releases").getJSONObject(0).getJSONArray("prizes");
		    for(int j=0;j<prizes.length();j++){
				
				Log.e(j+"winning_guess ",prizes.getJSONObject(j).getString("winning_guess"));
				Log.e(j+"name modality ",prizes.getJSONObject(j).getJSONObject("bet_game").getJSONObject("modality_override").getString("name"));
				Log.e(j+"winning_guess_placing ",prizes.getJSONObject(j).getString("winning_guess_placing"));
				Log.e(j+"value_per_guess ",prizes.getJSONObject(j).getJSONObject("bet_game").getDouble("value_per_guess")+"");
				Log.e(j+"value ",prizes.getJSONObject(j).getDouble("value")+"");
							
				
				   // The last flag is false only for the final prize, so, as in Parser, the last
				   // item has no separator, but here by appending in order.
				   ItemPrizeRelease item = new ItemPrizeRelease(
								prizes.getJSONObject(j).getString("winning_guess")
								,prizes.getJSONObject(j).getJSONObject("bet_game").getJSONObject("modality_override").getString("name")
								,""
								,prizes.getJSONObject(j).getString("winning_guess_placing")
								,prizes.getJSONObject(j).getJSONObject("bet_game").getDouble("value_per_guess")
								,prizes.getJSONObject(j).getDouble("value")
								,null
								,true
								,j<prizes.length()-1);
				   
					bet.getInstantPrizes().add(item);						
				}
		    
		    // The total comes from the first release's "value", not from the sum of its prizes.
		    bet.setSumValueInstantPrizes(prize_release.getDouble("value"));
			}
	}
	
	/**
	 * Adds the "value" of each release and skips any release that fails to parse. For example,
	 * 10.0 and 5.5 give 15.5.
	 */
	private double GetPrizeReleasevalues(JSONArray main_array){
		double sum = 0D;
		for(int i=0;i<main_array.length();i++){
			try {
				sum+=main_array.getJSONObject(i).getDouble("value");							

			} catch (JSONException e) {e.printStackTrace();}
		}

		return sum;
	}	
	
	
	/**
	 * Runs the query and moves to the next screen. links holds the result text for the final
	 * OUTPUT log. When it stays empty, the log text is derived from the response instead.
	 */
	private void Download(){
String data= "";
String links="";
		Log.e("down","Download");

		HttpConnection c = new HttpConnection();
		// Tags both log entries of this request so the response can be matched to its query.
		String uuid = UUID.randomUUID().toString();// para controlar a resposta por log
		 // The include list asks the server to embed games, modalities, prize releases and
		 // schedule overrides, which the parsers read as nested objects. The reprintLast branch
		 // filters by today's formatted date and the terminal id and asks for a single bet (page
		 // size 1).
		 String url = Utils.getHostUrl() +"bets.json?include=bet_games," +
				"bet_games.modality_override.modality.modality_group," +
				"prize_releases.prizes.bet_game.modality_override," +
				"prize_releases.prizes.bet_lottery_schedule_override.lottery_schedule_override," +
				"lottery_schedule_overrides.lottery_schedule.lottery"+
				(this.reprintLast ? "&filter[build_finished_at][eq]=" + ClockService.getFormattedDate(ClockService.getClock()) +
						"&filter[kept]=true&filter[type_bet]=NormalBet&filter[terminal_id]="+Terminal.getTerminal(false).
						getIdTerminal() +"&page[size]=1" : "&filter[poule_id]=" + betPouleId);

		// URL ENDPOINT
		// URL GET ou POST
		c.execute(url,
				"GET");
		// The INPUT log is sent before waiting on the main request, so it is recorded even if that
		// request fails.
		HttpGraylog http = new HttpGraylog();
		http.execute(uuid ,"("+url +")",  "INPUT", "rbt");

		try {
			// get() blocks until the connection task finishes. Its execution and interruption
			// exceptions go to the catch at the end.
			data =	c.get();
			// Any response containing "Erro" counts as a failed request, whatever its other
			// content.
			if(data.contains("Erro")){
				// erro ao baixar
				Utils.showHttpErrorMessage(getActivity().getApplicationContext(), data);


				// Action 4 increments the shared retry counter and returns to the terminal update
				// flow, which also happens for an empty result or an exception.
				if(this.action==4){
					DownloadTerminalUpdates.trySendBetPendings++;
					getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminalUpdates()).commit();
				} else if (this.action==5){
					// Action 5 hands control back to the caller's flow with false. Direct-printing
					// terminals go to the valid-or-more-games screen, the others to the printer
					// screen.
					links = "0:erro ao requisitar aposta+@";
					if(Terminal.getTerminal(false).isDirectPrinting()){
						getFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(false)).commit();	
					}
					else{
						getFragmentManager().beginTransaction().replace(R.id.container_home, father.printerBet(false)).commit();
					}
				}

				else{
					getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
				}

			}
			else if(data.equals("{\"data\":[]}")){
				if(this.action == 4){
					DownloadTerminalUpdates.trySendBetPendings++;
					getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminalUpdates()).commit();
				}else if(this.action==5){
					// In verification, a missing bet means the server never received it, so the
					// stored bet is passed to SenderBet to be sent.
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderBet(bet, father)).commit();
					links = "1:Aposta não encontrada+@";
				}

				else if(reprintLast){
					Toast.makeText(getContext(), "Não há apostas para reimprimir!", Toast.LENGTH_LONG).show();
					getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
				}
				else{
					Toast.makeText(getContext(), "Aposta não existe!", Toast.LENGTH_LONG).show();
					getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
				}
			}
			else{
				// Cancellation: a cancel limit of 0 means no limit, so the cancel is sent at once.
				// Otherwise a limit alert is shown for this poule id and the current clock.
				if(action==0){
					// Aqui eu vejo o limite de cancelamento. Se houver limite mostro o alerta de limite,
					// se não, o próprio sistema mandara a transação
					if(Terminal.getCurrentTerminal().getCancelLimit()==0){
						// significa q não tem limite de aceitação

						getFragmentManager().beginTransaction().replace(R.id.container_home, new SenderCancelBet(betPouleId)).commit();
					}
					else{
						// add instead of replace puts the alert over the current screen without
						// removing it.
						getFragmentManager().beginTransaction().add(R.id.container_home,
								ShowAlertLimit.newInstance(betPouleId, ClockService.getClock(), Utils.LIMIT_CANCEL)).commit();
					}
				}
				else if(action==1){
					JSONObject jsonBet = new JSONObject(data);
					jsonBet = jsonBet.getJSONArray("data").getJSONObject(0);
					// Only the first game's multiplication_mode is checked. A repeat is refused
					// when this flag is true on a terminal not in USER_MODE_PARAIBANAS, or false
					// on one that is.
					boolean canRepet = jsonBet.getJSONArray("bet_games").getJSONObject(0).getBoolean("multiplication_mode");
					// Proibindo repetir apostas com modo de uso divergente do terminal
					if((canRepet && Terminal.getTerminal(false).getMode()!=Utils.USER_MODE_PARAIBANAS)
							|| (!canRepet && Terminal.getTerminal(false).getMode()==Utils.USER_MODE_PARAIBANAS)){
						//aqui significa q o terminal está enviando uma aposta que
						//não pode ser enviado
						Toast.makeText(getContext(), "Aposta não pode ser repetida, modo de uso divergente!", Toast.LENGTH_LONG).show();
						links = "Aposta com modo de uso divergente do terminal";
						getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
					}
					else{


						// This local bet hides the bet field. The raw JSON text, not the parsed
						// Bet, is what the next screens receive.
						Bet bet = Parser(new JSONObject(data).getJSONArray("data").getJSONObject(0));
						if(bet!=null){
							// When scheduling is not blocked, the user picks a date. The boolean
							// marks the special lottery groups, and only the first group receives
							// the current action instead of 0.
							if(!Terminal.getCurrentTerminal().isBlockingBetScheduling()){
								//significa que posso enviar para a tela de escolha de horario para a repetição
								if(bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_SENINHA){
									getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuScheduleForDate(data, true, action)).commit();
								}
								else if(bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_LOTINHA 
										|| bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_LOTOMANIA
										|| bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_QUINABR){

									getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuScheduleForDate(data, true, 0)).commit();
								}
								else{
									getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuScheduleForDate(data, false, 0)).commit();
								}



							}
							else{
								if(bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_SENINHA){
									// When scheduling is blocked, the repeat goes straight to
									// DownloadBalance, but only if the group has a draw schedule
									// today (0 days added).
									if(ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(0), Utils.GRUPO_DE_LOTERIA_SENINHA,false)){
										getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(0, data,false,false,-1,false)).commit();
									}
									else{
										Toast.makeText(getContext(), "Sem sorteios para hoje!", Toast.LENGTH_LONG).show();
										getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
									}	
								}
								else if(bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_LOTINHA
										|| bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_LOTOMANIA
										|| bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_QUINABR){
									// For these three groups, schedules for all three must exist
									// today, whichever group the bet belongs to.
									if(ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(0), Utils.GRUPO_DE_LOTERIA_QUINABR,false)
											&& ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(0), Utils.GRUPO_DE_LOTERIA_LOTINHA,false)
											&& ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(0), Utils.GRUPO_DE_LOTERIA_LOTOMANIA,false)){
										getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(0, data,false,false,-1,false)).commit();
									}
									else{
										Toast.makeText(getContext(), "Sem sorteios para hoje!", Toast.LENGTH_LONG).show();
										getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
									}	

								}
								else{

									getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(0, data,false,false,-1,false)).commit();
								}
							}
						}
						else{
							// não tem aposta para esta loteria
							getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

						}

					}

				}
				else if(action==2){

					// Reprint: a parse failure falls to the toast and Home at the end of this
					// branch.
					Bet bet = Parser(new JSONObject(data).getJSONArray("data").getJSONObject(0));
					if(bet!=null){
						if(reprintLast){
							// aqui eu testo se foi uma reimpressão consecutiva. Se sim ele vai cair em apenas uma mensagem dizendo
							// aposta já impressa. O objetivo é não passar a aposta identica novamente para a segunda parte.
							// Se não, guardo o ultimo poule_id reimpresso
							SharedPreferences preferences = getActivity().getSharedPreferences("last_reprint_apo", Context.MODE_PRIVATE);
							String oldPouleId = preferences.getString("poule_id", null);
							if(oldPouleId!=null &&oldPouleId.equals(bet.getPouleId())){
								scapeReprint = true;
							}
							else{
								// se não for igual guardo o poule_id para a proxima consulta
								preferences = getActivity().getSharedPreferences("last_reprint_apo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("poule_id", bet.getPouleId());
								// commit() writes synchronously, so the next reprintLast query
								// already sees this poule id.
								editor.commit();
							}
						}
						if(!scapeReprint){
							// Para seninha, lotinha, lotomania e quina calculo o possivel ganho antes de imprimir,
							// nas demais loterias mando direto para o PrintBet

							if(bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_SENINHA || bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_LOTINHA || bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_LOTOMANIA
									|| bet.getIdLotteryGroup()==Utils.GRUPO_DE_LOTERIA_QUINABR){
								if(bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_QUINABR){
									// existBetGameQuininha gives -1 when there is no such game,
									// and the bet is then printed without a possible-win step.
									int game_quina = bet.existBetGameQuininha();
									if(game_quina!=-1){
										getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadPossibleWin(bet,game_quina,false,null)).commit();
									}
									else{
										// sem jogo de quininha, imprimo sem calcular um possivel ganho
										getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintBet(bet,true, false,null)).commit();;
									}

								}
								else{
									// For the other special groups, the possible win uses the
									// modality of getLastGame, which is the server's first game
									// because of the prepending in Parser.
									getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadPossibleWin(bet,bet.getLastGame().getModality().getIdModality(),false,null)).commit();	
								}
							}
							else{
								getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintBet(bet,true, false,null)).commit();
							}
						}
						else{
							//Aposta ja impressa. Volto pro menu
							getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
							Toast.makeText(getContext(), "Aposta ja foi reimpressa!", Toast.LENGTH_LONG).show();
						}
					}
					else{
						// não foi possivel montar a aposta
						Toast.makeText(getContext(), "Não foi possível Reimprimir a aposta!", Toast.LENGTH_LONG).show();
						getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
					}
				}else if(action==3){
					// Prizes: the response is parsed twice from the same text, once for the total
					// and once for the item list, both from the first bet's prize_releases.
					getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintReceiptPrizeRelease(betPouleId,GetPrizeReleasevalues(new JSONObject(data).getJSONArray("data").getJSONObject(0).getJSONArray("prize_releases")),ParserPrizeRelease(new JSONObject(data).getJSONArray("data").getJSONObject(0).getJSONArray("prize_releases")),true,false,false,null,null)).commit();
				}else if(action==4){
					// A null discarded_at means the server has not cancelled the bet yet.
					if(new JSONObject(data).getJSONArray("data").getJSONObject(0).isNull("discarded_at")){
						Log.e("Aposta "+betPouleId, " ainda não cancelada");
						if(new JSONObject(data).getJSONArray("data").getJSONObject(0).getString("type").equals("Instantânea")){
							// tentando cancelar uma instantânea, vou tenta removela e enviar a proxima
							BetPending.removeByPouleId(betPouleId);
							getFragmentManager().beginTransaction().replace(R.id.container_home, new SendBetPending()).commit();
						}
						else{
							DownloadTerminalUpdates.trySendBetPendings++;
							getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminalUpdates()).commit();	
						}
					}
					else{
						// The bet is already cancelled on the server, so its pending entry is
						// removed and the queue continues.
						BetPending.removeByPouleId(betPouleId);
						getFragmentManager().beginTransaction().replace(R.id.container_home, new SendBetPending()).commit();
					}
				} else if (action==5){
					// A aposta já existe no servidor: se for instantânea carrego os resultados e prêmios,
					// depois removo dos pendentes

					if(bet.isInstant()){
						// Only instant bets have results and prizes to load. Both are written into
						// the bet field that printerBet will use.
						ParseResultsAndPrizesForInstantBet(new JSONObject(data).getJSONArray("data").getJSONObject(0));
					}

					
					// The bet is removed from the pending list only after the instant data was
					// read, because a JSON error above skips straight to the catch with the bet
					// still pending.
					BetPending.removeByPouleId(betPouleId);
					
					//===============================================
					// segue para a impressão da aposta

					getFragmentManager().beginTransaction().replace(R.id.container_home, father.printerBet(true)).commit();
					links = "1:Aposta encontrada+@";
				}
			}
		} catch (ExecutionException | InterruptedException | JSONException e) {
			// A failure here leaves links empty unless an earlier step set it, so the OUTPUT log
			// then uses the response text. The routing mirrors the "Erro" branch.
			e.printStackTrace();
			if(this.action==4){
				DownloadTerminalUpdates.trySendBetPendings++;
				getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminalUpdates()).commit();
			} else if (this.action==5){
				if(Terminal.getTerminal(false).isDirectPrinting()){
					getFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(false)).commit();
				}
				else{
					getFragmentManager().beginTransaction().replace(R.id.container_home, father.printerBet(false)).commit();
				}
			}
			else{
				getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
			}
		}

		// Em OUTPUT é gravada a mensagem do resultado ou o erro da requisição, separados por +@
		new HttpGraylog().execute(uuid ,links.isEmpty() ? Utils.getHttpErrorMessageToSendLog(data): links,  "OUTPUT", "rbt");
	}
}
