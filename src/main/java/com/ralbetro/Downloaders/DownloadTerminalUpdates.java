/*
 * Polls the server for one terminal update per pass, applies it to local records, and picks the
 * next fragment. parseAndUpdate returns either the update's id, meaning it was applied and is
 * confirmed through SenderConsumeTerminalUpdate, or a negative code. Download maps each code to a
 * re-download, a message, a shutdown request or Home. When no update is pending, it works through
 * checks in a fixed order: app version report, expired schedule exceptions, modality group
 * re-download, logo download, pending bets, and finally DownloadVerifyVersion. The static flags
 * carry state set while applying updates into a later pass that finds none.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.BetPending;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.LotteryScheduleException;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SendBetPending;
import com.ralbetro.Senders.SenderChangeAppVersion;
import com.ralbetro.Senders.SenderConsumeTerminalUpdate;
import com.ralbetro.Services.ClockService;
import com.ralbetro.ShowMessage;
import com.ralbetro.Utilities.Utils;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTerminalUpdates extends Fragment implements FragmentScreen{

    /**
     * Set true by parseAndUpdate whenever a ModalityOverride is saved, and never set false in this
     * class; while true, every pass without updates routes to DownloadModalityGroup.
     */
    public static boolean updatingModalityGroup=false;
    /**
     * Holds the result of the latest Reseller update, so a later Reseller update can set it back
     * to false. While true, passes without updates that have no group re-download pending route to
     * DownloadLogo.
     */
    public static boolean downloadLogo = false;

    /**
     * Download sets it to 0 on each pass; the no-update branch routes to SendBetPending only while
     * the BetPending count exceeds it.
     */
    public static int trySendBetPendings = 0;

    TextView tvDownloader;

    /*
            RETURN
        id of the update when it was applied
        -1 when the update was already consumed or asks for a server change
        -2 when receive shutdown message
        -3 when get object by json failure
        -101 when receive text message
        -102 when modality overrides were cleared (no entity_id)
        -103 when schedule overrides were cleared (no entity_id)
        -104 when modality groups were cleared (no entity_id)
        -105 when guess exceptions were cleared (no entity_id)
        -106 when lottery schedule exception has no entity_id
        -107 when the terminal attributes update reports a change
*/

    private int parseAndUpdate(JSONArray jsonArray) throws JSONException {
        // Only index 0 is read, since the request asks for one update per page. An empty array
        // makes getJSONObject throw JSONException, which Download catches and turns into Home.
        int i=0;

        // An update that already has consumed_at yields -1, which Download routes to Home without
        // confirming it again.
        if(jsonArray.getJSONObject(i).isNull("consumed_at")) {
            Log.e("Entity", jsonArray.getJSONObject(i).getString("entity_type"));
            switch (jsonArray.getJSONObject(i).getString("entity_type")) {
                case "LotteryScheduleOverride":
                    // A null entity_id means the whole table is replaced: the records are deleted,
                    // and the clear code sends Download to the matching downloader. There the
                    // table is refetched; DownloadSchedulesOverride, for one, confirms the update
                    // afterwards.
                    if(jsonArray.getJSONObject(i).isNull("entity_id")) {
                        SugarRecord.deleteAll(ScheduleOverride.class);
                        return -103;
                    }else{
                        // Looks up the stored override by entity_id and falls back to a new
                        // record. Nothing is saved when createOrUpdateSchedulesByJson returns
                        // false, and -3 leaves the update unconsumed.
                        ScheduleOverride schedule = ScheduleOverride.getScheduleByIdLotterySchedule(jsonArray.getJSONObject(i).getInt("entity_id"));
                        if(schedule==null){
                            schedule = new ScheduleOverride();
                        }
                        if (ScheduleOverride.createOrUpdateSchedulesByJson(schedule, jsonArray.getJSONObject(i).getJSONObject("entity")))
                            SugarRecord.save(schedule);
                        else
                            return -3;
                    }
                    break;
                case "ModalityOverride":
                    if(jsonArray.getJSONObject(i).isNull("entity_id")) {
                        SugarRecord.deleteAll(ModalityOverride.class);
                        return -102;
                    }else{
                        ModalityOverride modality = ModalityOverride.getModalityOverridefindById(jsonArray.getJSONObject(i).getInt("entity_id"));
                        if(modality==null){
                            modality = new ModalityOverride();
                        }
                        if (ModalityOverride.createOrUpdateByJson(modality, jsonArray.getJSONObject(i).getJSONObject("entity"))){
                            SugarRecord.save(modality);
                            updatingModalityGroup = true;
                        }else
                            return -3;
                    }
                    break;
                case "ModalityGroup":
                    if(jsonArray.getJSONObject(i).isNull("entity_id")){
                        SugarRecord.deleteAll(ModalityGroup.class);
                        return -104;
                    }else{
                        // For ModalityGroup and GuessException this method saves nothing itself;
                        // only the boolean from createOrUpdateByJson decides whether -3 is
                        // returned.
                        if(!ModalityGroup.createOrUpdateByJson(jsonArray.getJSONObject(i).getJSONObject("entity"), false))
                            return -3;
                    }
                    break;
                case "GuessExceptionOverride":
                    if(jsonArray.getJSONObject(i).isNull("entity_id")) {
                        SugarRecord.deleteAll(GuessException.class);
                        return -105;
                    }else{
                        if(!GuessException.createOrUpdateByJson(jsonArray.getJSONObject(i).getJSONObject("entity"), false))
                            return -3;
                    }
                    break;
                case "LotteryScheduleException":
                    if(jsonArray.getJSONObject(i).isNull("entity_id")) {
                        SugarRecord.deleteAll(LotteryScheduleException.class);
                        return -106;
                    }else{
                        LotteryScheduleException lotteryScheduleExceptionToDeleteOrNew =
                                LotteryScheduleException.findByIdLotteryScheduleException(jsonArray.getJSONObject(i).getInt("entity_id"));
                        if(lotteryScheduleExceptionToDeleteOrNew == null){
                            lotteryScheduleExceptionToDeleteOrNew = new LotteryScheduleException();
                        }
                        // A non-null discarded_at on the entity removes the stored exception
                        // instead of updating it.
                        if (jsonArray.getJSONObject(i).getJSONObject("entity").isNull("discarded_at")) {
                            if(LotteryScheduleException.createOrUpdateByJson(lotteryScheduleExceptionToDeleteOrNew, jsonArray.getJSONObject(i).getJSONObject("entity")))
                                SugarRecord.save(lotteryScheduleExceptionToDeleteOrNew);
                            else
                                return -3;
                        }else
                            SugarRecord.delete(lotteryScheduleExceptionToDeleteOrNew);
                    }
                    break;
                case "Shutdown":
                    // Returns before any local change is made; Download turns this into the
                    // shutdown request.
                    return -2;
                case "Terminal":
                    // Returns -107 when the terminal attribute update reports true, so Download
                    // shows the notice; false falls through to the update id.
                    if(Terminal.getTerminal(false).updateOrParseTerminalAttributesByJson(jsonArray.getJSONObject(i).getJSONObject("entity"), true))
                        return -107;
                    break;
                case "TerminalConfig":
                    // The config results are not checked, so these updates reach the id return
                    // whether or not the call reports a change.
                    Terminal.getTerminal(false).updateOrParseTerminalConfigAttributesByJson(jsonArray.getJSONObject(i).getJSONObject("entity"), true);
                    break;
                case "ResellerConfig":
                    Terminal.getTerminal(false).updateOrParseResellerConfigAttributesByJson(jsonArray.getJSONObject(i).getJSONObject("entity"), true);
                    break;
                case "Reseller":
                    // The returned flag replaces downloadLogo outright, so only the latest
                    // Reseller update decides whether the logo is fetched.
                    downloadLogo = Terminal.getTerminal(false).updateOrParseResellerAttributesByJson(jsonArray.getJSONObject(i).getJSONObject("entity"), true);
                    break;
                case "ChangeServer":
                case "ChangeServerToHomologation":
                    // Both server-change types yield -1 like a consumed update, so Download goes
                    // Home without confirming them.
                    return -1;
                case "Message":
                    Log.e("Mensagem", "Recebida");
                    return -101;
            }

            // Entity types not listed above also reach this line. Example:
            // {"id":"57","entity_type":"TerminalConfig",…} applies the config and returns 57,
            // which Download passes to SenderConsumeTerminalUpdate(57, false).
            return Integer.parseInt(jsonArray.getJSONObject(i).getString("id"));
        }else
            return -1;
    }

    private void Download() {
        HttpConnection network = new HttpConnection();

        // Returns before the fragment manager or context is touched when the fragment is no longer
        // attached.
        if(getActivity() == null){
            Log.e("DownloadTerminalUpdates", "getActivity() is null");
            return;
        }

        String json ="";

        // page[size]=1 limits each pass to a single update, and the include list embeds the entity
        // and its related records in the response.
        network.execute(Utils.getHostUrl() + "terminal_updates.json?page[size]=1&page[number]=1&include=entity,entity.cash_boxes,entity.seller,entity.lottery_schedule.lottery.lottery_group,entity.modality,entity.modality.modality_group,entity.modality.combined_modality,entity.modality.composed_modality,entity.modality.modalities&filter[consumed_at]&extra_fields[lottery_schedule_overrides]=max_placing", "GET");

        trySendBetPendings = 0;

        FragmentManager fragmensManager = getFragmentManager();

        try {
            // get() blocks the UI thread, since Download runs from a Handler created in
            // onCreateView.
            json = network.get();

            if (!json.contains("Erro")) {
                // Only this exact text counts as an empty queue. An empty data array written any
                // other way goes to parseAndUpdate and ends at Home through the JSONException
                // handler.
                if(!json.equals("{\"data\":[]}")) {
                    JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
                    int consumedId = parseAndUpdate(jsonArray);
                    // The switch routes negative codes; zero or a positive value is the applied
                    // update's id and is confirmed in the else branch.
                    if(consumedId < 0 ) {
                        switch (consumedId) {
                            // The message screen receives the entity's text, its created_at
                            // converted by ClockService, and the update id.
                            case -101:
                                Utils.replaceFragment(fragmensManager,
                                        new ShowMessage(jsonArray.getJSONObject(0).getJSONObject("entity").getString("text"),
                                                ClockService.getDateByJsonFormat(jsonArray.getJSONObject(0).getJSONObject("entity").getString("created_at"), false), jsonArray.getJSONObject(0).getInt("id")));
                                break;
                            case -102:
                                // Each clear code passes the update's own id on.
                                // DownloadSchedulesOverride, for example, sends
                                // SenderConsumeTerminalUpdate with it once its overrides are
                                // saved.
                                Utils.replaceFragment(fragmensManager,
                                        new DownloadModalityOverride(jsonArray.getJSONObject(0).getInt("id")));
                                break;
                            case -103:
                                Utils.replaceFragment(fragmensManager,
                                        new DownloadSchedulesOverride(jsonArray.getJSONObject(0).getInt("id"), false, false));
                                break;
                            case -104:
                                Utils.replaceFragment(fragmensManager,
                                        new DownloadModalityGroup(jsonArray.getJSONObject(0).getInt("id"), false));
                                break;
                            case -105:
                                Utils.replaceFragment(fragmensManager,
                                        new DownloadGuessException(jsonArray.getJSONObject(0).getInt("id")));
                                break;
                            case -106:
                                Utils.replaceFragment(fragmensManager,
                                        new DownloadLotteryScheduleException(jsonArray.getJSONObject(0).getInt("id")));
                                break;
                            case -107:/*Terminal passou a estar apto a realizar apostas válidas*/
                                // The notice carries no date; the update id travels with it.
                                Utils.replaceFragment(fragmensManager,
                                        new ShowMessage("Atenção, a partir de agora seu terminal etará apto a realizar aposta válidas!",
                                                null, jsonArray.getJSONObject(0).getInt("id")));
                                break;
                            case -2:
                                // Shutdown hands the code -2 itself, not the update id, to
                                // SenderConsumeTerminalUpdate with the flag true.
                                Utils.replaceFragment(fragmensManager,
                                        new SenderConsumeTerminalUpdate(consumedId, true));
                                break;//Caso o servidor peça para dessligar
                            // -1 (a server change, or an update already consumed) and -3 (an
                            // entity that fails to parse) leave the update unconsumed and go Home.
                            default:
                                // Also covers any negative code not listed above.
                                Utils.replaceFragment(fragmensManager, new Home());
                                break;
                        }
                    }
                    /**
                     * Verifica se se não teve problema na comunicação com o Servidor e
                     * envia a confirmação do Update consumido
                     */
                    else
                        Utils.replaceFragment(fragmensManager, new SenderConsumeTerminalUpdate(consumedId, false));
                }else{
                    /* Se não encontrou updates verifica se foi alterado a versão do aplicativo
                    * caso tenha alterado, substitui a tela atual pela que enviará para o servidor
                    * a informação de qual versão está instalada no aplicativo*/
                    if(!Terminal.getTerminal(false).getVersion().equals(Utils.getAplicationVersion(getContext())) || Terminal.getTerminal(false).getApplicationStatus() == 3){
                        // Reached when the stored version differs from the installed one or the
                        // application status is 3. Returning here skips every later check until a
                        // following pass.
                        Utils.replaceFragment(fragmensManager, new SenderChangeAppVersion());
                        return;
                    }

                    // Both the last update time and the current clock pass through
                    // getDateChangeTime before they are compared. When the former is earlier,
                    // expired schedule exceptions are removed, and routing continues either way.
                    if(ClockService.getDateChangeTime(Terminal.getTerminal(false).getLastUpdate(), true)
                            .before(ClockService.getDateChangeTime(ClockService.getClock(), true)))
                        LotteryScheduleException.checkAndDeleteExpiredLotteryScheduleExceptions();

                    /**
                     * Se o modalityGroup foi alterado pelo modalityOverride,
                     * baixa os grupos de modalidade novamente*/
                    if(updatingModalityGroup) {
                        // DownloadModalityGroup receives -2, the same value
                        // DownloadSchedulesOverride passes when it re-downloads groups.
                        Utils.replaceFragment(fragmensManager, new DownloadModalityGroup(-2, false));
                    }else {
                        /**
                         * Verifica se a Logo mudou e executa o download da nova Logo, caso tenha mudado.*/
                        if(downloadLogo) {
                            // Reached only when no modality group re-download is pending.
                            Utils.replaceFragment(fragmensManager, new DownloadLogo(Terminal.getTerminal(false).getUrlLogo(), getContext(), true));
                        }else {
                            /**
                             * Se não houve Updates também verifica se existem BetPending para reenviar
                             * trySendBetPendings controla se o SendBetPending já tentou Enviar todas
                             * Apostas Pendentes*/
                            Log.e("Count", "" + SugarRecord.count(BetPending.class));
                            Log.e("i", "" + trySendBetPendings);
                            // With the counter reset to 0 above, any BetPending record leads to
                            // SendBetPending. Example: 2 pending bets against 0 gives
                            // SendBetPending, while 0 pending gives DownloadVerifyVersion.
                            if (SugarRecord.count(BetPending.class) > trySendBetPendings) {
                                Utils.replaceFragment(fragmensManager, new SendBetPending());
                            } else {
                                Utils.replaceFragment(fragmensManager, new DownloadVerifyVersion(true));
                            }
                        }
                    }
                }

            }else{
                // The HTTP code is read from the error text. 502 shows ShowMessage with id -4, 403
                // shows it with id 0, and any other code shows the error and goes Home.
                if(Utils.getCodeByErrorMessage(json)==502) {
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new ShowMessage("", null, -4)).commit();
                }else if(Utils.getCodeByErrorMessage(json)==403) {
                    // A kept terminal gets a deactivation toast and has its kept state updated
                    // locally before the message screen; one that is not kept goes straight to it.
                    if (Terminal.getTerminal(false).isKept()) {
                        Toast.makeText(getContext(), "Terminal encontra-se inativado!", Toast.LENGTH_LONG).show();
                        Terminal.getTerminal(false).updateKeptTerminal();
                    }
                    Utils.replaceFragment(fragmensManager, new ShowMessage("", null, 0));
                }else {
                    Utils.showHttpErrorMessage(getActivity().getApplicationContext(), json);
                    Utils.replaceFragment(fragmensManager, new Home());
                }
            }

        } catch (ExecutionException e) {
            // Failures here delete no records and send no Graylog entry; they only go Home.
            e.printStackTrace();
            Utils.replaceFragment(fragmensManager, new Home());
        } catch (InterruptedException e) {
            e.printStackTrace();
            Utils.replaceFragment(fragmensManager, new Home());
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.replaceFragment(fragmensManager, new Home());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));

        tvDownloader = (TextView) view.findViewById(R.id.labelDownloader);
        // Replaces the layout's label text instead of appending to it.
        tvDownloader.setText("Transmitindo\nTerminal");

        new Handler().postDelayed(new Runnable(){
            public void run() {
                // The runnable has no attachment check of its own; Download's getActivity test
                // covers a fragment detached during the delay.
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        notShowNavigationScreen(container);

        return view;
    }
}
