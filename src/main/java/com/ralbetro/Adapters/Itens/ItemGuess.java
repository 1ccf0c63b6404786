/*
 * Holds a single guess by its title, which equals compares as text; GuessesListViewAdapter rows
 * display that title.
 */
package com.ralbetro.Adapters.Itens;

public class ItemGuess {

    private String title;

    public ItemGuess(String title) {
        this.title = title;
    }

    public boolean equals(ItemGuess item){
        return (this.title.equals(item.getTitle()));
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ItemGuess{" +
                "title='" + title + '\'' +
                '}';
    }
}
