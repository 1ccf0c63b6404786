/*
 * Looks up a single button in the given view and exposes it so callers can attach their own click
 * handling.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.Button;

import com.ralbetro.R;

public class ViewSimpleButton {
    public Button button;

    public ViewSimpleButton(View view) {
        this.button = view.findViewById(R.id.button_choose_or_random);
    }
}
