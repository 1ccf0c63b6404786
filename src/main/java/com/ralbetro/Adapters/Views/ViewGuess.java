/*
 * Plain holder for a guess row's text view and remove button, plus an int position that the caller
 * sets and reads; nothing in this class uses the position itself.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbetro.R;

public class ViewGuess {
	
	TextView tvGuess;
	ImageButton btRemove;
	int position;
	
	public ViewGuess (View view) {
		tvGuess = (TextView)view.findViewById (R.id.item_text);
		btRemove = (ImageButton)view.findViewById (R.id.remove_guess_button);
	}

	public TextView getTvGuess() {
		return tvGuess;
	}
	
	public ImageButton getBtRemove() {
		return btRemove;
	}
	
	public void setPosition(int position){
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
