/*
 * Shows a reseller's bettor with name, identification and password, plus a QR code of a fixed app
 * download address. Its bottom navigation offers two actions. Share sends a plain-text message
 * with the address and both credentials through the system chooser. Quit replaces the home
 * container with DownloadResellerBetters. The three strings come only from the constructor and are
 * read again when the share item is tapped.
 */
package com.ralbetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.WriterException;
import com.ralbetro.Downloaders.DownloadResellerBetters;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Utilities.Utils;

public class ShowTerminalBetter extends Fragment implements FragmentScreen {

    /**
     * Each of these three fields is set once in the constructor and only ever read after that.
     */
    String terminalBetterIdentification;
    String terminalBetterPassword;
    String resselerBetterName;

    @SuppressLint("ValidFragment")
    public ShowTerminalBetter(String resselerBetterName, String terminalBetterIdentification, String terminalBetterPassword) {
        this.resselerBetterName = resselerBetterName;
        this.terminalBetterIdentification = terminalBetterIdentification;
        this.terminalBetterPassword = terminalBetterPassword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_terminal_better, container, false);
        Utils.setAplicationTitle(getActivity(), "Identificação");

        TextView tv1 = (TextView) rootView.findViewById(R.id.textView_label);
        tv1.setText("Apostador" + "\n" + resselerBetterName);

        TextView tv2 = (TextView) rootView.findViewById(R.id.textView_identification);
        tv2.setText("Identificação: " + terminalBetterIdentification);

        TextView tv3 = (TextView) rootView.findViewById(R.id.textView_password);
        tv3.setText("Senha: " + terminalBetterPassword);

        ImageView img = (ImageView) rootView.findViewById(R.id.imageView_qrcode_download);

        Bitmap bitmap = null;
        try {
            // Encodes the download address as a 350-pixel QR bitmap. If encoding throws
            // WriterException, the stack trace is printed and the image view stays empty.
            bitmap = Utils.textToImageEncode("downloads.example/app/app.apk", 350, false,getContext());
            img.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The listener goes on the BottomNavigationView that showNavigationScreen returns, so the
        // share and quit items are handled here.
        showNavigationScreen(container, R.id.navigation_binary_share)
                .setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        return rootView;
    }

    /**
     * Created along with the fragment, but it reads the credential fields only when an item is
     * tapped.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_share:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The message holds the intro, the address, then the identification and
                    // password, each on its own line.
                    sendIntent.putExtra("android.intent.extra.TEXT", "Baixe nosso aplicativo em:\n" + "downloads.example/app/app.apk" + "\nIdentificação: " + terminalBetterIdentification + "\nSenha: " + terminalBetterPassword);
                    sendIntent.setType("text/plain");
                    Intent chooser = Intent.createChooser(sendIntent, null);
                    // Started through the activity with request code 41, so any result goes back
                    // to the activity and not to this fragment.
                    getActivity().startActivityForResult(chooser, 41);
                    return true;
                case R.id.navigation_share_quit:
                    Log.e("Cancel", "");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadResellerBetters()).commit();
                    return true;
            }
            // Any other item returns false, which tells BottomNavigationView not to mark it as
            // selected.
            return false;
        }
    };
}
