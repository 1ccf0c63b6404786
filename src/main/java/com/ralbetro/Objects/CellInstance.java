/*
 * Stores one grid cell as a Sugar ORM table row, with its current value, its correct value, its
 * row and column, a fixed flag and its candidate list packed into one string. The constructor and
 * setPossibilities write that string, and getPossibilities parses it back into a list. The static
 * methods act on the whole table at once: clearing it, telling whether it has no rows, and
 * fetching a cell by its position in listAll order.
 */
package com.ralbetro.Objects;

import androidx.annotation.NonNull;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.ArrayList;

@Table
public class CellInstance {
    @SuppressWarnings({"CanBeFinal", "unused"})
    private Long id;
    int value, valueCorrect, row, col;
    boolean fixed;
    String possibilities;

    @SuppressWarnings("unused")
    public CellInstance() {
    }

    public CellInstance(int value, int valueCorrect, int row, int col, boolean fixed, @NonNull ArrayList<String> possibilities) {
        this.value = value;
        this.valueCorrect = valueCorrect;
        this.row = row;
        this.col = col;
        this.fixed = fixed;
        // An empty list is stored as an empty string; otherwise ArrayList.toString gives a
        // bracketed form such as [1, 5].
        if(possibilities.isEmpty())
            this.possibilities = new String();
        else
            this.possibilities = possibilities.toString();
    }

    public int getValueCorrect(){
        return valueCorrect;
    }

    public int getRow(){
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getValue() {
        return value;
    }

    @NonNull
    public ArrayList<String> getPossibilities() {
        // Brackets are stripped first, so the bracketed constructor form and the unbracketed
        // setter form parse alike: [1, 5] and 1, 5 both give the list 1 and 5, and an empty stored
        // string gives an empty list.
        String stripped = possibilities.replace("[", "").replace("]", "");
        if(!stripped.isEmpty()) {
            String[] splitPossibilities = stripped.split(", ");
            ArrayList<String> array_possibilities = new ArrayList<>();
            for (String possibility : splitPossibilities)
                array_possibilities.add(possibility);
            return array_possibilities;
        } else
            return new ArrayList<>();
    }

    public void setPossibilities(@NonNull ArrayList<String> possibilities) {
        this.possibilities = possibilities.toString().replace("[", "").replace("]", "");

    }

    /**
     * Moves the current value into valueCorrect and blanks the cell: value 7 becomes valueCorrect
     * 7 with value 0, and the cell is no longer fixed. Only the fields change; nothing is saved
     * here.
     */
    public void setCellNotFixed(){
        valueCorrect = value;
        value = 0;
        fixed = false;
    }

    public static void setGameRestarted(){
        SugarRecord.deleteAll(CellInstance.class);
    }

    /**
     * Returns true when the table has no rows, and also when listAll throws a RuntimeException,
     * because empty keeps its initial true in that case.
     */
    public static boolean getGameStarted(){
        boolean empty = true;
        try {
            empty = SugarRecord.listAll(CellInstance.class).isEmpty();
        }catch (RuntimeException e){

        }
        return empty;
    }

    public static CellInstance getCell(int position) { // Returns the cell at a 1-based position
        // Position 1 maps to index 0 of listAll; a position of 0 or one past the row count throws
        // IndexOutOfBoundsException. Each call reloads the whole table.
        return SugarRecord.listAll(CellInstance.class).get(position-1);
    }

    @NonNull
    @Override
    public String toString() {
        return "CellInstance{" +
                "id=" + id +
                ", value=" + value +
                ", valueCorrect=" + valueCorrect +
                ", possibilities='" + possibilities + '\'' +
                ", fixed=" + fixed +
                '}';
    }
}
