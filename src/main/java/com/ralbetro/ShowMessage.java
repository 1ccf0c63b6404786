/*
 * Message screen whose text and bottom navigation menu depend on the id passed in and on the
 * current terminal's state. id -3 offers to show released prizes, and id -4 reports server
 * maintenance. Any other id shows one of three screens: the message for a kept terminal, an
 * inactive-terminal notice, or an outdated-app notice when no terminal exists. The shared
 * navigation listener then routes each menu item by the same id and by whether a date was given.
 * Each route replaces the container with another fragment, shows a toast, or finishes the
 * activity.
 */
package com.ralbetro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Downloaders.DownloadBalance;
import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Downloaders.DownloadTerminalUpdates;
import com.ralbetro.Downloaders.DownloadVersionApk;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Senders.SenderConsumeTerminalUpdate;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;

public class ShowMessage extends Fragment implements FragmentScreen {

    String message;
    String version;
    Date date;
    int id;

    /**
     * Leaves version null. The version is shown only on the no-terminal screen.
     */
    public ShowMessage(String message, Date date, int id){
        this.message = message;
        this.date = date;
        this.id = id;
    }

    public ShowMessage(String message, String version, Date date, int id) {
        this.message = message;
        this.version = version;
        this.date = date;
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_message, container, false);

        Log.e("HERE_SHOW_MENSAGE", id+ "ID");

        // On API 23 and above, if write-storage permission is already granted, installs a VmPolicy
        // built with no options, replacing the current one. Otherwise it requests the permission
        // with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            } else
                ActivityCompat.requestPermissions(getActivity(), new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        }

        TextView label = view.findViewById(R.id.textView_label);
        TextView text = view.findViewById(R.id.textView_text);
        TextView date_text = view.findViewById(R.id.textView_date);

        // Each branch below assigns this from showNavigationScreen with a different menu
        // container, so it is always set before the listener is attached.
        BottomNavigationView navigation;

        if (id == -3) {
            Utils.setAplicationTitle(getActivity(), "Aviso");
            label.setText("ATENÇÃO");
            date_text.setText("Os prêmios dessa aposta já foram liberados!");
            text.setText("Deseja visualizar os prêmios desta aposta?");
            navigation = showNavigationScreen(container, R.id.navigation_binary);
        } else if (id == -4) {
            Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_view));
            label.setText("Serviço temporariamente indisponível. ⏳");
            label.setTextSize(24);
            date_text.setText("Servidor encontra-se em manutenção, por favor tente mais tarde!");
            date_text.setTextSize(24);
            navigation = showNavigationScreen(container, R.id.navigation_binary_server_mesage);
        } else {
            if (Terminal.getTerminal(false) != null) {
                if (Terminal.getTerminal(false).isKept()) {
                    Utils.setAplicationTitle(getActivity(), "Mensagem");
                    // Without a date, the label reads "ATENÇÃO" and the date line is left
                    // untouched. With a date, only the date line is filled, as "Enviada em" plus
                    // the formatted date and time.
                    if (date == null)
                        label.setText("ATENÇÃO");
                    else
                        date_text.setText("Enviada em " + ClockService.getFormattedDateAndTime(date));
                    text.setText(message);
                    navigation = showNavigationScreen(container, R.id.navigation_binary);
                } else {
                    Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_view));
                    label.setText("Seu terminal encontra-se inativo!");
                    label.setTextSize(24);
                    date_text.setText("Entre em contato com o responsável para regularizar.");
                    date_text.setTextSize(24);
                    navigation = showNavigationScreen(container, R.id.navigation_binary_format);
                }
            } else {
                Utils.setAplicationTitle(getActivity(), "Aplicativo Desatualizado!");
                label.setText("Antes de inicializar o terminal, atualize o aplicativo.");
                date_text.setText("Versão atual do app: " + version);
                navigation = showNavigationScreen(container, R.id.navigation_binary_update_app);
            }
        }

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_format: {
                    // Clears all tables, passing true, and then finishes the activity.
                    Utils.clearAllTables(true);
                    getActivity().finish();
                    return true;
                }
                case R.id.navigation_server_mesage: {
                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                    return true;
                }
                case R.id.navigation_close: {
                    getActivity().finish();
                    return true;
                }
                // With no date, a positive id shows a toast asking the user to confirm. id -101
                // opens DownloadBalance, and any other id of 0 or below opens
                // DownloadTerminalUpdates. With a date set, the user is asked to confirm the
                // reading instead. The item is consumed in every case.
                case R.id.navigation_cancel:
                    Log.e("Cancel", "");
                    if (date == null) {
                        if(id > 0)
                            Toast.makeText(getActivity().getApplicationContext(), "Por favor, para confirmar " +
                                    "que esta ciente que seu terminal mudou para ativo, clique em confirmar!", Toast.LENGTH_LONG).show();
                        else {
                            if (id == -101) {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(
                                        R.id.container_home, new DownloadBalance(-1, "", false, false,
                                                -1, false)).commit();
                            } else {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(
                                        R.id.container_home, new DownloadTerminalUpdates()).commit();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Por favor, se a mensagem " +
                                "já foi lida clique em confirmar para que seja registrada a leitura!", Toast.LENGTH_LONG).show();
                    }
                    return true;
                case R.id.navigation_next: {
                    // Routes by id. -1 or anything below -100 (for example -101) downloads the new
                    // APK. -2 returns to Home. -3 opens DownloadBet with the message as its link
                    // in mode 3. Every other id, for example 7, is sent to
                    // SenderConsumeTerminalUpdate.
                    if (id == -1 || id < -100) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(
                                R.id.container_home, new DownloadVersionApk()).commit();
                    } else if (id == -2) {
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                    } else if (id == -3) {
                        getFragmentManager().beginTransaction().replace(R.id.container_home,
                                new DownloadBet(message, 3, null, false, null)).commit();
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(
                                R.id.container_home, new SenderConsumeTerminalUpdate(id, false)).commit();
                    }
                    return true;
                }
                case R.id.navigation_upp_date_app: {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(
                            R.id.container_home, new DownloadVersionApk()).commit();
                    return true;
                }
            }
            // Items not handled above return false, so BottomNavigationView does not mark them as
            // selected.
            return false;
        }
    };

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
