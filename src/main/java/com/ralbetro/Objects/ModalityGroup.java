/*
 * Keeps the locally stored links between a modality group and the lottery groups it is offered in,
 * with one Sugar ORM row per pair of group and lottery group. createOrUpdateByJson turns a server
 * JSON object into those rows. Unless in Super5 mode, it first disables the group's existing rows,
 * then re-enables or creates one row for each listed lottery group. The finders and
 * listAllModalityGroups load the whole table with listAll and filter in memory on the enable flag
 * and the ids. listAllModalityGroups returns its matches sorted by position through
 * addModalityGroupOrdered.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table
public class ModalityGroup{
    /**
     * Row id used by Sugar ORM; rows fetched through listAll carry it, so saving them again
     * updates those rows rather than adding new ones.
     */
    private Long id;
    /**
     * Server id of the modality group, shared by every row of the same group;
     * ModalityOverride.idModalityGroup is matched against it in getGiftableModalities.
     */
    private int idGroup;
    private int idLotteryGroup;
    private String labelName;
    /**
     * The link's max_placing, or -1 when the server sends null.
     */
    private int maxCol;
    private int position;
    /**
     * Rows are never deleted here: stale links are switched off, and every lookup except
     * findAnyModalityGroup skips them.
     */
    private boolean enable;

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public int getIdLotteryGroup() {
        return idLotteryGroup;
    }

    public void setIdLotteryGroup(int idLotteryGroup) {
        this.idLotteryGroup = idLotteryGroup;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getMaxCol() {
        return maxCol;
    }

    public void setMaxCol(int maxCol) {
        this.maxCol = maxCol;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Sets enable to false and saves each row whose idGroup equals the argument, across all
     * lottery groups, so that after a sync only the pairs listed again end up enabled.
     */
    private static void disableAllModalityGroup(int idModalityGroup) {
        List<ModalityGroup> modalities = SugarRecord.listAll(ModalityGroup.class);
        for (ModalityGroup modality :
                modalities) {
            if (modality.getIdGroup() == idModalityGroup){
                modality.setEnable(false);
                SugarRecord.save(modality);
            }
        }
    }

    /**
     * True when any enabled row points at the lottery group, whatever its group id, Super5
     * included; false on an empty table.
     */
    public static boolean existModalityGroupForSchedule(int idLotteryGroup){
        List<ModalityGroup> modalities = SugarRecord.listAll(ModalityGroup.class);
        for (ModalityGroup modality :
                modalities) {
            if (modality.isEnable() && (modality.getIdLotteryGroup() == idLotteryGroup)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever it completes; a missing id, name, position or lottery_group_id key
     * makes the org.json getters throw JSONException part-way, after rows may already have been
     * disabled or saved. With isSuper5 the disabling step is skipped, so rows absent from the
     * array keep their previous enable flag.
     */
    public static boolean createOrUpdateByJson(JSONObject dados, boolean isSuper5) throws JSONException {

        // Only a carrier for the top-level fields; it is never saved itself.
        ModalityGroup modalityGroup = new ModalityGroup();

        Log.e("Modality Group", dados.toString());

        Log.e("setIdModality", "" + dados.getInt("id"));
        modalityGroup.setIdGroup(dados.getInt("id"));
        Log.e("setLabelName", dados.getString("name"));
        modalityGroup.setLabelName(dados.getString("name"));
        Log.e("setPosition", "" + dados.getInt("position"));
        modalityGroup.setPosition(dados.getInt("position"));

        JSONArray jsonArray = dados.getJSONArray("lottery_group_modality_groups");

        // Example: rows for group 7 exist for lottery groups 1 and 2, and the array lists only 2;
        // row 1 is disabled here, and row 2 is found again and re-enabled in the loop below.
        if (!isSuper5)
            disableAllModalityGroup(modalityGroup.getIdGroup());

        for (int i = 0; i < jsonArray.length(); i++) {
            // An enabled row for the same pair is preferred; otherwise a disabled row for the
            // pair is reused before a new one is created.
            ModalityGroup modalityInBank = findModalityGroupByIdGroup(modalityGroup.getIdGroup(),jsonArray.getJSONObject(i).getInt("lottery_group_id"));
            if (modalityInBank == null)
                modalityInBank = findAnyModalityGroup(modalityGroup.getIdGroup(), jsonArray.getJSONObject(i).getInt("lottery_group_id"));

            if (modalityInBank == null)
                modalityInBank = new ModalityGroup();

            modalityInBank.setIdGroup(modalityGroup.getIdGroup());
            modalityInBank.setLabelName(modalityGroup.getLabelName());
            modalityInBank.setPosition(modalityGroup.getPosition());

            Log.e("MGL idgru    - "+i, ""+modalityInBank.getIdGroup());
            Log.e("MGL name     - "+i, ""+modalityInBank.getLabelName());
            Log.e("MGL position - "+i, ""+modalityInBank.getPosition());

            Log.e("setIdGruLot", "" + jsonArray.getJSONObject(i).getInt("lottery_group_id"));
            modalityInBank.setIdLotteryGroup(jsonArray.getJSONObject(i).getInt("lottery_group_id"));
            if (jsonArray.getJSONObject(i).isNull("max_placing")) {
                Log.e("setMaxCol", "No max placing");
                // -1 marks that the server sent no max_placing.
                modalityInBank.setMaxCol(-1);
            } else {
                Log.e("setMaxCol", "" + jsonArray.getJSONObject(i).getInt("max_placing"));
                modalityInBank.setMaxCol(jsonArray.getJSONObject(i).getInt("max_placing"));
            }

            // Set unconditionally so that a reused disabled row comes back into use.
            modalityInBank.setEnable(true);
            SugarRecord.save(modalityInBank);
        }

        return true;
    }

    /**
     * First enabled row in listAll order matching both ids, or null; each call reads the full
     * table.
     */
    public static ModalityGroup findModalityGroupByIdGroup(int idGroup, int idLotteryGroup){
        List<ModalityGroup> modalities = SugarRecord.listAll(ModalityGroup.class);
        for (ModalityGroup modality :
                modalities) {
            if (modality.isEnable() && (modality.getIdGroup() == idGroup) && (modality.getIdLotteryGroup() == idLotteryGroup)){
                return modality;
            }
        }
        return null;
    }

    /**
     * Returns the first row matching both ids, enabled or not, or null when none matches.
     */
    private static ModalityGroup findAnyModalityGroup(int idGroup, int idLotteryGroup){
        for (ModalityGroup modality : SugarRecord.listAll(ModalityGroup.class)) {
            if ((modality.getIdGroup() == idGroup) && (modality.getIdLotteryGroup() == idLotteryGroup)){
                return modality;
            }
        }
        return null;
    }

    /**
     * Inserts before the first element with a strictly larger position, so equal positions keep
     * arrival order; the list is expected to be sorted by position already. Example: positions [1,
     * 3, 5] and a new 3 give [1, 3, 3, 5]; a new 9 finds no larger position and is appended.
     */
    public static void addModalityGroupOrdered(ArrayList<ModalityGroup> modalidadesOrdenadas,
                                               ModalityGroup novoAgrupamento) {

        if (modalidadesOrdenadas.size() != 0) {

            for (int i = 0; i < modalidadesOrdenadas.size(); i++) {

                if (modalidadesOrdenadas.get(i).getPosition() > novoAgrupamento.getPosition()) {
                    modalidadesOrdenadas.add(i,novoAgrupamento);
                    break;
                }

            }

            // ModalityGroup defines no equals, so contains is an identity check telling whether
            // the loop above inserted this very object.
            if (!modalidadesOrdenadas.contains(novoAgrupamento))
                modalidadesOrdenadas.add(novoAgrupamento);

        } else {
            modalidadesOrdenadas.add(novoAgrupamento);
        }

    }

    /**
     * Enabled rows of the lottery group sorted by position; rows of the Super5 group id are left
     * out unless getSuper5 is true.
     */
    public static ArrayList<ModalityGroup> listAllModalityGroups(int idLotteryGroup, boolean getSuper5){
        List<ModalityGroup> temp = SugarRecord.listAll(ModalityGroup.class);

        ArrayList<ModalityGroup> result = new ArrayList<>();
        for (ModalityGroup modality :
                temp) {
            if (modality.isEnable() && (modality.getIdLotteryGroup() == idLotteryGroup)) {

                if (modality.getIdGroup() == Utils.GRUPO_DE_MODALIDADE_SUPER5){

                    if (getSuper5) {
                        addModalityGroupOrdered(result, modality);
                    }

                } else {
                    addModalityGroupOrdered(result, modality);
                }

            }
        }

        return result;
    }



}
