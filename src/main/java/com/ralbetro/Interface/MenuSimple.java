/*
 * Receives the number of the action chosen from a simple menu; Menu implements it.
 */
package com.ralbetro.Interface;

public interface MenuSimple {
    public void Menu_Actions(int action);
}
