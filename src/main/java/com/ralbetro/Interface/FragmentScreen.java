/*
 * Provides default helpers for screens that share the host's bottom navigation bars.
 * showNavigationScreen hides all seven known bars and then shows the chosen one.
 * notShowNavigationScreen only hides them. goBack does nothing unless a screen overrides it.
 */
package com.ralbetro.Interface;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.R;

public interface FragmentScreen {
    /**
     * All seven bars are hidden before the chosen one is shown, so only that bar stays visible if
     * it is one of the seven. If layoutNavigation is not found in view, findViewById returns null
     * and setVisibility throws. The return value is the same view cast to BottomNavigationView.
     */
    default BottomNavigationView showNavigationScreen(ViewGroup view, int layoutNavigation){
        // INVISIBLE hides the bars without removing them, so they still take up layout space.
        view.findViewById(R.id.navigation).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_print).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_simple_cancel).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_share).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_update_app).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_server_mesage).setVisibility(View.INVISIBLE);
        view.findViewById(layoutNavigation).setVisibility(View.VISIBLE);
        return view.findViewById(layoutNavigation);
    }
    default void notShowNavigationScreen(ViewGroup view){
        view.findViewById(R.id.navigation).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_print).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_simple_cancel).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_share).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_update_app).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navigation_binary_server_mesage).setVisibility(View.INVISIBLE);
    }
    /**
     * Leaves the screen for the one before it. Screens with a way back override it.
     */
    default void goBack(){
    }
}
