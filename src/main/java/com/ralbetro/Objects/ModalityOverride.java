/*
 * Stores per-modality settings as Sugar ORM rows: betting limits, commission, giftable value,
 * guess bounds and type-specific fields, each tied to a parent modality (idModalityFather) and to
 * a modality group. createOrUpdateByJson copies one server JSON object into an instance supplied
 * by the caller. Each value comes from the override object itself, or else from its nested
 * modality object, or else from a fixed default. The static queries load the whole table with
 * listAll and filter in memory, mostly on enable and the parent id. getGiftableModalities also
 * asks ModalityGroup whether the modality's group is enabled for a lottery group, and
 * listAllModalityOverride sorts its result by position.
 */
package com.ralbetro.Objects;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table
public class ModalityOverride{

    /**
     * Row id used by Sugar ORM; rows fetched through listAll carry it, so saving them again
     * updates those rows.
     */
    private Long id;
    private int idModality;
    /**
     * The modality_id of the server object; several overrides can share one parent, as
     * getAllModalitiesByIdModalityFather collects.
     */
    private int idModalityFather;
    /**
     * combined_modality_id of the nested modality, or -1 when it is null.
     */
    private int idCombinedModality;
    private int idModalityGroup;
    /**
     * Set only for a ComposedModality, from base_modality_id.
     */
    private int idBaseModality;
    private String labelName;
    private int position;
    /**
     * Held as a percentage, e.g. 12.5 for 12.5 percent, and stored as 0 on reseller-better
     * terminals.
     */
    private double comissionPercentage;
    private double maxGuessValue;
    private double maxOperationValue;
    private boolean ranged;
    private boolean enable;
    private boolean allowRepeats;
    /**
     * True only for a GroupingModality whose value_per_prize is 0.
     */
    private boolean notPaySeco;
    private boolean giftable;
    private boolean serieClosedPerGroup;
    /**
     * Stays 0 whenever giftable ends up false.
     */
    private double giftableValue;
    /**
     * Falls back to 10 when neither the override nor its source modality gives a value.
     */
    private int maxGuessAmount;
    private int maxGuessDigits;
    private int minGuessGroupingsAmount;
    private int maxGuessGroupingsAmount;
    /**
     * minGuess and maxGuess are kept as the strings sent in the nested modality.
     */
    private String minGuess;
    private String maxGuess;
    /**
     * NormalModality when the server sends no type; for a composed modality it becomes the base
     * modality's type once the base is found.
     */
    private String modalityType;

    public int getIdModality() {
        return idModality;
    }

    public void setIdModality(int idModality) {
        this.idModality = idModality;
    }

    public int getIdModalityFather() {
        return idModalityFather;
    }

    public void setIdModalityFather(int idModalityFather) {
        this.idModalityFather = idModalityFather;
    }

    public int getIdCombinedModality() {
        return idCombinedModality;
    }

    public void setIdCombinedModality(int idCombinedModality) {
        this.idCombinedModality = idCombinedModality;
    }

    public int getIdModalityGroup() {
        return idModalityGroup;
    }

    public void setIdModalityGroup(int idModalityGroup) {
        this.idModalityGroup = idModalityGroup;
    }

    public int getIdBaseModality() {
        return idBaseModality;
    }

    public void setIdBaseModality(int idBaseModality) {
        this.idBaseModality = idBaseModality;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getComissionPercentage() {
        return comissionPercentage;
    }

    /**
     * Commission as a fraction, e.g. a stored 12.5 returns 0.125; returns 0 whenever the current
     * terminal reports isResellerBetter, checked on every call rather than relying on the stored
     * value.
     */
    public double getComissionPercentageValue() {
        Terminal terminal = Terminal.getCurrentTerminal();
        if (terminal.isResellerBetter()) {
            return 0;
        }
        return comissionPercentage/100;
    }

    public void setComissionPercentage(double comissionPercentage) {
        this.comissionPercentage = comissionPercentage;
    }

    public double getMaxGuessValue() {
        return maxGuessValue;
    }

    public void setMaxGuessValue(double maxGuessValue) {
        this.maxGuessValue = maxGuessValue;
    }

    public double getMaxOperationValue() {
        return maxOperationValue;
    }

    public void setMaxOperationValue(double maxOperationValue) {
        this.maxOperationValue = maxOperationValue;
    }

    public boolean isRanged() {
        return ranged;
    }

    public void setRanged(boolean ranged) {
        this.ranged = ranged;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isAllowRepeats() {
        return allowRepeats;
    }

    public void setAllowRepeats(boolean allowRepeats) {
        this.allowRepeats = allowRepeats;
    }

    public boolean isGiftable() {
        return giftable;
    }

    public void setGiftable(boolean giftable) {
        this.giftable = giftable;
    }

    public double getGiftableValue() {
        Log.e("Value for gift", ""+giftableValue);
        return giftableValue;
    }

    public void setGiftableValue(double giftableValue) {
        this.giftableValue = giftableValue;
    }

    public int getMaxGuessAmount() {
        return maxGuessAmount;
    }

    public void setMaxGuessAmount(int maxGuessAmount) {
        this.maxGuessAmount = maxGuessAmount;
    }

    public int getMaxGuessDigits() {
        return maxGuessDigits;
    }

    public void setMaxGuessDigits(int maxGuessDigits) {
        this.maxGuessDigits = maxGuessDigits;
    }

    public int getMinGuessGroupingsAmount() {
        return minGuessGroupingsAmount;
    }

    public void setMinGuessGroupingsAmount(int minGuessGroupingsAmount) {
        this.minGuessGroupingsAmount = minGuessGroupingsAmount;
    }

    public int getMaxGuessGroupingsAmount() {
        return maxGuessGroupingsAmount;
    }

    public void setMaxGuessGroupingsAmount(int maxGuessGroupingsAmount) {
        this.maxGuessGroupingsAmount = maxGuessGroupingsAmount;
    }

    public String getMinGuess() {
        return minGuess;
    }

    public void setMinGuess(String minGuess) {
        this.minGuess = minGuess;
    }

    public String getMaxGuess() {
        return maxGuess;
    }

    public void setMaxGuess(String maxGuess) {
        this.maxGuess = maxGuess;
    }

    public String getModalityType() {
        return modalityType;
    }

    public void setModalityType(String modalityType) {
        this.modalityType = modalityType;
    }

    public boolean isNotPaySeco() {
        return notPaySeco;
    }

    public void setNotPaySeco(boolean notPaySeco) {
        this.notPaySeco = notPaySeco;
    }

    public boolean isSerieClosedPerGroup() {
        return serieClosedPerGroup;
    }

    public void setSerieClosedPerGroup(boolean serieClosedPerGroup) {
        this.serieClosedPerGroup = serieClosedPerGroup;
    }

    /**
     * Fills the given instance in place and always returns true; nothing here saves it.
     * idBaseModality, maxGuessDigits, the grouping amounts and allowRepeats are set only on some
     * branches and otherwise keep whatever the instance held before; notPaySeco is reset first. A
     * required key missing from dados or its nested modality throws JSONException from the
     * org.json getters, leaving the instance partly updated.
     */
    public static boolean createOrUpdateByJson(ModalityOverride modality, JSONObject dados) throws JSONException {

        // Reset before the grouping check can set it, so a reused instance does not keep an
        // earlier true.
        modality.setNotPaySeco(false);

        Log.e("setIdModality", "" + dados.getInt("id"));
        modality.setIdModality(dados.getInt("id"));
        Log.e("setIdModalityFather", "" + dados.getInt("modality_id"));
        modality.setIdModalityFather(dados.getInt("modality_id"));

        // -1 marks a modality with no combined_modality_id.
        if (dados.getJSONObject("modality").isNull("combined_modality_id")) {
            Log.e("setIdCombinedModality", "No Combined Modality");
            modality.setIdCombinedModality(-1);
        } else {
            Log.e("setIdCombinedModality", "" + dados.getJSONObject("modality").getInt("combined_modality_id"));
            modality.setIdCombinedModality(dados.getJSONObject("modality").getInt("combined_modality_id"));
        }

        Log.e("setIdModalityGroup", "" + dados.getJSONObject("modality").getInt("modality_group_id"));
        modality.setIdModalityGroup(dados.getJSONObject("modality").getInt("modality_group_id"));
        Log.e("setLabelName", dados.getString("name"));
        modality.setLabelName(dados.getString("name"));
        Log.e("setEnable", "" + dados.getBoolean("enabled"));
        modality.setEnable(dados.getBoolean("enabled"));

        // Position precedence: the override's own position, else the nested modality's, else 0.
        if (dados.isNull("position")) {
            if (dados.getJSONObject("modality").isNull("position")) {
                Log.e("setPosition", "No position Defined!");
                modality.setPosition(0);
            } else {
                Log.e("setPosition Father", "" + dados.getJSONObject("modality").getInt("position"));
                modality.setPosition(dados.getJSONObject("modality").getInt("position"));
            }
        } else {
            Log.e("setPosition", "" + dados.getInt("position"));
            modality.setPosition(dados.getInt("position"));
        }

        if (dados.isNull("serie_closed_per_group")) {
            Log.e("setSerieClosedPerGroup", "No serie closed pre group defined!");
            modality.setSerieClosedPerGroup(false);
        } else {
            Log.e("setSerieClosedPerGroup", "" + dados.getBoolean("serie_closed_per_group"));
            modality.setSerieClosedPerGroup(dados.getBoolean("serie_closed_per_group"));
        }

        Log.e("setMaxGuessValue", "" + dados.getDouble("max_guess_value"));
        modality.setMaxGuessValue(dados.getDouble("max_guess_value"));
        Log.e("setMaxOperationValue", "" + dados.getDouble("max_operation_value"));
        modality.setMaxOperationValue(dados.getDouble("max_operation_value"));

        Log.e("setComissionPercentage", "" + dados.getDouble("commission_percentage"));

        // Commission is zeroed at sync time for reseller-better terminals;
        // getComissionPercentageValue repeats the check on read.
        Terminal terminal = Terminal.getCurrentTerminal();
        if (terminal.isResellerBetter()) {
            modality.setComissionPercentage(0);
        } else {
            modality.setComissionPercentage(dados.getDouble("commission_percentage"));
        }

        if (dados.isNull("ranged")) {
            Log.e("setRanged", "No ranged Defined!");
            modality.setRanged(false);
        } else {
            Log.e("setRanged", "" + dados.getBoolean("ranged"));
            modality.setRanged(dados.getBoolean("ranged"));
        }

        Log.e("setGiftable", "" + dados.getBoolean("giftable"));
        modality.setGiftable(dados.getBoolean("giftable"));

        // A giftable flag without a giftable_value is turned off, so giftable true with a null
        // value ends as giftable false and value 0.
        if (modality.isGiftable() && (!dados.isNull("giftable_value"))) {
            Log.e("setGiftableValue", "" + dados.getDouble("giftable_value"));
            modality.setGiftableValue(dados.getDouble("giftable_value"));
        } else {
            modality.setGiftable(false);
            modality.setGiftableValue(0);
        }

        // Same precedence as position, with default 10: the override's value, then the nested
        // modality's, then 10.
        if (dados.isNull("max_guess_amount")) {
            if (dados.getJSONObject("modality").isNull("max_guess_amount")) {
                Log.e("setMaxGuessAmount", "No MaxGuessAmount Defined!");
                modality.setMaxGuessAmount(10);
            } else {
                Log.e("MaxGuessAmount Father", "" + dados.getJSONObject("modality").getInt("max_guess_amount"));
                modality.setMaxGuessAmount(dados.getJSONObject("modality").getInt("max_guess_amount"));
            }
        } else {
            Log.e("setMaxGuessAmount", "" + dados.getInt("max_guess_amount"));
            modality.setMaxGuessAmount(dados.getInt("max_guess_amount"));
        }

        if (dados.getJSONObject("modality").isNull("type")) {
            modality.setModalityType("NormalModality");
        } else {
            Log.e("setModalityType Father", dados.getJSONObject("modality").getString("type"));
            modality.setModalityType(dados.getJSONObject("modality").getString("type"));
        }

        // The base entry is found by comparing each entry's id, read as a string, with the base id
        // in decimal form; e.g. base_modality_id 42 matches an entry whose id reads "42". The
        // first match replaces type and maxGuessAmount, and sets maxGuessDigits when the base is a
        // CombinedModality. With no match the type stays ComposedModality.
        if (modality.getModalityType().equals("ComposedModality")){

            modality.setIdBaseModality(dados.getJSONObject("modality").getInt("base_modality_id"));

            // A composed modality takes type and limits from its base modality
            JSONArray jsonArray = dados.getJSONObject("modality").getJSONArray("modalities");
            for (int i = 0; i < jsonArray.length(); i++) {

                if (jsonArray.getJSONObject(i).getString("id").equals(""+modality.getIdBaseModality())){

                    if (jsonArray.getJSONObject(i).isNull("type")) {
                        modality.setModalityType("NormalModality");
                    } else {
                        Log.e("setModalityType Father", jsonArray.getJSONObject(i).getString("type"));
                        modality.setModalityType(jsonArray.getJSONObject(i).getString("type"));
                    }

                    if (jsonArray.getJSONObject(i).isNull("max_guess_amount")) {
                        modality.setMaxGuessAmount(10);
                    } else {
                        Log.e("setMaxGuessAmount", "" + jsonArray.getJSONObject(i).getInt("max_guess_amount"));
                        modality.setMaxGuessAmount(jsonArray.getJSONObject(i).getInt("max_guess_amount"));
                    }

                    if (modality.getModalityType().equals("CombinedModality")){

                        Log.e("MaxGuessDigits", "" + jsonArray.getJSONObject(i).getInt("max_guess_digits"));
                        modality.setMaxGuessDigits(jsonArray.getJSONObject(i).getInt("max_guess_digits"));

                    }


                    break;
                }
            }

        } else {

            // Grouping fields are read only on this non-composed path: the minimum from the nested
            // modality, the maximum from the override when present and from the nested modality
            // otherwise, and allow_repeats from the nested modality.
            if (modality.getModalityType().equals("GroupingModality")){

                Log.e("MinGuessGAmount Father", "" + dados.getJSONObject("modality").getInt("min_guess_groupings_amount"));
                modality.setMinGuessGroupingsAmount(dados.getJSONObject("modality").getInt("min_guess_groupings_amount"));

                if (dados.isNull("max_guess_groupings_amount")) {
                    Log.e("MaxGuessAmount Father", "" + dados.getJSONObject("modality").getInt("max_guess_groupings_amount"));
                    modality.setMaxGuessGroupingsAmount(dados.getJSONObject("modality").getInt("max_guess_groupings_amount"));
                } else {
                    Log.e("MaxGuessAmount", "" + dados.getInt("max_guess_groupings_amount"));
                    modality.setMaxGuessGroupingsAmount(dados.getInt("max_guess_groupings_amount"));
                }

                // value_per_prize must be present for a grouping modality; exactly 0 sets
                // notPaySeco.
                if (dados.getDouble("value_per_prize") == 0){
                    Log.e("setNotPaySeco", "Not Pay Seco");
                    modality.setNotPaySeco(true);
                }

                Log.e("setAllowRepeats Father", "" + dados.getJSONObject("modality").getBoolean("allow_repeats"));
                modality.setAllowRepeats(dados.getJSONObject("modality").getBoolean("allow_repeats"));

            }

            // The override's max_guess_digits when present, otherwise the nested modality's.
            if (modality.getModalityType().equals("CombinedModality")) {
                if (dados.isNull("max_guess_digits")) {
                    Log.e("MaxGuessDigits Father", "" + dados.getJSONObject("modality").getInt("max_guess_digits"));
                    modality.setMaxGuessDigits(dados.getJSONObject("modality").getInt("max_guess_digits"));
                } else {
                    Log.e("MaxGuessDigits", "" + dados.getInt("max_guess_digits"));
                    modality.setMaxGuessDigits(dados.getInt("max_guess_digits"));
                }
            }
        }

        // Guess bounds always come from the nested modality, whatever the type.
        Log.e("setMinGuess Father", dados.getJSONObject("modality").getString("min_guess"));
        modality.setMinGuess(dados.getJSONObject("modality").getString("min_guess"));
        Log.e("setMaxGuess Father", dados.getJSONObject("modality").getString("max_guess"));
        modality.setMaxGuess(dados.getJSONObject("modality").getString("max_guess"));

        return true;
    }

    /**
     * First enabled row with this idModality in listAll order, or null.
     */
    public static ModalityOverride getModalityOverridefindById(int idModality){
        List<ModalityOverride> modalities = SugarRecord.listAll(ModalityOverride.class);

        ArrayList<ModalityOverride> serie6Options = new ArrayList<>();

        for (ModalityOverride modality :
                modalities) {
            if (modality.getIdModality() == idModality && modality.isEnable()) {
                return modality;
            }
        }
        return null;
    }

    /**
     * First enabled row with this parent in listAll order, or null; when several rows share the
     * parent, the table order decides which one is returned.
     */
    public static ModalityOverride getFristModalitiesByIdModalityFather(int idModalityFather) {
        List<ModalityOverride> modalities = SugarRecord.listAll(ModalityOverride.class);

        for (ModalityOverride modality :
                modalities) {
            if (modality.idModalityFather == idModalityFather && modality.isEnable()) {
                return modality;
            }
        }
        return null;
    }

    /**
     * Keeps giftable rows whose giftableValue does not exceed maxGuessValue (a value of 2.0 passes
     * for maxGuessValue 2.0, and 2.5 does not) and whose modality group has an enabled
     * ModalityGroup row for idLotteryGroup. Each candidate costs one more full-table read of
     * ModalityGroup.
     */
    public static ArrayList<ModalityOverride> getGiftableModalities(int idLotteryGroup, double maxGuessValue){
        List<ModalityOverride> allModalities = SugarRecord.listAll(ModalityOverride.class);

        ArrayList<ModalityOverride> giftableModalities = new ArrayList<>();

        for (ModalityOverride modality :
                allModalities) {

            if (modality.isGiftable() && (modality.getGiftableValue() <= maxGuessValue)) {

                ModalityGroup modalityGroup = ModalityGroup.findModalityGroupByIdGroup(modality.getIdModalityGroup(), idLotteryGroup);
                if (modalityGroup != null) {
                    giftableModalities.add(modality);
                }
            }

        }

        return giftableModalities;
    }

    public static ArrayList<ModalityOverride> getAllModalitiesByIdModalityFather(int idModalityFather) {
        List<ModalityOverride> modalities = SugarRecord.listAll(ModalityOverride.class);

        ArrayList<ModalityOverride> theModalities = new ArrayList<>();

        for (ModalityOverride modality :
                modalities) {
            if (modality.idModalityFather == idModalityFather && modality.isEnable()) {
                theModalities.add(modality);
            }
        }
        return theModalities;
    }

    /**
     * Joins the labels of enabled children with ", "; a ranged child adds its label a second time,
     * followed by " _até_". Example: A (not ranged) then B (ranged) gives "A, B, B _até_"; no
     * children gives an empty string.
     */
    public static String getLabelAllModalitiesByIdModalityFather(int idModalityFather) {
        ArrayList<ModalityOverride> modalities = getAllModalitiesByIdModalityFather(idModalityFather);

        String str = "";

        for (ModalityOverride modality :
                modalities) {

            if (str.length() > 0) {
                str = str.concat(", ");
            }

            str = str.concat(modality.getLabelName());

            if (modality.isRanged()){
                str = str.concat(", ").concat(modality.getLabelName()).concat(" _até_");
            }


        }
        return str;
    }

    /**
     * Same positional insert as ModalityGroup.addModalityGroupOrdered: before the first strictly
     * larger position, else appended; contains is an identity check because this class defines no
     * equals.
     */
    public static void addModalityOverrideOrdered(ArrayList<ModalityOverride> modalidadesOrdenadas,
                                               ModalityOverride novaModalidade) {

        if (modalidadesOrdenadas.size() != 0){

            for (int i = 0; i < modalidadesOrdenadas.size(); i++) {

                if (modalidadesOrdenadas.get(i).getPosition() > novaModalidade.getPosition()) {
                    modalidadesOrdenadas.add(i,novaModalidade);
                    break;
                }

            }

            if (!modalidadesOrdenadas.contains(novaModalidade)){
                modalidadesOrdenadas.add(novaModalidade);
            }

        } else {
            modalidadesOrdenadas.add(novaModalidade);
        }

    }

    /**
     * Enabled overrides of one modality group, sorted by position.
     */
    public static ArrayList<ModalityOverride> listAllModalityOverride(int idModalityGroup){
        List<ModalityOverride> temp = SugarRecord.listAll(ModalityOverride.class);

        ArrayList<ModalityOverride> result = new ArrayList<>();
        for (ModalityOverride modality :
                temp) {
            if (modality.getIdModalityGroup() == idModalityGroup && modality.isEnable()) {
                ModalityOverride.addModalityOverrideOrdered(result, modality);
            }
        }

        return result;
    }

    /**
     * The filter means enabled, matching parent, and ranged only when onlyRanged is true; false on
     * an empty table.
     */
    public static boolean existModalityOverrides(int idModalityFather, boolean onlyRanged) {
        List<ModalityOverride> modalities = SugarRecord.listAll(ModalityOverride.class);

        for (ModalityOverride modality :
                modalities) {
            if (modality.idModalityFather == idModalityFather && modality.isEnable()
                    && ((onlyRanged && modality.isRanged()) || !onlyRanged)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Label of the first row passing the same filter as existModalityOverrides, or an empty string
     * when none does.
     */
    public static String getModalityOverridesName(int idModalityFather, boolean onlyRanged) {
        List<ModalityOverride> modalities = SugarRecord.listAll(ModalityOverride.class);

        for (ModalityOverride modality :
                modalities) {
            if (modality.idModalityFather == idModalityFather &&
                    modality.isEnable() &&
                    ((onlyRanged && modality.isRanged()) || !onlyRanged)) {
                return modality.getLabelName();
            }
        }
        return "";
    }

}
