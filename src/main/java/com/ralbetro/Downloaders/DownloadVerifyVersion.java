/*
 * Decides whether the installed app is older than the version the server marks as current, then
 * sends the user to the next screen. onCreateView shows a status label and posts Download after a
 * configured delay. Download fetches the current version record, compares it through
 * checkUpdateVersion, updates the shared Terminal status and replaces the fragment with an update
 * message, Menu, DownloadBalance or Login. The checkPeriodic flag set at construction chooses
 * between the periodic and normal routes. Each request is logged through HttpGraylog as INPUT
 * before and OUTPUT after.
 */
package com.ralbetro.Downloaders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Login;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.ShowMessage;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe para verificar se existe uma nova versão do aplicativo.
 */
public class DownloadVerifyVersion extends Fragment implements FragmentScreen {
    /**
     * When true, routes that would open Menu open DownloadBalance instead, and the update message
     * gets -101 instead of -1.
     */
    boolean checkPeriodic = false;

    public DownloadVerifyVersion(boolean checkPeriodic) {
        this.checkPeriodic = checkPeriodic;
    }

    /**
     * Método para verificar versão do aplicativo.
     *
     * @param oleValueJson objeto JSON com a versão atual do servidor.
     * @return True se a versão for inferior ou false se a versão for superior.
     */
    private boolean checkUpdateVersion(JSONObject oleValueJson) throws JSONException {
        boolean checkUpdate = false;
        String vOrigin = Utils.getAplicationVersion(getContext());
        String vMaster = oleValueJson.getString("name");

        Log.e("vOrigin", vOrigin.substring(vOrigin.length() - 6));
        Log.e("vMaster", vMaster.substring(vMaster.length() - 6));

        // Only the last six characters of each name are compared, split on a literal dot. Both
        // names must be at least six characters long or substring throws, and each of the three
        // parts must parse as an int after trim. For example, "ver 1.2.3" yields " 1.2.3", which
        // gives 1, 2 and 3.
        String[] vOriginValue = vOrigin.substring(vOrigin.length() - 6).split("[" + Pattern.quote(".") + "]");
        String[] vMasterValue = vMaster.substring(vMaster.length() - 6).split("[" + Pattern.quote(".") + "]");

        // A larger local major part means no update.
        if (Integer.parseInt(vOriginValue[0].trim()) > Integer.parseInt(vMasterValue[0].trim())) {
            checkUpdate = false;
        } else {

            // Same major and minor with a lower local patch means an update, e.g. local 1.2.3
            // against server 1.2.4.
            if ((Integer.parseInt(vOriginValue[0].trim()) == Integer.parseInt(vMasterValue[0].trim())) &&
                    (Integer.parseInt(vOriginValue[1].trim()) == Integer.parseInt(vMasterValue[1].trim())) &&
                    (Integer.parseInt(vOriginValue[2].trim()) < Integer.parseInt(vMasterValue[2].trim()))) {
                checkUpdate = true;
            } else {

                // Same major with a larger local minor means no update, e.g. local 1.3.0 against
                // server 1.2.9.
                if ((Integer.parseInt(vOriginValue[0].trim()) == Integer.parseInt(vMasterValue[0].trim())) &&
                        (Integer.parseInt(vOriginValue[1].trim()) > Integer.parseInt(vMasterValue[1].trim()))) {
                    checkUpdate = false;
                } else {

                    // Here the local major is not larger, so 0.9.9 against 1.0.0 or 1.2.9 against
                    // 1.3.0 give true, while identical versions or a higher local patch give
                    // false.
                    if ((Integer.parseInt(vOriginValue[0].trim()) != Integer.parseInt(vMasterValue[0].trim())) ||
                            (Integer.parseInt(vOriginValue[1].trim()) != Integer.parseInt(vMasterValue[1].trim())) ||
                            (Integer.parseInt(vOriginValue[2].trim()) < Integer.parseInt(vMasterValue[2].trim()))) {
                        checkUpdate = true;
                    } else {
                        checkUpdate = false;
                    }
                }
            }
        }

        return checkUpdate;
    }

    /**
     * Método para consultar a versão atual no servidor e seguir para a próxima tela.
     */
    private void Download() {
        HttpConnection httpConnection = new HttpConnection();

        String url = "";
        String response = "";
        String requestId = "";

        // Every branch below calls getActivity(), so nothing is requested without an attached
        // activity.
        if (getActivity() == null) {
            Log.e("DownloadVerifyVersion", "getActivity() is null");
            return;
        }

        // One id tags both log entries so the INPUT and OUTPUT records can be matched.
        requestId = UUID.randomUUID().toString();

        url = Utils.getHostUrl() + "terminal_model_versions.json?includes=terminal_model&filter[terminal_model_id][eq]=8&&filter[current]=true";
        httpConnection.execute(url, "GET");
        new HttpGraylog().execute(requestId, "(" + url + ")", "INPUT", "cvs");
        FragmentManager fm = getFragmentManager();
        try {

            response = httpConnection.get();
            // A response containing "Erro" is handled as an HTTP error; an empty data array
            // continues as if up to date without changing the Terminal status.
            if (!response.contains("Erro")) {
                if (!response.equals("{\"data\":[]}")) {
                    // Only the first record is compared. Without a Terminal this test fails and
                    // the else branch opens Login.
                    if (checkUpdateVersion(new JSONObject(response).getJSONArray("data").getJSONObject(0)) && Terminal.getTerminal(false) != null) {
                        String versionApps = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("name");

                        if (Terminal.getTerminal(false) != null) {
                            // A stored 2 becomes 3 in the no-update branch below on a later check.
                            Terminal.getTerminal(false).updateAplicationStatus((short) 2);
                        }
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new ShowMessage(getActivity().getString(R.string.warning_new_version), versionApps, null, checkPeriodic ? -101 : -1)).commit();
                    } else {
                        if (Terminal.getTerminal(false) != null) {
                            // Exact name equality shows the up-to-date toast; any other name here
                            // was not judged older, so it is labelled experimental.
                            if (new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("name").equals(Utils.getAplicationVersion(getContext()))) {
                                Toast.makeText(getContext(), "Aplicativo Atualizado", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "Aplicativo versão experimental", Toast.LENGTH_SHORT).show();
                            }
                            if (Terminal.getTerminal(false).getApplicationStatus() == 2) {
                                Terminal.getTerminal(false).updateAplicationStatus((short) 3);
                            } else {
                                Terminal.getTerminal(false).updateAplicationStatus((short) 1);
                            }
                            if (checkPeriodic)
                                Utils.replaceFragment(fm, new DownloadBalance(-1, "", false, false, -1, false));
                            else
                                Utils.replaceFragment(fm, new Menu());
                        } else Utils.replaceFragment(fm, new Login());
                    }
                } else {
                    if (checkPeriodic)
                        Utils.replaceFragment(fm, new DownloadBalance(-1, "", false, false, -1, false));
                    else
                        Utils.replaceFragment(fm, new Menu());
                }
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), response);
                final FragmentManager f = getActivity().getSupportFragmentManager();
                final Fragment menu = new Menu();
                f.beginTransaction().replace(R.id.container_home, menu).commit();
            }
        } catch (ExecutionException | InterruptedException | JSONException e) {
            e.printStackTrace();
            Utils.replaceFragment(fm, new Menu());
        }

        // Runs on every path past the activity check, including the error and exception ones.
        new HttpGraylog().execute(requestId, Utils.getHttpErrorMessageToSendLog(response), "OUTPUT", "cvs");


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));

        TextView textViewDl = view.findViewById(R.id.labelDownloader);
        textViewDl.setText(textViewDl.getText() + "\nVerificando Versão");
        // The delay lets the label change show before Download runs; Handler() binds to the thread
        // creating the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Download();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));


        notShowNavigationScreen(container);
        return view;
    }
}
