/*
 * Downloads the current app package and hands it to the system installer. onCreateView prepares
 * the progress views and calls checkPermissions, which either starts the download at once or asks
 * for storage access; onActivityResult and onRequestPermissionsResult resume the same
 * startDownload once access is granted. startDownload asks the server for the package URL, then
 * fetches it asynchronously with the OkHttpClient held in client. The callback streams the body
 * through saveFile into the app's external files directory, and saveFile calls installApk when the
 * copy ends. Because that callback runs off the main thread, view changes and toasts are posted
 * through runOnUiThread.
 */
package com.ralbetro.Downloaders;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe para realizar o download da versão.
 */
public class DownloadVersionApk extends Fragment implements FragmentScreen {

    /**
     * Request codes that tell apart the runtime-permission result and the settings-screen result.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int MANAGE_EXTERNAL_STORAGE_REQUEST_CODE = 100;

    /**
     * Built in startDownload and used there for the package request; null until a download starts.
     */
    private OkHttpClient client;

    @Override
    @SuppressLint("MissingInflatedId")
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_download));
        TextView textViewDl = view.findViewById(R.id.labelDownloader);
        textViewDl.setText(textViewDl.getText() + "\n\nBaixando Atualizaçao do Aplicativo\n");
        ProgressBar progressBarHorizontal = view.findViewById(R.id.progressBarHorizontal);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        TextView progressText = view.findViewById(R.id.progressText);


        notShowNavigationScreen(container);
        // The permission callbacks cannot reach these local view references, so they look the
        // views up again through getView().
        checkPermissions(progressBar, progressBarHorizontal, progressText);

        return view;
    }

    private void checkPermissions(ProgressBar progressBar, ProgressBar progressBarHorizontal, TextView progressText) {
        // From Android 11 on, all-files access is granted on a system settings screen for this
        // package and its outcome returns through onActivityResult; older versions use the runtime
        // permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, MANAGE_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                startDownload(progressBar, progressBarHorizontal, progressText); // Inicia o download e a instalação do APK
            }
        } else {
            // Para versões anteriores ao Android 11, verificar permissão de armazenamento
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            } else {
                startDownload(progressBar, progressBarHorizontal, progressText); // Inicia o download e a instalação do APK
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SDK check is repeated because isExternalStorageManager exists only from Android 11.
        if (requestCode == MANAGE_EXTERNAL_STORAGE_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                ProgressBar progressBarHorizontal = getView().findViewById(R.id.progressBarHorizontal);
                ProgressBar progressBar = getView().findViewById(R.id.progressBar);
                TextView progressText = getView().findViewById(R.id.progressText);
                startDownload(progressBar, progressBarHorizontal, progressText); // Inicia o download e a instalação do APK
            } else {
                showToast("Permissão de armazenamento negada.");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ProgressBar progressBarHorizontal = getView().findViewById(R.id.progressBarHorizontal);
                ProgressBar progressBar = getView().findViewById(R.id.progressBar);
                TextView progressText = getView().findViewById(R.id.progressText);
                startDownload(progressBar, progressBarHorizontal, progressText); // Inicia o download e a instalação do APK
            } else {
                showToast("Permissão de armazenamento negada.");
            }
        }
    }

    private void startDownload(ProgressBar progressBar, ProgressBar progressBarHorizontal, TextView progressText) {

        // Swaps the indeterminate spinner for the horizontal bar and percentage text.
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            progressBarHorizontal.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);});
        HttpConnection httpConnection = new HttpConnection();
        String url = "";
        String response = "";
        // Same query as the version check plus the terminal_model_url extra field, which carries
        // the package address.
        url = Utils.getHostUrl() + "terminal_model_versions.json?includes=terminal_model&filter[terminal_model_id][eq]=8&filter[current]=true" +
                "&extra_fields[terminal_model_versions]=terminal_model_url";
        httpConnection.execute(url, "GET");

        String apkUrl = null;

        try {
            // get() blocks until the request finishes; failures and malformed JSON are only
            // printed, leaving apkUrl null.
            response = httpConnection.get();
            Log.e("HERE_TERMODEL", response);

            JSONObject jsonResponse = new JSONObject(response);
            JSONArray data = jsonResponse.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // getString also returns numeric ids as text, so a numeric 8 matches the "8"
                // literal; the first match wins.
                String terminalModelId = item.getString("terminal_model_id");
                if ("8".equals(terminalModelId)) {
                    apkUrl = item.getString("terminal_model_url");
                    Log.e("HERE_Filter_Item", "ID: " + terminalModelId + ", Download URL: " + apkUrl);
                    break;
                }
            }

        } catch (ExecutionException | InterruptedException | JSONException e) {
            e.printStackTrace();
        }

        // Configuração do cliente, com a verificação padrão de certificado e de host
        try {
            client = new OkHttpClient.Builder()
                    .build();
        } catch (Exception e) {
            showToast("Erro ao configurar SSL!");
            return;
        }

        // With no matching record or a failed query the download stops with a failure toast.
        if (apkUrl == null) {
            showToast("Falha ao baixar apk!");
            return;
        }

        Request request = new Request.Builder()
                .url(apkUrl)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("Falha ao baixar apk!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body of a non-2xx response is never read, so the response is closed here.
                if (!response.isSuccessful()) {
                    response.close();
                    showToast("Erro inesperado durante o download do apk!");
                    return;
                }

                // contentLength is -1 when the server sends no length, which makes the percentages
                // in saveFile negative.
                long totalBytes = response.body().contentLength(); // Obter o tamanho total do arquivo
                InputStream inputStream = response.body().byteStream();
                saveFile(inputStream, totalBytes, progressBarHorizontal, progressText);
                // Closing the response after saveFile returns also closes inputStream.
                response.close();
            }
        });
    }

    private void saveFile(InputStream inputStream, long totalBytes, ProgressBar progressBar, TextView progressText) {
        // Fixed name, so each download overwrites the previous file.
        File file = new File(getActivity().getExternalFilesDir(null), "ralbetro.apk");

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[2048];
            int bytesRead;
            long bytesCopied = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                bytesCopied += bytesRead;
                outputStream.write(buffer, 0, bytesRead);

                // Long arithmetic keeps large sizes from overflowing: 4096 of 10240 bytes gives
                // 409600 / 10240 = 40. A totalBytes of 0 throws ArithmeticException. A fresh local
                // each pass lets the lambda capture it.
                int progress = (int) ((bytesCopied * 100) / totalBytes); // Calcular o progresso
                getActivity().runOnUiThread(() -> {
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                });
            }
            showToast("Download Completo");
            // Installation is requested right after the loop, before try-with-resources closes the
            // output stream.
            installApk(file); // Chama o método de instalação após o download

            getActivity().runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            });
        } catch (IOException e) {
            showToast("Erro ao salvar o arquivo!");
        }
    }

    private void installApk(File file) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        showToast("Authority: " + getActivity().getPackageName() + ".provider");
        showToast("APK file exists: " + file.exists());
        showToast("APK file path: " + file.getAbsolutePath());
        Uri apkUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        showToast("APK file exists: " + file.exists());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive type on a content URI lets the system installer open the file, and
        // the read grant lets it access that URI.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // A failure to launch the installer, such as no matching activity, is shown as a toast
            // instead of propagating.
            getActivity().startActivityForResult(intent, 0);
        } catch (Exception e) {
            showToast(e.getMessage());
        }

    }

    private void showToast(String message) {
        // Posting to the UI thread lets this be called from the OkHttp callback thread.
        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
