/*
 * Holds one point-of-sale terminal's identity, permissions, printing options, usage counters and
 * balance as a Sugar ORM table, and fills them from the server's JSON. updateAttributesByJson is
 * the entry point for a full terminal payload: it sets ids and status, then for non-seller owners
 * parses reseller data, terminal config and reseller config in that order, because both config
 * parsers branch on the resellerBetter flag that the reseller parser sets. Daily state lives in
 * the used counters and lastUpdate: setLastUpdate clears the counters once a day has passed, and
 * addUsed, getRemainingLimit and checkLimitedBlock read them by limit type. The static getTerminal
 * helpers treat the table as holding one row, or two when the first row is a multisale terminal,
 * and several instance methods consult that first row rather than this object. Many setters and
 * most toggles persist at once with SugarRecord.save, while plain setters and the JSON parsers
 * called with linked=false leave saving to the caller.
 */
package com.ralbetro.Objects;

import android.content.Context;
import android.util.Log;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sugar ORM persists each non-static field below as a column of this class's table and rebuilds
 * instances from it.
 */
@Table
public class Terminal {

    private boolean dailyTerminalBlocking;
    private boolean askForDailyPassword;
    private boolean reprintOnlyLastBet;
    private boolean requestAuthOnReleasePrize;
    private int limitDaysToReleasePrize;
    private boolean hasCommissionWithheld;
    private boolean allowPrizeCheck;
    private boolean allowBetSummary;
    /**
     * Boxed, so they can be null before the first server sync; getAvailableCredit and addBalance
     * unbox them and need a value by then, while updateBetsRegisters treats a null balance as
     * zero.
     */
    private Double creditLimit;
    private Double balance;
    private String headerMessage;
    private String urlLogo;
    private String pixQrcode;
    private String bottomMessage;
    private String sharedPath;
    /**
     * Set only in the constructors, either from the caller or as a random UUID string, and exposed
     * through a getter alone.
     */
    private String T_SERIAL;
    private String accessPassword;
    /**
     * Usage mode taken from the server's use_mode; isHideDrawAndWetPlacing compares it with
     * Utils.USER_MODE_PARAIBANAS.
     */
    private short mode;
    private boolean requestAccessPassword;
    private boolean cancelBets;
    private boolean shortPrize;
    private boolean shortBetReceipt;
    private boolean shortSummary;
    private boolean directPrinting;
    private boolean showCashBoxCommissionBalance;
    private boolean dark_theme;
    private boolean gertec_printer;
    private boolean arny_printer;
    private boolean reprintBets;
    private boolean blockBetScheduling;
    private boolean block_prize_release;
    private boolean limitCEFGameAndGuessPerBet;
    private boolean resellerBetter;
    private boolean defaultForAll;
    private boolean multisaleTerminal;
    private boolean registerResellerBetters;
    /**
     * Empty string when the server sends no regional id; getIssuer checks the reseller one for
     * being empty or starting with '*', and getIdRegional concatenates both.
     */
    private String idRegionalReseller;
    private String idRegionalSeller;
    private int idTerminal;
    private int idDealer;
    /**
     * Stored in units of ten: getIndentationEndOfPrint returns this value times ten, so the
     * default 5 is read back as 50.
     */
    private short indentationEndOfPrint;
    private int idSeller;
    private int idReseller;
    private int idCashbox;
    /**
     * kept and test feed getStringStatus, where kept takes priority over test.
     */
    private boolean kept;
    private boolean test;
    private boolean hideBalance;
    private boolean releaseBetsFromAnotherResellers;
    /**
     * Incremented locally by updateBetsRegisters and overwritten on each server sync.
     */
    private int betsCount;
    private String resellerName;
    private String version;
    private Long id;
    private String resetPassword;
    private String bluetoothPrinterSettings;
    private short applicationStatus;
    private boolean visibilityAvailableCredit;
    /**
     * Each limit has a matching used counter for limit types 0 reprint, 1 cancel and 2 bet
     * summary. A limit of 0 means the action is not limited (checkLimitedBlock returns false),
     * setting a limit resets its counter, and addUsed, resetUsed and getRemainingLimit keep the
     * pairs together.
     */
    private int cancelLimit;
    private int cancelUsed;
    private boolean visibilityResellerNameInBet;
    private int reprintLimit;
    private int reprintUsed;
    private boolean printDrawLarge;
    private int printBetSummaryLimit;
    private int printBetSummaryUsed;
    private boolean addSeparatorInGuessesCEF;
    private boolean reaptWarning;
    private boolean hideDrawAndWetPlacing;
    private boolean printNonWinningBets;
    private boolean findPlacingPrize;
    private boolean removeMultiplicationForEach;
    /**
     * Time-of-day strings such as "23:30:00", appended to a fixed date in isBlocking; the getters
     * replace a null with the default and save the row.
     */
    private String startOfBlocking;
    private String endOfBlocking;
    private boolean bluetoothPrinterEnabled;
    /**
     * Clock time of construction or of the last setLastUpdate call; setLastUpdate compares it with
     * the current clock to detect that a new day has started.
     */
    private Date lastUpdate;

    /**
     * Empty constructor, which Sugar ORM needs to build instances when loading rows; every field
     * stays at its Java default until it is filled.
     */
    public Terminal(){

    }

    /**
     * Creates a terminal with a known server id and serial, with optional features off, Bluetooth
     * printing on with no stored settings, applicationStatus 1 and the default 23:30 to 04:00
     * blocking window. Nothing is saved here.
     */
    public Terminal(int id_terminal, String serial) {
        this.idTerminal = id_terminal;
        this.indentationEndOfPrint = 5;
        this.T_SERIAL = serial;
        this.bluetoothPrinterSettings = null;
        this.bluetoothPrinterEnabled = true;
        this.applicationStatus = 1;
        this.gertec_printer = false;
        this.arny_printer = false;
        this.reaptWarning = false;
        this.dark_theme = false;
        this.resellerBetter = false;
        this.multisaleTerminal = false;
        this.requestAccessPassword = false;
        this.visibilityAvailableCredit = false;
        this.visibilityResellerNameInBet = false;
        this.printDrawLarge =false;
        this.limitCEFGameAndGuessPerBet = false;
        this.hideBalance = false;
        this.shortSummary = false;
        this.shortBetReceipt = false;
        this.shortPrize = false;
        this.block_prize_release = false;
        this.blockBetScheduling = false;
        this.hideDrawAndWetPlacing = false;
        this.allowBetSummary = false;
        this.allowPrizeCheck = false;
        this.askForDailyPassword = false;
        this.dailyTerminalBlocking = false;
        this.printNonWinningBets = false;
        this.reprintOnlyLastBet = false;
        this.findPlacingPrize = false;
        this.removeMultiplicationForEach = false;
        this.startOfBlocking = "23:30:00";
        this.endOfBlocking = "04:00:00";
        this.lastUpdate = ClockService.getClock();
    }

    /**
     * Creates a terminal not yet tied to a server id: id 0, a random UUID serial and the given
     * version string. Unlike the other constructor it leaves startOfBlocking and endOfBlocking
     * null, so the first call to their getters writes the defaults and saves.
     */
    public Terminal(String version) {
        this.idTerminal = 0;
        this.indentationEndOfPrint = 5;
        this.T_SERIAL = UUID.randomUUID().toString();
        this.bluetoothPrinterSettings = null;
        this.bluetoothPrinterEnabled = true;
        this.applicationStatus = 1;
        this.resellerBetter = false;
        this.multisaleTerminal = false;
        this.requestAccessPassword = false;
        this.printDrawLarge =false;
        this.limitCEFGameAndGuessPerBet = false;
        this.gertec_printer = false;
        this.arny_printer = false;
        this.reaptWarning = false;
        this.dark_theme = false;
        this.hideBalance = false;
        this.shortSummary = false;
        this.shortBetReceipt = false;
        this.shortPrize = false;
        this.block_prize_release = false;
        this.blockBetScheduling = false;
        this.hideDrawAndWetPlacing = false;
        this.allowBetSummary = false;
        this.allowPrizeCheck = false;
        this.askForDailyPassword = false;
        this.dailyTerminalBlocking = false;
        this.printNonWinningBets = false;
        this.reprintOnlyLastBet = false;
        this.findPlacingPrize = false;
        this.removeMultiplicationForEach = false;
        this.version = version;
        this.lastUpdate = ClockService.getClock();
    }

    public String getT_SERIAL() {
        return T_SERIAL;
    }

    public int getLimitDaysToReleasePrize() {
        return limitDaysToReleasePrize;
    }
    public void setLimitDaysToReleasePrize(int limitDaysToReleasePrize) {
        this.limitDaysToReleasePrize = limitDaysToReleasePrize;
    }
    public int getIdDealer() {

        return idDealer;
    }
    public void setIdDealer(int idDealer) {
        this.idDealer = idDealer;
    }
    public boolean isRequestAuthOnReleasePrize() {
        return requestAuthOnReleasePrize;
    }

    public void setRequestAuthOnReleasePrize(boolean requestAuthOnReleasePrize) {
        this.requestAuthOnReleasePrize = requestAuthOnReleasePrize;

    }

    /**
     * Plain getter and setter; updateAplicationStatus sets the same field and also saves.
     */
    public short getApplicationStatus() {
        return applicationStatus;
    }
    public void setApplicationStatus(short applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    /**
     * Looks up a used counter by the server's limit key: "limit_cancel" and "limit_reprint" map to
     * their counters, and any other key, "limit_print_bet_summary" included, gives 0. A null key
     * throws NullPointerException.
     */
    public int getLimitUsed(String limit){
        if(limit.equals("limit_cancel"))
            return cancelUsed;
        else if(limit.equals("limit_reprint"))
            return reprintUsed;
        return 0;
    }

    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public int getIdSeller() {
        return idSeller;
    }
    public void setIdSeller(int idSeller) {
        this.idSeller = idSeller;
    }
    public int getIdReseller() {
        return idReseller;
    }
    public void setIdReseller(int idApo) {
        this.idReseller = idApo;
    }
    public int getIdTerminal() {
        return idTerminal;
    }
    public void setIdTerminal(int idTerminal) {
        this.idTerminal = idTerminal;
    }
    public int getIdCashbox() {
        return idCashbox;
    }
    public void setIdCashbox(int idCashbox) {
        this.idCashbox = idCashbox;
    }
    public void setBlockBetScheduling(boolean blockBetScheduling) {
        this.blockBetScheduling = blockBetScheduling;
    }
    public int getCancelLimit() {
        return cancelLimit;
    }
    public int getReprintLimit() {
        return reprintLimit;
    }
    /**
     * Setting a new limit also restarts its usage count at zero, so every terminal config sync
     * clears the current reprint, cancel and summary counts.
     */
    public void setReprintLimit(int reprintLimit) {
        this.reprintLimit = reprintLimit;
        this.reprintUsed = 0;
    }
    public int getPrintBetSummaryLimit() {
        return printBetSummaryLimit;
    }

    public void setPrintBetSummaryLimit(int printBetSummaryLimit) {
        this.printBetSummaryLimit = printBetSummaryLimit;
        this.printBetSummaryUsed = 0;
    }

    public void setCancelLimit(int cancelLimit) {
        this.cancelLimit = cancelLimit;
        this.cancelUsed = 0;
    }
    public String getIdRegionalSeller() {
        return idRegionalSeller;
    }

    public void setIdRegionalSeller(String idRegionalSeller) {
        this.idRegionalSeller = idRegionalSeller;
    }

    public String getIdRegionalReseller() {
        return idRegionalReseller;
    }

    public void setIdRegionalReseller(String idRegionalReseller) {
        this.idRegionalReseller = idRegionalReseller;
    }

    public int getBetsCount() {
        return betsCount;
    }
    public void setBetsCount(int betsCount) {
        this.betsCount = betsCount;
    }
    public boolean isBlockingBetScheduling() {
        return blockBetScheduling;
    }
    public String getResellerName() {
        return resellerName;
    }
    public void setResellerName(String resellerName) {
        this.resellerName = resellerName;
    }
    public boolean isKept() {
        return kept;
    }
    public void setKept(boolean kept) {
        this.kept = kept;
    }
    public boolean isTest() {
        return test;
    }
    public void setTest(boolean test) {
        this.test = test;
    }
    public boolean isBlock_prize_release() {
        return block_prize_release;
    }
    public void setBlock_prize_release(boolean block_prize_release) {
        this.block_prize_release = block_prize_release;
    }
    public String getResetPassword() {
        return resetPassword;
    }
    public void setResetPassword(String resetPassword) {
        this.resetPassword = resetPassword;
    }
    public Double getCreditLimit() {
        return creditLimit;
    }
    public void setCreditLimit(Double creditLimit) {
        this.creditLimit = creditLimit;
    }
    public Double getBalance() {
        return balance;
    }
    public void setBalance(Double balance) {
        this.balance = balance;
    }
    /**
     * Returns an empty string instead of null; getBottomMessage does the same.
     */
    public String getHeaderMessage() {
        return headerMessage == null ? "" : headerMessage;
    }
    /**
     * True only for a non-null, non-empty URL; the reseller parser uses it to tell whether a logo
     * was stored before.
     */
    public boolean hasLogo(){

        return urlLogo != null && !urlLogo.isEmpty();
    }
    public String getUrlLogo() {
        return urlLogo;
    }
    public void setUrlLogo(String logoUrl) {
        this.urlLogo = logoUrl;
    }
    public void setHeaderMessage(String headerMessage) {
        this.headerMessage = headerMessage;
    }
    public String getAccessPassword() {
        return accessPassword;
    }
    public void setAccessPassword(String accessPassword) {
        this.accessPassword = accessPassword;
    }
    public String getBottomMessage() {
        return bottomMessage == null ? "" : bottomMessage;
    }
    public void setBottomMessage(String serverFooterMsg) {
        this.bottomMessage = serverFooterMsg;
    }
    /**
     * Widens the stored short to int.
     */
    public int getMode() {
        return mode;
    }
    public void setMode(short user_mode) {
        this.mode = user_mode;
    }
    public boolean isRequestAccessPassword() {
        return requestAccessPassword;
    }
    public void setRequestAccessPassword(boolean requestAccessPassword) {
        this.requestAccessPassword = requestAccessPassword;
    }
    public boolean isCancelBets() {
        return cancelBets;
    }
    public void setCancelBets(boolean cancelBets) {
        this.cancelBets = cancelBets;
    }
    public void setDefaultForAll(boolean defaultForAll) {
        this.defaultForAll = defaultForAll;
    }
    public boolean isDefaultForAll() {
        return defaultForAll;
    }
    public boolean isReprintBets() {
        return reprintBets;
    }
    public boolean isAllowPrizeCheck() {
        return allowPrizeCheck;
    }
    public void setAllowPrizeCheck(boolean allowPrizeCheck) {
        this.allowPrizeCheck = allowPrizeCheck;
    }
    public boolean isAskForDailyPassword() {
        return askForDailyPassword;
    }
    public void setAskForDailyPassword(boolean askForDailyPassword) {
        this.askForDailyPassword = askForDailyPassword;
    }
    public boolean isDailyTerminalBlocking() {
        return dailyTerminalBlocking;
    }
    /**
     * Takes no argument: each call flips the flag and saves the row. setLastUpdate can also turn
     * it on when a new day starts.
     */
    public void setDailyTerminalBlocking() {
        this.dailyTerminalBlocking = !this.dailyTerminalBlocking;
        SugarRecord.save(this);
    }
    public boolean isPrintNonWinningBets() {
        return printNonWinningBets;
    }
    public void setPrintNonWinningBets(boolean printNonWinningBets) {
        this.printNonWinningBets = printNonWinningBets;
    }
    /**
     * Logs the flag at error level on every read before returning it.
     */
    public boolean isReprintOnlyLastBet() {
        Log.e("isReprintOnlyLastBet", reprintOnlyLastBet+"");

        return reprintOnlyLastBet;
    }
    public void setReprintOnlyLastBet(boolean reprintOnlyLastBet) {
        this.reprintOnlyLastBet = reprintOnlyLastBet;
    }
    public boolean isFindPlacingPrize() {
        return findPlacingPrize;
    }
    public void setFindPlacingPrize(boolean findPlacingPrize) {
        this.findPlacingPrize = findPlacingPrize;
    }
    public boolean isRemoveMultiplicationForEach() {
        return removeMultiplicationForEach;
    }
    public void setRemoveMultiplicationForEach(boolean removeMultiplicationForEach) {
        this.removeMultiplicationForEach = removeMultiplicationForEach;
    }
    public void setReprintBets(boolean reprintBets) {
        this.reprintBets = reprintBets;
    }
    public void setHideBalance(boolean hideBalance) {
        this.hideBalance = hideBalance;
    }
    public boolean isDirectPrinting() {
        return directPrinting;
    }
    public void setDirectPrinting(boolean directPrinting) {
        this.directPrinting = directPrinting;
    }
    public Date getLastUpdate() {
        return lastUpdate;
    }
    public void setHideDrawAndWetPlacing(boolean hideDrawAndWetPlacing) {
        this.hideDrawAndWetPlacing = hideDrawAndWetPlacing;
    }

    /**
     * True when the server flag is set or when the mode equals Utils.USER_MODE_PARAIBANAS, so that
     * mode hides these whatever the flag says.
     */
    public boolean isHideDrawAndWetPlacing() {
        return (this.hideDrawAndWetPlacing || (this.getMode() == Utils.USER_MODE_PARAIBANAS));
    }

    public String getPixQrcode() {
        return pixQrcode;
    }

    public void setPixQrcode(String pixQrcode) {
        this.pixQrcode = pixQrcode;
    }

    /**
     * If ClockService reports at least one day between the stored lastUpdate and now, the used
     * counters are cleared and, with askForDailyPassword on, dailyTerminalBlocking is set to true.
     * The timestamp then moves to now and the row is saved, which also persists the counter reset,
     * since resetUsed does not save.
     */
    public void setLastUpdate() {
        long cont = ClockService.getDifferenceInDays(lastUpdate,ClockService.getClock());
        if(cont >= 1){
            resetUsed();
            if(askForDailyPassword)
                dailyTerminalBlocking = true;
        }
        this.lastUpdate = ClockService.getClock();
        SugarRecord.save(this);
    }

    /**
     * kept wins over test: kept and test both true give "Ativo", and neither gives "Inativo".
     */
    public String getStringStatus() {
        if (this.kept) {

            return "Ativo";
        } else if (this.test) {
            return "Teste";
        }

        return "Inativo";
    }
    /**
     * Limit minus balance, e.g. limit 500.0 and balance 120.0 give 380.0; both boxed values must
     * be non-null or unboxing throws.
     */
    public double getAvailableCredit() {
        return creditLimit - balance;
    }
    public boolean isBluetoothPrinterEnabled() {
        return bluetoothPrinterEnabled;
    }
    /**
     * Each call flips Bluetooth printing and discards any stored printer settings; unlike the
     * other toggles it does not save, so the caller must persist the change.
     */
    public void setBluetoothPrinterEnabled() {
        this.setBluetoothPrinterSettings(null);
        this.bluetoothPrinterEnabled = !this.bluetoothPrinterEnabled;
    }

    public String getBluetoothPrinterSettings() {
        return bluetoothPrinterSettings;
    }
    public void setBluetoothPrinterSettings(String bluetoothPrinterSettings) {
        this.bluetoothPrinterSettings = bluetoothPrinterSettings;
    }
    /**
     * Scales the stored value by ten and casts back to short; the default 5 becomes 50.
     */
    public short getIndentationEndOfPrint() {
        return (short) (indentationEndOfPrint*10);
    }

    public void setIndentationEndOfPrint(short indentationEndOfPrint) {
        this.indentationEndOfPrint = indentationEndOfPrint;
    }
    public boolean isRegisterResellerBetters() {
        return registerResellerBetters;
    }

    public void setRegisterResellerBetters(boolean registerResellerBetters) {
        this.registerResellerBetters = registerResellerBetters;
    }
    public boolean isResellerBetter() {
        return resellerBetter;
    }
    public void setResellerBetter(boolean resellerBetter) {
        this.resellerBetter = resellerBetter;
    }

    public boolean isMultisaleTerminal() {
        return multisaleTerminal;
    }
    public void setMultisaleTerminal(boolean multisaleTerminal) {
        this.multisaleTerminal = multisaleTerminal;
    }
    public boolean isRepeatWarning() {
        return reaptWarning;
    }
    public boolean isDark_theme() {
        return dark_theme;
    }
    /**
     * Writes the 23:30:00 default and saves the row when the start time is null, as the
     * version-only constructor leaves it, so the caller never receives null.
     */
    public String getStartOfBlocking() {
        if(startOfBlocking == null){
            Log.e("start vixi", "estou nulo");
            this.startOfBlocking = "23:30:00";
            SugarRecord.save(this);
        }
        return startOfBlocking;
    }
    /**
     * Same repair for the end time, with the 04:00:00 default.
     */
    public String getEndOfBlocking() {

        if(endOfBlocking == null){
            Log.e("end - vixi", "estou nulo");
            this.endOfBlocking = "04:00:00";
            SugarRecord.save(this);
        }
        return endOfBlocking;
    }
    public boolean isHasCommissionWithheld() {
        return hasCommissionWithheld;
    }
    public void setHasCommissionWithheld(boolean hasCommissionWithheld) {
        this.hasCommissionWithheld = hasCommissionWithheld;
    }
    public boolean isVisibilityAvailableCredit() {
        return visibilityAvailableCredit;
    }
    /**
     * This toggle and the ones below take no argument: each call flips its flag and saves the row
     * at once.
     */
    public void setReaptWarning() {
        this.reaptWarning = !reaptWarning;
        SugarRecord.save(this);
    }
    public void setDark_theme() {
        this.dark_theme = !dark_theme;
        SugarRecord.save(this);
    }
    public void setVisibilityAvailableCredit() {
        this.visibilityAvailableCredit = !visibilityAvailableCredit;
        SugarRecord.save(this);
    }
    public boolean isVisibilityResellerNameInBet() {
        return visibilityResellerNameInBet;
    }
    public void setVisibilityResellerNameInBet() {
        this.visibilityResellerNameInBet = !visibilityResellerNameInBet;
        SugarRecord.save(this);
    }
    public boolean isAddSeparatorInGuessesCEF() {
        return addSeparatorInGuessesCEF;
    }
    public void setAddSeparatorInGuessesCEF() {
        this.addSeparatorInGuessesCEF = !addSeparatorInGuessesCEF;
        SugarRecord.save(this);
    }
    /**
     * Adds one use for limit type 0 reprint, 1 cancel or 2 bet summary, then saves; any other type
     * changes nothing but still saves.
     */
    public void addUsed(int limit_type){
        switch (limit_type){
            case 0:
                this.reprintUsed +=1;
                break;
            case 1:
                this.cancelUsed +=1;
                break;
            case 2:
                this.printBetSummaryUsed +=1;
                break;
        }
        SugarRecord.save(this);
    }
    /**
     * Clears all three usage counters without saving; setLastUpdate saves right after calling it.
     */
    public void resetUsed(){

        this.cancelUsed = 0;
        this.reprintUsed = 0;
        this.printBetSummaryUsed = 0;

    }
    // Times of day are compared on a fixed date; true when now lies between the end and the start of blocking
    public boolean isBlocking(){
        // ClockService parses each time after the same fixed date string, so only the time of day
        // matters; the current clock is first reduced to its time part. getStartOfBlocking and
        // getEndOfBlocking may save the row while filling in defaults.
        Date startOfBlocking = ClockService.getDateFormattedByString("01/01/2020 "+this.getStartOfBlocking());
        Date endOfBlocking = ClockService.getDateFormattedByString("01/01/2020 "+this.getEndOfBlocking());
        Date now = ClockService.getDateFormattedByString("01/01/2020 "+ClockService.getFormattedTime(ClockService.getTimeFromDate(ClockService.getClock())));
        Log.e("startOfBlocking", startOfBlocking.toString());
        Log.e("endOfBlocking", endOfBlocking.toString());
        Log.e("now", now.toString());
        // Both bounds are inclusive: a now equal to the end or to the start time passes both
        // tests.
        return !now.before(endOfBlocking) && !now.after(startOfBlocking);



    }
    public String getSharedPath() {
        return sharedPath;
    }
    /**
     * Persists at once, unlike most plain setters.
     */
    public void setSharedPath(String sharedPath) {
        this.sharedPath = sharedPath;
        SugarRecord.save(this);
    }
    /**
     * Takes a boxed Boolean that is unboxed on assignment, so null throws NullPointerException.
     */
    public void setShortBetReceipt(Boolean shortBetReceipt) {
        this.shortBetReceipt = shortBetReceipt;
    }
    public boolean isShortBetReceipt() {
        return shortBetReceipt;
    }
    public boolean isShowCashBoxCommissionBalance() {
        return showCashBoxCommissionBalance;
    }
    /**
     * The ignore argument lets a caller bypass the setting: true always gives false, and false
     * returns the stored flag; isShortSummary works the same way.
     */
    public boolean isHideBalance(boolean ignore) {
        return hideBalance && !ignore;
    }
    public void setShowCashBoxCommissionBalance(boolean showCashBoxCommissionBalance) {
        this.showCashBoxCommissionBalance = showCashBoxCommissionBalance;
    }
    public boolean isLimitCEFGameAndGuessPerBet() {
        return limitCEFGameAndGuessPerBet;
    }
    public void setLimitCEFGameAndGuessPerBet(boolean limitCEFGameAndGuessPerBet) {
        this.limitCEFGameAndGuessPerBet = limitCEFGameAndGuessPerBet;
    }
    public boolean isReleaseBetsFromAnotherResellers() {
        return releaseBetsFromAnotherResellers;
    }
    public void setReleaseBetsFromAnotherResellers(boolean releaseBetsFromAnotherResellers) {
        this.releaseBetsFromAnotherResellers = releaseBetsFromAnotherResellers;
    }
    public void setShortSummary(boolean shortSummary) {
        this.shortSummary = shortSummary;
    }
    public boolean isShortSummary(boolean ignore) {
        return shortSummary && !ignore;
    }
    public void setShortPrize(boolean shortPrize) {
        this.shortPrize = shortPrize;
    }
    public boolean isShortPrize() {
        return shortPrize;
    }
    public boolean isAllowBetSummary() {
        return allowBetSummary;
    }
    public void setAllowBetSummary(boolean allowBetSummary){this.allowBetSummary = allowBetSummary;}
    public boolean isGertec_printer() {
        return gertec_printer;
    }
    public void setGertec_printer() {
        this.gertec_printer = !gertec_printer;
        SugarRecord.save(this);
    }
    public boolean isArny_printer() {
        return arny_printer;
    }
    public void setArny_printer() {
        this.arny_printer = !arny_printer;
        SugarRecord.save(this);
    }
    public boolean isPrintDrawLarge() {
        return printDrawLarge;
    }
    public void setPrintDrawLarge() {
        this.printDrawLarge = !printDrawLarge;
        SugarRecord.save(this);
    }

    /**
     * Compares this terminal's version, with its first 14 characters dropped, against a dotted
     * major.minor.patch string, part by part as integers. It returns false only when this version
     * is higher; equal versions, a lower one, or either side lacking exactly three parts all
     * return true. Example: stored suffix "2.4.1" against "2.5.0" has equal majors, 4 is neither
     * above nor equal to 5, so it falls through to true. The stored version must have at least 14
     * characters and numeric parts, or this throws.
     */
    public boolean thisVersionIsBefore(String version){
        String[] thisVersion =  this.version.substring(14).split("[.]");
        String[] toCompare =  version.split("[.]");
        if(thisVersion.length==3 && toCompare.length==3){
            if(Integer.parseInt(thisVersion[0]) > Integer.parseInt(toCompare[0]))
                return false;
            else if(Integer.parseInt(thisVersion[0]) == Integer.parseInt(toCompare[0])){
                if(Integer.parseInt(thisVersion[1]) > Integer.parseInt(toCompare[1]))
                    return false;
                else if(Integer.parseInt(thisVersion[1]) == Integer.parseInt(toCompare[1])){
                    if(Integer.parseInt(thisVersion[2]) > Integer.parseInt(toCompare[2]))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts uses left after the current one, hence the extra minus one: reprint limit 3 with 1
     * used gives 3 - 1 - 1 = 1. An unknown type returns 0. A limit of 0, meaning unlimited, yields
     * a negative number; checkLimitedBlock tells that case apart.
     */
    public int getRemainingLimit(int limit_type){
        switch (limit_type){
            case 0: return this.reprintLimit - this.reprintUsed - 1;
            case 1: return this.cancelLimit - this.cancelUsed - 1;
            case 2: return this.printBetSummaryLimit - this.printBetSummaryUsed -1;
        }
        return 0;
    }

    /**
     * Returns false when the limit for the type is 0, meaning the action is not limited; for any
     * other limit, and for unknown types, it returns true.
     */
    public boolean checkLimitedBlock(int limit_type) {
        switch (limit_type){
            case 0: if(this.reprintLimit == 0) return false;
                break;
            case 1: if(this.cancelLimit == 0) return false;
                break;
            case 2: if(this.printBetSummaryLimit == 0) return false;
                break;
        }
        return true;
    }

    /**
     * Copies reseller ids, name, type, Pix QR code, logo URL, primary cash box, regional ids and
     * the commission flag from the reseller object, saving only when linked is true. It returns
     * true when the server's logo URL is new: no logo was stored before, or the stored URL
     * differs. A null server URL clears the stored one and returns false. Each read of a required
     * key throws JSONException when that key is missing.
     */
    public boolean updateOrParseResellerAttributesByJson(JSONObject bandle, boolean linked) throws JSONException {
        boolean checkDiferencesOnCloudResellerLogo = false;
        Log.e("HERE_IdReven", ""+bandle.getInt("id"));
        setIdReseller(bandle.getInt("id"));
        Log.e("HERE_IdVen", ""+bandle.getInt("seller_id"));
        setIdSeller(bandle.getInt("seller_id"));
        Log.e("HERE_NomReven", bandle.getString("name"));
        setResellerName(bandle.getString("name"));
        // A ResellerBetter also gets its parent reseller id as idDealer, while other types keep
        // whatever idDealer held. Both config parsers read the resellerBetter flag set here later
        // on.
        if(bandle.getString("type").equals("ResellerBetter")){
            setResellerBetter(true);
            Log.e("HERE_IdDealer", ""+bandle.getInt("reseller_id"));
            setIdDealer(bandle.getInt("reseller_id"));
        } else {
            setResellerBetter(false);
        }
        Log.e("HERE_RegisterResellerBetters", bandle.getString("can_have_reseller_better"));
        setRegisterResellerBetters(bandle.getBoolean("can_have_reseller_better"));
        // isNull is true for a missing key and for JSON null alike, so either case stores an empty
        // string.
        if(bandle.getJSONObject("seller").isNull("pix_qrcode")){
            Log.e("HERE_PixQRcode", "No Pix Qrcode");
            setPixQrcode("");
        }
        else{
            Log.e("HERE_PixQRcode", bandle.getJSONObject("seller").getString("pix_qrcode"));
            setPixQrcode(bandle.getJSONObject("seller").getString("pix_qrcode"));
        }
        if(bandle.getJSONObject("seller").isNull("poule_logo_url")){
            Log.e("HERE_url_logo", "No poule_logo_url");
            setUrlLogo("");
        }
        else{
            Log.e("HERE_url_logo", bandle.getJSONObject("seller").getString("poule_logo_url"));
            // Must run before setUrlLogo so the comparison still sees the previously stored URL.
            if(this.hasLogo()){//If exists
                if(!urlLogo.equals(bandle.getJSONObject("seller").getString("poule_logo_url")))//Replace in success case
                    checkDiferencesOnCloudResellerLogo = true;
            }else//If dont exists
                checkDiferencesOnCloudResellerLogo = true;
            setUrlLogo(bandle.getJSONObject("seller").getString("poule_logo_url"));
        }

        // Picks the primary cash box whose owner_id equals the reseller id set above. If several
        // match, the last one wins; if none match, idCashbox keeps its previous value. The id
        // arrives as a string and is parsed to int.
        JSONArray cashboxes = bandle.getJSONArray("cash_boxes");
        for (int i = 0; i < cashboxes.length() ; i ++){
            if((cashboxes.getJSONObject(i).getString("kind").equals("primary")) && (cashboxes.getJSONObject(i).getInt("owner_id") == this.getIdReseller()))
                setIdCashbox(Integer.parseInt(cashboxes.getJSONObject(i).getString("id")));
        }
        Log.e("IdCashBox", ""+this.getIdCashbox());
        if(!bandle.isNull("regional_id")){
            Log.e("IdRegionalReseller", bandle.getString("regional_id"));
            this.setIdRegionalReseller(bandle.getString("regional_id"));
        }else {
            Log.e("IdRegionalReseller", "No Regional Id from Reseller");
            this.setIdRegionalReseller("");
        }
        if(!bandle.getJSONObject("seller").isNull("regional_id")){
            Log.e("IdRegionalSeller", bandle.getJSONObject("seller").getString("regional_id"));
            this.setIdRegionalSeller(bandle.getJSONObject("seller").getString("regional_id"));
        }else {
            Log.e("IdRegionalSeller", "No Regional Id from Seller");
            this.setIdRegionalSeller("");
        }
        // Only a percentage strictly above 0 counts as withheld; 0, a negative value or null gives
        // false.
        if (bandle.isNull("commission_withheld_percentage"))
            this.setHasCommissionWithheld(false);
        else {
            if(bandle.getDouble("commission_withheld_percentage") > 0)
                this.setHasCommissionWithheld(true);
            else
                this.setHasCommissionWithheld(false);
        }
        if(linked)
            SugarRecord.save(this);
        return checkDiferencesOnCloudResellerLogo;
    }

    /**
     * Refreshes kept, test and the access password, saving only when linked is true. It returns
     * true only when the stored terminal was in test and the server now says it is not, so the
     * check has to run before setTest overwrites the old value.
     */
    public boolean updateOrParseTerminalAttributesByJson(JSONObject bandle, boolean linked) throws JSONException {
        boolean statusRemoteTerminalChanged = false;
        Log.e("terminalAtivo", ""+bandle.getBoolean("kept"));
        setKept(bandle.getBoolean("kept"));
        Log.e("terminalTeste", ""+bandle.getBoolean("test"));
        if(this.isTest() && !bandle.getBoolean("test"))
            statusRemoteTerminalChanged = true;
        setTest(bandle.getBoolean("test"));
        setAccessPassword(bandle.getString("access_password"));
        if(linked)
            SugarRecord.save(this);
        return statusRemoteTerminalChanged;
    }

    /**
     * For a ResellerBetter, the credit limit is forced to 0.0 and release authorization is turned
     * off. release_bets_from_another_resellers is not read in that case, so that flag keeps its
     * previous value. For other resellers a null credit_limit becomes 0.0.
     * limit_days_to_release_prize is required in both cases.
     */
    public void updateOrParseResellerConfigAttributesByJson(JSONObject bandle, boolean linked) throws JSONException {
        if(isResellerBetter()) {
            setCreditLimit(0.0);
            setRequestAuthOnReleasePrize(false);
        }else{
            if(bandle.isNull("credit_limit")) setCreditLimit(0.0);
            else {
                Log.e("LimCred", "" + bandle.getDouble("credit_limit"));
                setCreditLimit(bandle.getDouble("credit_limit"));
            }
            Log.e("solSenLibPre", "" + bandle.getBoolean("request_auth_on_release_prize"));
            setRequestAuthOnReleasePrize(bandle.getBoolean("request_auth_on_release_prize"));

            Log.e("ReleaseAnotherPrizes", ""+bandle.getBoolean("release_bets_from_another_resellers"));
            setReleaseBetsFromAnotherResellers(bandle.getBoolean("release_bets_from_another_resellers"));
        }
        Log.e("QtdDiasLim", "" + bandle.getInt("limit_days_to_release_prize"));
        setLimitDaysToReleasePrize(bandle.getInt("limit_days_to_release_prize"));

        if(linked)
            SugarRecord.save(this);
    }

    /**
     * Copies the terminal_config object. Required keys are read directly and throw JSONException
     * when missing, while optional ones are checked with isNull first. Missing optional flags
     * default to false, except show_cash_box_commission_balance and
     * limit_cef_game_and_guess_per_bet, which default to true.
     */
    public void updateOrParseTerminalConfigAttributesByJson(JSONObject bandle, boolean linked) throws JSONException {
        Log.e("MsgTopoBilhe", bandle.getString("header_message"));
        setHeaderMessage(bandle.getString("header_message"));
        Log.e("serverFooterMsg", bandle.getString("bottom_message"));
        setBottomMessage(bandle.getString("bottom_message"));
        Log.e("RequestAccessPassword", ""+bandle.getBoolean("request_access_password"));
        setRequestAccessPassword(bandle.getBoolean("request_access_password"));
        Log.e("PermReimprimirApo", ""+bandle.getBoolean("reprint_bets"));
        setReprintBets(bandle.getBoolean("reprint_bets"));
        Log.e("User Mode", ""+bandle.getInt("use_mode"));
        setMode((short) bandle.getInt("use_mode"));
        Log.e("ShortPrize", ""+bandle.getBoolean("short_prize_receipt"));
        setShortPrize(bandle.getBoolean("short_prize_receipt"));
        Log.e("set_default_for_all", ""+bandle.getBoolean("set_default_for_all"));
        setDefaultForAll(bandle.getBoolean("set_default_for_all"));
        Log.e("Hide Balance", ""+bandle.getBoolean("hide_balance"));
        setHideBalance(bandle.getBoolean("hide_balance"));
        Log.e("Short Summary", ""+bandle.getBoolean("short_summary"));
        setShortSummary(bandle.getBoolean("short_summary"));
        Log.e("RequestAccessPassword", ""+bandle.getBoolean("short_bet_receipt"));
        setShortBetReceipt(bandle.getBoolean("short_bet_receipt"));
        Log.e("block_prize_release", ""+bandle.getBoolean("block_prize_release"));
        setBlock_prize_release(bandle.getBoolean("block_prize_release"));
        if(bandle.isNull("block_bet_scheduling")){
            this.setBlockBetScheduling(false);
        } else{
            Log.e("Block Bet Scheduling", ""+bandle.getBoolean("block_bet_scheduling"));
            this.setBlockBetScheduling(bandle.getBoolean("block_bet_scheduling"));
        }
        if(bandle.isNull("allow_bet_summary")){
            Log.e("AllowBetSummary", "allow_bet_summary == null");
            this.setAllowBetSummary(false);
        }
        else{
            Log.e("AllowBetSummary", ""+bandle.getBoolean("allow_bet_summary"));
            this.setAllowBetSummary(bandle.getBoolean("allow_bet_summary"));
        }
        if(bandle.isNull("allow_prize_check")){
            Log.e("allow_prize_check", "allow_prize_check == null");
            this.setAllowPrizeCheck(false);
        }
        else{
            Log.e("allow_prize_check", ""+bandle.getBoolean("allow_prize_check"));
            this.setAllowPrizeCheck(bandle.getBoolean("allow_prize_check"));
        }
        if(bandle.isNull("ask_for_daily_password")){
            Log.e("ask_for_daily_password", "ask_for_daily_password == null");
            this.setAskForDailyPassword(false);
        }
        else{
            Log.e("ask_for_daily_password", ""+bandle.getBoolean("ask_for_daily_password"));
            this.setAskForDailyPassword(bandle.getBoolean("ask_for_daily_password"));
        }
        // The server key block_dry_and_wet_placing feeds the hideDrawAndWetPlacing field.
        if(bandle.isNull("block_dry_and_wet_placing")){
            Log.e("BlockDryAndWetPlacing", "block_dry_and_wet_placing == null");
            this.setHideDrawAndWetPlacing(false);
        }
        else{
            Log.e("BlockDryAndWetPlacing", ""+bandle.getBoolean("block_dry_and_wet_placing"));
            this.setHideDrawAndWetPlacing(bandle.getBoolean("block_dry_and_wet_placing"));
        }
        if(bandle.isNull("print_non_winning_bets")){
            Log.e("print_non_winning_bets", "print_non_winning_bets == null");
            this.setPrintNonWinningBets(false);
        }
        else{
            Log.e("print_non_winning_bets", ""+bandle.getBoolean("print_non_winning_bets"));
            this.setPrintNonWinningBets(bandle.getBoolean("print_non_winning_bets"));
        }
        if(bandle.isNull("reprint_only_last_bet")){
            Log.e("reprint_only_last_bet", "reprint_only_last_bet == null");
            this.setReprintOnlyLastBet(false);
        }
        else{
            Log.e("reprint_only_last_bet", ""+bandle.getBoolean("reprint_only_last_bet"));
            this.setReprintOnlyLastBet(bandle.getBoolean("reprint_only_last_bet"));
        }
        if(bandle.isNull("find_placing_prize")){
            Log.e("find_placing_prize", "find_placing_prize == null");
            this.setFindPlacingPrize(false);
        }
        else{
            Log.e("find_placing_prize", ""+bandle.getBoolean("find_placing_prize"));
            this.setFindPlacingPrize(bandle.getBoolean("find_placing_prize"));
        }
        if(bandle.isNull("remove_multiplication_for_each")){
            Log.e("remove_multiplication_for_each", "remove_multiplication_for_each == null");
            this.setRemoveMultiplicationForEach(false);
        }
        else{
            Log.e("remove_multiplication_for_each", ""+bandle.getBoolean("remove_multiplication_for_each"));
            this.setRemoveMultiplicationForEach(bandle.getBoolean("remove_multiplication_for_each"));
        }
        Log.e("Limit_cancel", ""+bandle.getInt("limit_cancel"));
        Log.e("limit_reprint", ""+bandle.getInt("limit_reprint"));
        Log.e("limit_print_bet_summary", ""+bandle.getInt("limit_print_bet_summary"));
        // Each of these setters also zeroes the matching used counter, so a config sync restarts
        // the current counts.
        this.setCancelLimit(bandle.getInt("limit_cancel"));
        this.setReprintLimit(bandle.getInt("limit_reprint"));
        this.setPrintBetSummaryLimit(bandle.getInt("limit_print_bet_summary"));

        // ResellerBetter terminals get these four options turned off whatever the server sends;
        // this choice needs resellerBetter to be set already by
        // updateOrParseResellerAttributesByJson.
        if(this.isResellerBetter()) {
            setCancelBets(false);
            setDirectPrinting(false);
            setShowCashBoxCommissionBalance(false);
            setLimitCEFGameAndGuessPerBet(false);
        }else {
            Log.e("PermCancelarApo", ""+bandle.getBoolean("cancel_bets"));
            setCancelBets(bandle.getBoolean("cancel_bets"));
            Log.e("ImpressaoDireta", ""+bandle.getBoolean("direct_printing"));
            setDirectPrinting(bandle.getBoolean("direct_printing"));
            if(bandle.isNull("show_cash_box_commission_balance")){
                Log.e("ShowCBCommissionBalance", "show_cash_box_commission_balance == null");
                this.setShowCashBoxCommissionBalance(true);
            }
            else{
                Log.e("ShowCBCommissionBalance", ""+bandle.getBoolean("show_cash_box_commission_balance"));
                this.setShowCashBoxCommissionBalance(bandle.getBoolean("show_cash_box_commission_balance"));
            }
            if(bandle.isNull("limit_cef_game_and_guess_per_bet")){
                Log.e("LimitCEFGameAndGuess", "limit_cef_game_and_guess_per_bet == null");
                this.setLimitCEFGameAndGuessPerBet(true);
            }
            else{
                Log.e("LimitCEFGameAndGuess", ""+bandle.getBoolean("limit_cef_game_and_guess_per_bet"));
                this.setLimitCEFGameAndGuessPerBet(bandle.getBoolean("limit_cef_game_and_guess_per_bet"));
            }
        }
        if(linked)
            SugarRecord.save(this);
    }

    /**
     * Parses a full terminal object without saving: every nested parser gets linked=false, so the
     * caller must save. Terminal id, reset password, kept, test and access password are set for
     * every owner type.
     */
    public void updateAttributesByJson(JSONObject obj) throws JSONException {
        Log.e("IdTer", ""+obj.getInt("id"));
        setIdTerminal(obj.getInt("id"));
        setResetPassword(obj.getString("reset_password"));
        updateOrParseTerminalAttributesByJson(obj, false);
        // A Seller-owned terminal is marked multisale and only its seller id and
        // current_bets_count are taken; balance, reseller data and both configs are left
        // untouched.
        if(obj.getString("owner_type").equals("Seller")){
            setMultisaleTerminal(true);
            Log.e("IdSeller", ""+obj.getInt("owner_id"));
            setIdSeller(obj.getInt("owner_id"));
            Log.e("IdApo", ""+obj.getInt("bets_count"));
            setBetsCount(obj.getInt("current_bets_count"));
        }else {
            // For other owners the call order matters: the reseller attributes set resellerBetter
            // first, and the terminal config and reseller config parsers read it afterwards.
            Log.e("IdApo", ""+obj.getInt("bets_count"));
            setBetsCount(obj.getInt("bets_count"));
            Log.e("Balance", ""+obj.getJSONObject("reseller").getDouble("balance"));
            setBalance((Double) obj.getJSONObject("reseller").getDouble("balance"));
            updateOrParseResellerAttributesByJson(obj.getJSONObject("reseller"), false);
            updateOrParseTerminalConfigAttributesByJson(obj.getJSONObject("terminal_config"), false);
            updateOrParseResellerConfigAttributesByJson(obj.getJSONObject("reseller").getJSONObject("reseller_config"), false);
        }
    }

    /**
     * Uses the first stored terminal, not necessarily this one: when that row is multisale, the
     * result starts with "M", its terminal id and "-V". This object's seller and reseller regional
     * ids are appended after that. Example: multisale id 7 with regional ids "12" and "34" gives
     * "M7-V1234". It needs a stored first row and non-null regional ids.
     */
    public String getIdRegional(){
        String idRegional = "";
        if(getTerminal(false).isMultisaleTerminal()){
            idRegional = idRegional.concat("M").concat(String.format("%d-V",getTerminal(false).getIdTerminal()));
        }
        idRegional = idRegional.concat(this.getIdRegionalSeller()).concat(this.getIdRegionalReseller());
        Log.e("IdRegional",idRegional);
        return idRegional;
    }

    /**
     * Uses the numeric form when the reseller regional id is empty or starts with '*': seller 12,
     * reseller 345 and terminal 7 give "Emissor: 000012-000345-000007". In that form the terminal
     * id comes from the first stored row when it is multisale. Otherwise the result is "Vendedor:
     * " followed by getIdRegional().
     */
    public String getIssuer(){
        String emissor = "";
        if(this.getIdRegionalReseller().isEmpty() || this.getIdRegionalReseller().charAt(0)=='*'){
            emissor = emissor.concat("Emissor: ").concat(String.format("%06d",this.getIdSeller()))
                    .concat("-")
                    .concat(String.format("%06d",this.getIdReseller()))
                    .concat("-")
                    .concat(String.format("%06d",this.getTerminal(false).isMultisaleTerminal() ? this.getTerminal(false).getIdTerminal() : this.getIdTerminal()));
        }
        else{
            emissor = emissor.concat("Vendedor: ").concat(this.getIdRegional());
        }
        Log.e("Emissor", emissor);
        return emissor;
    }


    /**
     * Returns the second row's terminal id as text only when exactly two terminals are stored;
     * otherwise it returns the fixed "Não selecionado" label.
     */
    public static String getSecondTerminalActive(){
        return SugarRecord.count(Terminal.class) == 2 ? String.valueOf(getTerminal(true).getIdTerminal()) : "Não selecionado";
    }

    /**
     * Saves only when kept was set, so an already inactive terminal causes no write.
     */
    public void updateKeptTerminal(){
        if(this.kept){
            this.kept = false;
            SugarRecord.save(this);
        }
    }

    /**
     * Replaces the stored version with the current one reported by Utils for the given context,
     * then saves.
     */
    public void updateVersion(Context context){
        this.version = Utils.getAplicationVersion(context);
        SugarRecord.save(this);
    }

    public void updateAplicationStatus(short applicationStatus){
        this.applicationStatus = applicationStatus;
        SugarRecord.save(this);
    }

    /**
     * Adds to the stored balance and saves; balance must already be non-null.
     */
    public void addBalance(double value){
        this.balance += value;
        SugarRecord.save(this);
    }

    /**
     * Overwrites the balance with the given value and saves, unlike setBalance, which does not
     * save.
     */
    public void updateBalance(double value){
        this.balance = value;
        SugarRecord.save(this);
    }

    /**
     * Every bet is counted, but only a bet with no discard time changes the balance: its reseller
     * value is added and, for an instant bet, the instant prizes are subtracted. Example: balance
     * 10.0, bet value 2.0 and instant prizes 5.0 give 7.0. A null balance starts from 0.0.
     */
    public void updateBetsRegisters (Bet bet){
        this.betsCount++;
        if(bet.getDiscartedAt() == null) {
            if(this.balance == null)
                this.balance = 0.0;
            this.balance += bet.getBetValueForReseller();
            if(bet.isInstant())
                this.balance -= bet.getSumValueInstantPrizes();
        }
        SugarRecord.save(this);
    }

    /**
     * With a multisale first row the active terminal is the second row, or null when only one row
     * exists; otherwise it is the first row. An empty table makes the first lookup return null,
     * and the call on it then throws.
     */
    public static Terminal getCurrentTerminal(){
        if(getTerminal(false).isMultisaleTerminal())
            return getTerminal(true);
        return getTerminal(false);
    }

    /**
     * Loads all rows in the order Sugar ORM returns them. false gives row 0 when any row exists;
     * true gives row 1 only when exactly two rows exist; every other case returns null.
     */
    public static Terminal getTerminal(boolean isMultisaleTerminal){
        List<Terminal> terminal = SugarRecord.listAll(Terminal.class);
        if (!terminal.isEmpty())
            if(isMultisaleTerminal && terminal.size() == 2 || !isMultisaleTerminal)
                return terminal.get(isMultisaleTerminal ? 1 : 0);
        return null;
    }
}
