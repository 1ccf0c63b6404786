/*
 * Holds one cash-box statement for an owner as a plain mutable bean: an int id, the owner's name
 * and eighteen double amounts, each read and written through its own getter and setter. No method
 * computes, checks or links any amount to another, so whatever arithmetic ties the totals together
 * is done by whoever fills the object. A new instance starts with id 0, a null owner name and
 * every amount at 0.0, and keeps those values until setters run.
 */
package com.ralbetro.Objects;

/**
 * It carries no table annotation and makes no persistence calls, so an instance lives only in
 * memory for as long as a caller holds it.
 */
public class CashBox {
    private int id;
    private String ownerName;
    /**
     * lastBalance and balance are separate fields: setting one never updates the other, and no
     * setter adjusts related totals such as profit or netGross.
     */
    private double lastBalance;
    /**
     * Amounts are doubles, so sums built from them carry binary floating-point rounding; for
     * example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double betSale;
    private double betComission;
    /**
     * Getter and setter names keep each field's spelling, so getBetComission and
     * getBetComissionWithheld are spelled differently from getBetCommissionFromBetters and the
     * three commissionWithheld accessors, and callers must match each one exactly.
     */
    private double betComissionWithheld;
    private double betCommissionFromBetters;
    private double netGross;
    private double commissionWithheldWithdraw;
    private double commissionWithheldPayment;
    private double commissionWithheldReceivement;
    private double prizeRelease;
    private double profit;
    private double payment;
    private double receivement;
    private double resellerBetterWithdraw;
    private double resellerBetterDeposit;
    private double expense;
    private double balance;
    private double balanceComissionWithheld;

    public CashBox() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOwnerName() {
        // Returns null when setOwnerName was never called, so code that displays or concatenates
        // the name should expect that.
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public double getLastBalance() {
        return lastBalance;
    }

    public void setLastBalance(double lastBalance) {
        this.lastBalance = lastBalance;
    }

    public double getBetSale() {
        return betSale;
    }

    public void setBetSale(double betSale) {
        this.betSale = betSale;
    }

    public double getBetComission() {
        return betComission;
    }

    public void setBetComission(double betComission) {
        this.betComission = betComission;
    }

    public double getBetComissionWithheld() {
        return betComissionWithheld;
    }

    public void setBetComissionWithheld(double betComissionWithheld) {
        this.betComissionWithheld = betComissionWithheld;
    }

    public double getCommissionWithheldWithdraw() {
        return commissionWithheldWithdraw;
    }

    public void setCommissionWithheldWithdraw(double commissionWithheldWithdraw) {
        this.commissionWithheldWithdraw = commissionWithheldWithdraw;
    }

    public double getCommissionWithheldPayment() {
        return commissionWithheldPayment;
    }

    public void setCommissionWithheldPayment(double commissionWithheldPayment) {
        this.commissionWithheldPayment = commissionWithheldPayment;
    }

    public double getCommissionWithheldReceivement() {
        return commissionWithheldReceivement;
    }

    public void setCommissionWithheldReceivement(double commissionWithheldReceivement) {
        this.commissionWithheldReceivement = commissionWithheldReceivement;
    }

    public double getBetCommissionFromBetters() {
        return betCommissionFromBetters;
    }

    public void setBetCommissionFromBetters(double betCommissionFromBetters) {
        this.betCommissionFromBetters = betCommissionFromBetters;
    }

    public double getNetGross() {
        return netGross;
    }

    public void setNetGross(double netGross) {
        this.netGross = netGross;
    }

    public double getPrizeRelease() {
        return prizeRelease;
    }

    public void setPrizeRelease(double prizeRelease) {
        this.prizeRelease = prizeRelease;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public double getReceivement() {
        return receivement;
    }

    public void setReceivement(double receivement) {
        this.receivement = receivement;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public double getResellerBetterWithdraw() {
        return resellerBetterWithdraw;
    }

    public void setResellerBetterWithdraw(double resellerBetterWithdraw) {
        this.resellerBetterWithdraw = resellerBetterWithdraw;
    }

    public double getResellerBetterDeposit() {
        return resellerBetterDeposit;
    }

    public void setResellerBetterDeposit(double resellerBetterDeposit) {
        this.resellerBetterDeposit = resellerBetterDeposit;
    }

    public double getExpense() {
        return expense;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBalanceComissionWithheld() {
        return balanceComissionWithheld;
    }

    public void setBalanceComissionWithheld(double balanceComissionWithheld) {
        this.balanceComissionWithheld = balanceComissionWithheld;
    }
}
