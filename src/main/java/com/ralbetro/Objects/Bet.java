/*
 * Models one lottery bet as it is built on a terminal: the games it holds, the schedules marked
 * for it, its timestamps, and the totals, time limit and outgoing payloads derived from them. A
 * new bet comes from the drawDate constructor, which creates its poule id and auth code. Games and
 * schedules are then added, and buildFinish is stamped through setBuildFinish.
 * getBetJsonStringSend and getQrCodeValues both format buildFinish, which only the two
 * setBuildFinish overloads assign. The send payload has data, relationships and included sections
 * linked by matching temp-ids; the QR payload packs short keys into an encrypted string.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.ralbetro.Interface.Item;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Cryptography;
import com.ralbetro.Utilities.Utils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bet {

    private int authCode;
    /**
     * Timestamps of the bet's life cycle. Only the constructor and setters assign them; the
     * no-argument setBuildFinish and setDiscartedAt stamp the current ClockService time.
     */
    private Date drawDate, buildStart, buildFinish, discartedAt, createdAt;
    private String pouleId;
    private boolean isInstant;
    /**
     * The drawDate constructor sets sistemId, maxPlacingSchedules and idLotteryGroup to -1, while
     * the no-argument constructor leaves them at 0. Code that reads them has to allow for both
     * starting values.
     */
    private int sistemId, maxPlacingSchedules, idLotteryGroup, contestNumber;
    private double sumValueInstantPrizes;

    //lista de horários marcados
    private ArrayList<ScheduleOverride> schedules;
    //lista de jogos feitos
    private ArrayList<BetGame> betGames;
    /**
     * Starts empty in both constructors; only the getter and setter in this class touch it.
     */
    private HashMap<Integer, Double> modalityValues;

    /**
     * The drawDate constructor creates these two lists only for instant bets, so on a normal bet
     * built that way the getters return null until a setter assigns a list.
     */
    private List<Item> instantResult;
    private List<Item> instantPrizes;

    /**
     * Construtor padrão
     */
    public Bet(){
        // Used when a bet is rebuilt from stored data. No poule id or auth code is generated, and
        // every collection starts empty.
        schedules = new ArrayList<>();
        betGames = new ArrayList<>();
        modalityValues = new HashMap<>();
        instantResult = new ArrayList<>();
        instantPrizes = new ArrayList<>();
    }

    /**
     * Criação de uma nova aposta, deve ser chamado somente no ato da construção da mesma.
     *
     * @param drawDate Data do sorteio.
     * @param isInstant Indica se é ou não uma aposta instantânea
     */
    public Bet(Date drawDate, boolean isInstant){
        // Cria o id da aposta
        Random random = new SecureRandom();
        // The poule id joins the terminal id, the terminal's bet count plus one, and a random
        // number padded to 3 digits. For example, terminal 12 with 4 bets and a draw of 7 gives
        // "12" + "5" + "007" = "125007".
        this.pouleId = ""+ Terminal.getTerminal(false).getIdTerminal()+(Terminal.getTerminal(false).getBetsCount()+1)+String.format("%03d",random.nextInt(1000));

        // Build timing starts here and ends when setBuildFinish is called.
        this.buildStart = ClockService.getClock();
        this.drawDate = drawDate;
        this.isInstant = isInstant;

        //cria o código de autenticação
        this.authCode = random.nextInt(100000);

        sistemId = -1;
        maxPlacingSchedules = -1;
        idLotteryGroup = -1;
        schedules = new ArrayList<>();
        betGames = new ArrayList<>();
        modalityValues = new HashMap<>();
        if(isInstant) {
            this.instantResult = new ArrayList<>();
            this.instantPrizes = new ArrayList<>();
            this.sumValueInstantPrizes = 0.0;
        }
    }

    public boolean isInstant() {
        return isInstant;
    }

    public void setInstant(boolean instant) {
        isInstant = instant;
    }

    public int getAuthCode() {
        return authCode;
    }

    public void setDrawDate(Date drawDate){
        this.drawDate = drawDate;
    }

    public void setBuildStart(Date buildStart) {
        this.buildStart = buildStart;
    }

    public void setBuildFinish(Date buildFinish) {
        this.buildFinish = buildFinish;
    }

    public void setDiscartedAt(Date discartedAt) {
        this.discartedAt = discartedAt;
    }

    public void setAuthCode(int authCode) {
        this.authCode = authCode;
    }

    public void setBetGames(ArrayList<BetGame> betGames) {
        this.betGames = betGames;
    }

    public void setInstantResult(List<Item> instantResult) {
        this.instantResult = instantResult;
    }

    public void setInstantPrizes(List<Item> instantPrizes) {
        this.instantPrizes = instantPrizes;
    }

    public String getPouleId() {
        return pouleId;
    }

    public void setPouleId(String pouleId) {
        this.pouleId = pouleId;
    }

    public Date getDrawDate(){
        return drawDate;
    }

    public Date getBuildStart() {
        return buildStart;
    }

    public Date getBuildFinish() {
        return buildFinish;
    }

    public void setBuildFinish() {
        this.buildFinish = ClockService.getClock();
    }

    public Date getDiscartedAt() {
        return discartedAt;
    }

    public void setDiscartedAt() {
        this.discartedAt = ClockService.getClock();
    }

    public void setCreatedAt(Date date) {
        this.createdAt = date;
    }

    public void setSistemId(int sistemId) {
        this.sistemId = sistemId;
    }

    public ArrayList<ScheduleOverride> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<ScheduleOverride> schedules) {
        this.schedules = schedules;
    }

    public ArrayList<BetGame> getGames(){
        return betGames;
    }

    public int getIdLotteryGroup() {
        return idLotteryGroup;
    }

    public void setIdLotteryGroup(int idLotteryGroup) {
        this.idLotteryGroup = idLotteryGroup;
    }

    public int getMaxPlacingSchedules() {
        return maxPlacingSchedules;
    }

    public void setMaxPlacingSchedules(int maxPlacingSchedules) {
        this.maxPlacingSchedules = maxPlacingSchedules;
    }

    public HashMap<Integer, Double> getModalityValues() {
        return modalityValues;
    }

    public void setModalityValues(HashMap<Integer, Double> modalityValues) {
        this.modalityValues = modalityValues;
    }

    public int getContestNumber() {
        return contestNumber;
    }

    public void setContestNumber(int contestNumber) {
        this.contestNumber = contestNumber;
    }

    public List<Item> getInstantResult() {
        return instantResult;
    }

    public List<Item> getInstantPrizes() {
        return instantPrizes;
    }

    public double getSumValueInstantPrizes() {
        return sumValueInstantPrizes;
    }

    public void setSumValueInstantPrizes(double sumValueInstantPrizes) {
        this.sumValueInstantPrizes = sumValueInstantPrizes;
    }

    /**
     * Returns true as soon as any game is a gift modality. It gives the same result as
     * existBetGameGift.
     */
    public boolean alreadyHaveAGift(){
        for(BetGame betGame : betGames){
            if(betGame.isModalityGift()){
                return true;
            }
        }
        return false;
    }

    /**
     * Retorna a quantidade de horários permitida para esta aposta, limitada por maxPlacingSchedules quando este for positivo
     * @param maxSchedules número de horários desejado para a aposta
     * @return int correspondente à quantidade de horários permitidos para a aposta
     */
    public int getMaxPlacingForGame(int maxSchedules){
        // A limit of 0 or less, including the -1 default, means no cap. With maxPlacingSchedules
        // 3, asking for 5 gives 3 and asking for 2 gives 2.
        if(maxPlacingSchedules > 0) {
            if (maxSchedules > maxPlacingSchedules)
                return maxPlacingSchedules;
        }
        return maxSchedules;
    }

    /**
     * Adiciona um jogo à aposta na posição indicada; jogos de presente e posições negativas vão para o final da lista
     * @param place posição de inserção
     * @param newGame Objeto do tipo BetGame
     */
    public void addGame(int place, BetGame newGame) {

        // Gift games are always appended at the end, whatever place is given. Any other place must
        // be between 0 and the list size, or ArrayList.add throws IndexOutOfBoundsException.
        if (place < 0 || newGame.isModalityGift())
            betGames.add(newGame);
        else
            betGames.add(place, newGame);
    }

    public BetGame getLastGame(){
        // The list must not be empty; with no games this throws IndexOutOfBoundsException.
        return betGames.get(betGames.size()-1);
    }

    /**
     * Returns the id of the first game's own modality whose father is Quininha, or -1 if there is
     * none.
     */
    public int existBetGameQuininha(){
        for (BetGame g : betGames){
            if (g.getModality().getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_QUININHA)
                return g.getModality().getIdModality();
        }
        return -1;
    }

    /**
     * Unlike existBetGameQuininha, this returns the father modality id of the first matching game,
     * or -1.
     */
    public int existBetGameSen(){
        for (BetGame g : betGames){
            if (g.getModality().getIdModalityFather() == Utils.MODALIDADE_ID_ORIGINAL_SENINHA)
                return g.getModality().getIdModalityFather();
        }
        return -1;
    }

    public boolean existBetGameGift() {
        for (BetGame bet : betGames) {
            if (bet.isModalityGift()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retorna o último jogo inserido pelo usuário.
     * caso não seja encontrado nenhum, retorna o primeiro jogo da lista
     * @return Objeto do tipo BetGame
     */
    public BetGame getLastGameUserInputted(){
        // The loop stops before index 0 because index 0 is the fallback result anyway. An empty
        // list makes get(0) throw.
        for(int x = betGames.size() - 1; x > 0; x--){
            if(betGames.get(x).isUserInputted()){
                return betGames.get(x);
            }
        }
        return betGames.get(0);
    }

    /**
     * Retorna o valor total da aposta
     *
     * @param withSchedules true ignora a quantidade de horários; false multiplica o valor pela quantidade de horários marcados
     * @return valor total da aposta
     */
    public double getBetValue(boolean withSchedules){
        double value = 0;
        for(BetGame game: betGames){
            value+=game.getValueBetGame();
        }
        // Sums every game's value and, when withSchedules is false, multiplies by the number of
        // marked schedules. For games of 2.0 and 3.0 with 3 schedules, false gives 15.0 and true
        // gives 5.0; with no schedules, false gives 0.
        return value * (withSchedules ? 1 : schedules.size());
    }

    /**
     * Retorna o valor total da aposta, descontando a comissão do revendedor
     *
     * @return valor total da aposta multiplicado pela quantidade de horários
     */
    public double getBetValueForReseller(){
        double value = 0;
        for(BetGame game: betGames){
            // Each game's value is reduced by value times its modality's commission percentage. A
            // game of 10.0 at 0.2 contributes 8.0, and with 2 schedules the result is 16.0.
            value += (double) game.getValueBetGame() - (game.getValueBetGame() * game.getModality().getComissionPercentageValue());
        }
        return value * schedules.size();
    }

    /**
     * Obtem o horário limite mínimo dentre todos os horários da aposta.
     *
     * @return horário limite formatado
     */
    public String getBetTimeLimitString(){
        // Limits are looked up for the weekday of the draw date, not of the current day.
        int dayOfWeek = ClockService.getIntDayOfWeek(drawDate);
        // Needs at least one schedule, or get(0) throws. The loop keeps the earliest limit, and on
        // a tie the first schedule stays.
        ScheduleOverride schedule = schedules.get(0);
        for(int x = 1; x < schedules.size(); x++){
            if (schedule.getTimeLimit(dayOfWeek).after(schedules.get(x).getTimeLimit(dayOfWeek))){
                schedule = schedules.get(x);
            }
        }
        return ClockService.getFormattedTime(schedule.getTimeLimit(dayOfWeek));
    }

    /**
     * Same minimum search as getBetTimeLimitString, but returns the raw Time.
     */
    public Time getBetTimeLimit(){
        int dayOfWeek = ClockService.getIntDayOfWeek(drawDate);
        ScheduleOverride schedule = schedules.get(0);
        for(int x = 1; x < schedules.size(); x++){
            if (schedule.getTimeLimit(dayOfWeek).after(schedules.get(x).getTimeLimit(dayOfWeek))){
                schedule = schedules.get(x);
            }
        }
        return schedule.getTimeLimit(dayOfWeek);
    }

    public String getTypeBet(){
        // The returned string is used as the top-level "type" of the send payload.
        if (isInstant)
            return "instant_bets";
        return "normal_bets";
    }

    public String getBetJsonStringSend(boolean discarded){
        JSONObject data = new JSONObject();
        JSONArray arrayRelationships = new JSONArray();

        JSONObject type_bet = new JSONObject();
        JSONObject attributes = new JSONObject();
        JSONObject jsonObjectRelationships = new JSONObject();
        JSONArray includedArray = new JSONArray();
        try {
            type_bet.put("type", getTypeBet());
            attributes.put("terminal_id", Terminal.getCurrentTerminal().getIdTerminal());
            // Every timestamp is sent with the fixed offset text " -0300" appended.
            attributes.put("terminal_timestamp", ClockService.getFormattedClock().concat(" -0300"));
            attributes.put("poule_id", pouleId);
            attributes.put("build_started_at", ClockService.getFormattedDateAndTime(this.buildStart).concat(" -0300"));
            attributes.put("build_finished_at", ClockService.getFormattedDateAndTime(this.buildFinish).concat(" -0300"));

            // When discarded is true, the discard time sent is buildFinish, not discartedAt.
            // Otherwise a missing discartedAt is sent as JSON null.
            if(discarded)
                attributes.put("discarded_at", ClockService.getFormattedDateAndTime(buildFinish).concat(" -0300"));
            else
                attributes.put("discarded_at", discartedAt == null ? JSONObject.NULL : ClockService.getFormattedDateAndTime(discartedAt).concat(" -0300"));

            attributes.put("auth_code", String.format("%05d", authCode));
            // The value sent is the per-game total multiplied by the number of schedules.
            attributes.put("value", getBetValue(false));

            // accumulate turns the key into an array once it holds a second value. The trailing
            // NULL therefore makes one schedule with id 7 become [7, null] rather than a bare 7.
            // With no schedules, the key holds only null.
            for (ScheduleOverride schedule:schedules) { attributes.accumulate("lottery_schedule_override_ids", schedule.getIdLotterySchedule()); }
            attributes.accumulate("lottery_schedule_override_ids", JSONObject.NULL);

            attributes.put("draw_date", ClockService.getFormattedDate(drawDate));
            type_bet.put("attributes", attributes);

            // Builds one "create" reference per game, named GAME0, GAME1 and so on, in list order.
            for (int x=0; x < betGames.size(); x++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "bet_games");
                jsonObject.put("temp-id", "GAME"+x);
                jsonObject.put("method","create");
                arrayRelationships.put(jsonObject);
            }

            Log.e("JsonArray", arrayRelationships.toString());

            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("data", arrayRelationships);
            jsonObjectRelationships.put("bet_games", jsonObjectData);
            
            type_bet.put("relationships", jsonObjectRelationships);
            
            data.put("data", type_bet);

            for (BetGame game: betGames) {
                JSONObject games = new JSONObject();
                // The game writes its own attributes into the empty games object before it is
                // wrapped.
                game.getBetJsonSend(games, null,false);
                JSONObject jsonObjectGame = new JSONObject();
                jsonObjectGame.put("type", "bet_games");
                // includedArray.length() counts the games added so far, so these temp-ids repeat
                // GAME0..GAMEn-1 in the same order. That is what ties each included game to its
                // relationship entry, so both loops must keep the same order.
                jsonObjectGame.put("temp-id", "GAME"+ includedArray.length());
                jsonObjectGame.put("attributes", games);
                includedArray.put(jsonObjectGame);
            }

            data.put("included", includedArray);

            Log.e("Json message", data.toString());

            // On a JSONException the stack trace is printed and null is returned, so callers must
            // handle null.
            return data.toString();
        } catch (JSONException e) { e.printStackTrace(); }
        return null;
    }

    public String getQrCodeValues(){
        Log.e("ta batendo", "aqui");
        JSONObject json = new JSONObject();
        try {
            // Short keys keep the encrypted QR text small. createdAt is sent as "sc", and it is
            // set only through setCreatedAt.
            json.put("t", Terminal.getCurrentTerminal().getIdTerminal());
            json.put("id", sistemId);
            json.put("p", pouleId);
            json.put("d", ClockService.getFormattedDate(drawDate));
            json.put("bs", ClockService.getFormattedDateAndTime(buildStart));
            json.put("bf", ClockService.getFormattedDateAndTime(buildFinish));
            json.put("sc", ClockService.getFormattedDateAndTime(createdAt));
            json.put("tt", ClockService.getFormattedClock());
            json.put("ac", String.format("%05d", authCode));
            json.put("v", getBetValue(false));

            // Any failure, whether in building the JSON or in encrypting it, ends in a printed
            // stack trace and a null result.
            return Cryptography.encrypt(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compresses the string's bytes in the platform default charset. On any exception it returns
     * an empty array instead of throwing.
     */
    private static byte[] compressWithGzip(String content){
        try {
            ByteArrayOutputStream obj = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(obj);
            gzip.write(content.getBytes());
            // The stream must be closed before toByteArray, because closing writes the remaining
            // compressed data and the gzip trailer into obj.
            gzip.close();
            return obj.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{};
        }
    }

}
