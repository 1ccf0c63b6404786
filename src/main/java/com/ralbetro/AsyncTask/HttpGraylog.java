/*
 * Sends one log event to a GELF endpoint by HTTP POST in the background. doInBackground takes four
 * strings: request id, short message, kind and command. getJsonObjectString turns them into a GELF
 * JSON object tagged with a fixed facility, host and version. On success the response body is
 * returned; otherwise the result is a message from Utils.getReturnCodeMessage for the status code.
 */
package com.ralbetro.AsyncTask;

import android.os.AsyncTask;

import com.ralbetro.Objects.Terminal;
import com.ralbetro.Utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGraylog extends AsyncTask<String, Void, String> {

    /**
     * The short message is written both as short_message and as the custom _terminal_string field;
     * keys with a leading underscore are GELF's additional fields. The terminal id falls back to 0
     * when no terminal is set. Version "1.1" is the GELF format version the endpoint expects.
     */
    private String getJsonObjectString(String request_id, String shot_message, String _kind, String command){

        JSONObject jsonObject = new JSONObject();
        Terminal terminal = Terminal.getTerminal(false);

        try {
            jsonObject.put("short_message", shot_message);
            jsonObject.put("facility", "LOTTERY ANDROID");
            jsonObject.put("_request_id",request_id);
            jsonObject.put("_terminal_string",shot_message);
            jsonObject.put("_kind",_kind);
            jsonObject.put("_terminal_id", (terminal != null)?terminal.getIdTerminal():0);
            jsonObject.put("_command",command);
            jsonObject.put("host","betting-system.example");
            jsonObject.put("version","1.1");

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }
    @Override
    protected String doInBackground(String... parameters) {
        String jsonObject = getJsonObjectString(parameters[0], parameters[1], parameters[2], parameters[3]);

        String url = "http://logs.betting-system.example:12203/gelf";
        String requestType = "POST";

        try {
            URL urlJ = new URL(url);
            HttpURLConnection con = (HttpURLConnection) urlJ.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            con.setRequestMethod(requestType);
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setRequestProperty("Accept", "application/json");
            con.setDoOutput(true);

            try(OutputStream os = con.getOutputStream()) {
                byte[] input = jsonObject.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Unlike HttpConnection, the error stream is not read, so a failed send returns only
            // the status code's message.
            if(Utils.getReturnCodeMessage(con.getResponseCode(), "").equals("Sucesso")){

                String result = Utils.convertInputStreamToString(con.getInputStream());

                return result;
            }else {
                return Utils.getReturnCodeMessage(con.getResponseCode(), "");
            }

        } catch (IOException e) {
            e.printStackTrace();
            return Utils.getReturnCodeMessage(-100, "");
        }
    }

    @Override
    protected void onPostExecute(String aString) {
        super.onPostExecute(aString);
    }
}
