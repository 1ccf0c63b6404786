/*
 * Sends one collection of a given kind to the server as a POST and then opens the matching
 * receipt, or falls back to the collector menu. The constructor fixes every value of the request.
 * onCreateView shows a waiting label and, after the delay_screen interval, runs Send. Send builds
 * the body with CreateJsonSend, waits on the HTTP task and picks the next fragment from the reply.
 * Each request writes an INPUT and an OUTPUT log entry that share one random UUID, and the
 * password is masked in the Logcat and INPUT copies.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.MenuCollector;
import com.ralbetro.Printers.PrintReceiptCollect;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderCollect extends Fragment implements FragmentScreen {

    /**
     * collectionValue is the text form of collectionValueDouble: the request sends the text, while
     * the receipt gets the double.
     */
    String collectorIdentification, collectorPassword, collectionValue, note, kind;
    double collectionValueDouble;
    int kindId;

    public SenderCollect() {
    }

    /**
     * kindId picks the kind string sent to the server and is also passed on to the receipt.
     * String.valueOf writes the double in Java's form, so 10 becomes "10.0" and 12.5 becomes
     * "12.5". Any kindId without a case, such as 3, leaves kind null, and JSONObject.put with a
     * null value removes the key, so the body then carries no kind.
     */
    public SenderCollect(int kindId, String collectorIdentification, String collectorPassword, String note, double collectionValue) {
        this.collectorIdentification = collectorIdentification;
        this.collectorPassword = collectorPassword;
        this.collectionValue = String.valueOf(collectionValue);
        this.collectionValueDouble = collectionValue;
        this.note = note;
        this.kindId = kindId;
        switch (kindId) {
            case 0:
                kind = "collect_kind";
                break;
            case 1:
                kind = "delivery_kind";
                break;
            case 2:
                kind = "passing_kind";
                break;
            case 4:
                kind = "pix_kind";
                break;
        }
    }

    // Masks the collector password before the request body is logged.
    private String hidePassword(String jsonSend) {
        // An empty password is left alone because its quoted form is just two quote marks, which
        // would match every empty value in the body, such as empty notes.
        if (jsonSend == null || collectorPassword == null || collectorPassword.isEmpty())
            return jsonSend;
        // JSONObject.quote yields the value exactly as toString writes it, quotes and escapes
        // included, so a password abc turns the text "abc" into "***". Any other field whose value
        // equals the password is masked as well.
        return jsonSend.replace(JSONObject.quote(collectorPassword), "\"***\"");
    }

    /**
     * Builds {"data":{"type":"collects","attributes":{...}}} with the password in clear text,
     * since only the logged copy is masked; returns null when a put throws JSONException.
     */
    private String CreateJsonSend() {
        JSONObject jsonSend = new JSONObject();
        JSONObject jsonData = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();
        try {
            jsonAttributes.put("notes", note);
            jsonAttributes.put("collector_id", collectorIdentification);
            jsonAttributes.put("value", collectionValue);
            jsonAttributes.put("kind", kind);
            jsonAttributes.put("collector_password", collectorPassword);

            jsonData.put("type", "collects");
            jsonData.put("attributes", jsonAttributes);

            jsonSend.put("data", jsonData);

            Log.e("Json message", hidePassword(jsonSend.toString()));

            return jsonSend.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void Send() {
        HttpConnection mHttpConnection = new HttpConnection();
        String httpResult = "", log;
        String uuidLog = UUID.randomUUID().toString();
        String url = Utils.getHostUrl();
        // The include=collector query goes together with reading data.collector from the reply
        // below.
        url += "collects.json?include=collector";
        String jsonSend = CreateJsonSend();
        mHttpConnection.execute(url, "POST", jsonSend);
        new HttpGraylog().execute(uuidLog, "(" + url + ") -> " + hidePassword(jsonSend), "INPUT", "clt");
        try {
            // get() waits for the HTTP task's result; an error reply is recognised only by the
            // word Erro appearing in the returned text.
            httpResult = mHttpConnection.get();
            if (!httpResult.contains("Erro")) {
                // isNull is true both when collector is absent and when it is JSON null, and then
                // the receipt is labelled Pix instead of a collector name. A reply without data
                // throws JSONException and leads to the collector menu.
                if (new JSONObject(httpResult).getJSONObject("data").isNull("collector"))
                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                            new PrintReceiptCollect(kindId, "Pix", note, collectionValueDouble))
                            .commit();
                else
                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                            new PrintReceiptCollect(kindId, new JSONObject(httpResult).getJSONObject("data").getJSONObject("collector").getString("name"), note, collectionValueDouble))
                            .commit();
            } else {
                Utils.showHttpErrorMessage(getActivity().getApplicationContext(), httpResult);
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
        } catch (InterruptedException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).commit();
        }
        // httpResult is still the empty string here when get() threw, so the OUTPUT entry is built
        // from it; uuidLog pairs this entry with the INPUT one.
        log = Utils.getHttpErrorMessageToSendLog(httpResult);
        new HttpGraylog().execute(uuidLog, log, "OUTPUT", "clt");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
        TextView textCollect = root.findViewById(R.id.labelDownloader);
        if (kindId == 2)
            textCollect.setText("Enviando \n Passagem");
        else if (kindId == 4)
            textCollect.setText("Enviando \n Aviso Pix");
        else
            textCollect.setText("Enviando \n Movimento de Caixa");
        // The Handler is bound to the thread running onCreateView, so Send runs there after
        // delay_screen milliseconds. The getActivity check skips Send if the fragment was detached
        // during the delay, since Send needs the activity and the fragment manager.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                Send();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));
        notShowNavigationScreen(container);
        return root;
    }
}
