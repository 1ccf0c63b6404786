/*
 * Runs one HTTP request off the main thread and returns either the response body or a message
 * built by Utils.getReturnCodeMessage. The parameters are the request URL, the method name and,
 * for POST, PUT and PATCH, a JSON body. The URL is first passed through
 * Utils.getCorrectedRequestMessage. When a terminal is available, its id and serial are sent as
 * the T-ID and T-SERIAL headers.
 */
package com.ralbetro.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.ralbetro.Objects.Terminal;
import com.ralbetro.Utilities.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... parameters) {
        String result = "";
        Log.e("request message",parameters[0]);
        Log.e("request type",parameters[1]);
        String requestMessage = Utils.getCorrectedRequestMessage(parameters[0]);

        try {
            URL url = new URL(requestMessage);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            // A multisale terminal sends the identity from getTerminal(true) instead, except on
            // URLs containing "multisale_terminals", which keep the getTerminal(false) identity.
            // When getTerminal(false) returns null, no identity headers are sent.
            if (Terminal.getTerminal(false) != null) {
                if (Terminal.getTerminal(false).isMultisaleTerminal() && Terminal.getTerminal(true) != null && !requestMessage.contains("multisale_terminals")){
                    con.setRequestProperty("T-ID",String.valueOf(Terminal.getTerminal(true).getIdTerminal()));
                    con.setRequestProperty("T-SERIAL",String.valueOf(Terminal.getTerminal(true).getT_SERIAL()));
                }else{
                    con.setRequestProperty("T-ID",String.valueOf(Terminal.getTerminal(false).getIdTerminal()));
                    con.setRequestProperty("T-SERIAL",String.valueOf(Terminal.getTerminal(false).getT_SERIAL()));
                }
            }

            // Any other method string, such as GET, leaves HttpURLConnection on its default GET
            // and sends no body.
            if(parameters[1].equals("POST") || parameters[1].equals("PUT") || parameters[1].equals("PATCH") || parameters[1].equals("DELETE")){
                con.setRequestMethod(parameters[1]);
                con.setRequestProperty("Content-Type", "application/json; utf-8");
                con.setRequestProperty("Accept", "application/json");
                con.setDoOutput(true);

                if (!parameters[1].equals("DELETE")){
                    // On a write method, a missing or empty body returns the -102 message before
                    // the request is sent. DELETE skips the body entirely.
                    if((parameters[2] == null || parameters[2].isEmpty()) ){
                        return Utils.getReturnCodeMessage(-102, "");
                    }

                    Utils.showLongLog(parameters[2]);

                    try(OutputStream os = con.getOutputStream()) {
                        byte[] input = parameters[2].getBytes("utf-8");
                        os.write(input, 0, input.length);
                    }


                }

            }

            // Success is decided by whether the status code's message equals "Sucesso". On
            // failure, the error stream's text is passed along with the status code.
            if(Utils.getReturnCodeMessage(con.getResponseCode(), "").equals("Sucesso")){

                result = Utils.convertInputStreamToString(con.getInputStream());

                Utils.showLongLog(result);
                return result;

            }else {
                result = Utils.convertInputStreamToString(con.getErrorStream());
                Utils.showLongLog(result);
                return Utils.getReturnCodeMessage(con.getResponseCode(), result);
            }


        } catch (IOException e) {
            // Connection errors, timeouts from the 10 s connect and 30 s read limits, and stream
            // errors all end here and return the -100 message.
            e.printStackTrace();
            return Utils.getReturnCodeMessage(-100, result);
        }

    }
    @Override
    protected void onPostExecute(String aString) {
        super.onPostExecute(aString);
    }
}
