/*
 * Downloads the terminal's logo image over HTTP with OkHttp, saves it as logo.png in the app's
 * external pictures folder, records the saved path in shared preferences, and then moves the home
 * container to another screen. onCreateView shows the download screen and, after the configured
 * delay, starts downloadImage on the main thread. The request runs asynchronously, and its
 * callbacks hop back to the main thread for toasts and fragment changes. The option flag picks the
 * next screen after a successful save: the balance download when true, Home when false. Each
 * failure path shows a toast and returns to Home.
 */
package com.ralbetro.Downloaders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadLogo extends Fragment implements FragmentScreen {
    private static final String TAG = "HERE_LOGO";

    /**
     * One client per fragment instance, created in the constructor and used for the single logo
     * request.
     */
    private OkHttpClient client;
    /**
     * Used for toasts, preferences and the storage folder, and cast to Activity for runOnUiThread,
     * so it must be an Activity instance.
     */
    private Context context;
    private String urlLogo;
    /**
     * True sends the user on to DownloadBalance after the save and resets
     * DownloadTerminalUpdates.downloadLogo to false; false goes straight to Home.
     */
    private boolean option;

    public DownloadLogo(String urlLogo, Context context,boolean o) {
        this.context = context;
        client = new OkHttpClient();
        this.urlLogo=urlLogo;
        this.option=o;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download, container, false);
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView titleLabel = v.findViewById(R.id.labelDownloader);
        titleLabel.setText(titleLabel.getText() + "\n Logo");

        // onCreateView runs on the main thread, so this Handler posts there; the getActivity check
        // skips the download if the fragment lost its activity during the delay.
        Handler screen = new Handler();
        screen.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                downloadImage();
            }
        }, getActivity().getResources().getInteger(R.integer.delay_screen));

        return v;
    }

    public void downloadImage() {
        Log.e("urlLogo",urlLogo);

        // Cria uma requisição HTTP para baixar a imagem
        Request request = new Request.Builder()
                .url(urlLogo)
                .build();

        // Executa a requisição
        client.newCall(request).enqueue(new Callback() {
            // Network failures such as an unreachable host arrive on an OkHttp worker thread, so
            // the toast and fragment change are posted to the main looper.
            @Override
            public void onFailure(Call call, IOException e) {
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Erro ao fazer o download da logo" + String.valueOf(e), Toast.LENGTH_LONG).show();
                        ((android.app.Activity)context).runOnUiThread(() -> {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                        });
                    }
                });
            }

            // onResponse also runs on a worker thread. A status outside 200 to 299, for example
            // 404, shows the server-failure toast, returns to Home, and closes the response before
            // returning because its body is never read.
            @Override
            public void onResponse( Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } else {
                    // Lida com a resposta não bem-sucedida
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Falha na resposta do servidor", Toast.LENGTH_LONG).show();
                            ((android.app.Activity)context).runOnUiThread(() -> {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                            });
                        }
                    });
                    response.close();
                    return;
                }
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {

                    // The body is streamed to disk in 4096-byte chunks, so the whole image never
                    // sits in memory; read returns -1 at end of stream, which ends the loop.
                    inputStream = response.body().byteStream();
                    File imageFile = createImageFile("logo.png");

                    // The stream opens without append, so an existing logo.png is truncated and
                    // replaced by the new image.
                    outputStream = new FileOutputStream(imageFile);
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    outputStream.flush();

                    // The absolute path is stored under fileNameLogo in app_prefs so the logo can
                    // be found later; apply writes the change to disk in the background.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("fileNameLogo", imageFile.getAbsolutePath());
                    editor.apply();

                    if (option){
                        ((android.app.Activity)context).runOnUiThread(() -> {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadBalance(-1, "",false,false,-1,false)).commit();
                        });
                        DownloadTerminalUpdates.downloadLogo=false;
                    }else{
                        ((android.app.Activity)context).runOnUiThread(() -> {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                        });
                    }


                }catch (IOException e) {
                    // Write errors, for example a full disk, show the message and return to Home;
                    // the finally block still closes both streams.
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(context, "Erro ao salvar logo: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        ((Activity)context).runOnUiThread(() -> {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                        });
                    });
                }finally {
                    // Either stream may still be null if the failure happened before it was
                    // opened.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
        });
    }

    /**
     * Returns the target file under the app-specific external Pictures directory, creating that
     * directory first if it is missing.
     */
    private File createImageFile(String fileName) throws IOException {
        // getExternalFilesDir can return null when shared storage is unavailable; new File(null,
        // fileName) then resolves to the bare file name.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Cria o diretório externo se ainda não existir
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs();
        }

        return new File(storageDir, fileName);
    }
}
