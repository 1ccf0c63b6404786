/*
 * Takes a logged-in terminal through Configurações and Atualizar Aplicativo after the server names
 * 3.0.3 as current. The app must announce the update, download the served file as ralbetro.apk
 * into its external files directory, and start an install intent for it through a content URI. The
 * test then acts as the package installer by registering 3.0.3 with the shadow package manager and
 * launching again. It checks that the new version reached the server's terminal record, that the
 * "Aplicativo Atualizado" toast appeared, and that the title shows v3.0.3.
 */
package com.ralbetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * "Atualizar Aplicativo" (DownloadVerifyVersion, DownloadVersionApk) and the version
 * reported after the update (SenderChangeAppVersion).
 */
public class UpdateTest extends AppHost {

    @Test
    public void aNewerVersionIsDownloadedInstalledAndReported() throws Exception {
        login();
        server.records("terminal_updates").clear();
        server.setCurrentVersion("Versao do APK 3.0.3");
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Configurações");
        tapText("Atualizar Aplicativo");
        assertTrue(texts(), screen() instanceof ShowMessage && texts().contains("Nova versão do aplicativo disponível."));
        // Added before tapping Next so shared storage exists when the download writes under
        // getExternalFilesDir.
        ShadowEnvironment.addExternalDir("sdcard");            // the device's shared storage
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        ShadowActivity.IntentForResult install = null;
        // The download runs off the main thread, so this polls up to 400 idle steps and stops at
        // the first activity started for result.
        for (int i = 0; i < 400 && install == null; i++) {
            idle(1);
            install = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The APK is handed over through the com.ralbetro.provider authority rather than a file
        // path, so the installer reads it through a content URI.
        assertEquals("content://com.ralbetro.provider/apk/ralbetro.apk", install.intent.getData().toString());
        File apk = new File(app().getExternalFilesDir(null), "ralbetro.apk");
        // The file is served at /files/app.apk beside /api/, so swapping that segment in the base
        // URL gives its address; equal bytes show the download wrote the whole file.
        try (InputStream served = new URL(server.baseUrl().replace("/api/", "/files/app.apk")).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        // The package installer puts 3.0.3 in place and the app starts again
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        // Changing versionName and reinstalling the PackageInfo makes the next launch read 3.0.3
        // as the app's own version.
        info.versionName = "3.0.3";
        shadowOf(app().getPackageManager()).installPackage(info);
        launch();
        Map<String, Object> terminal = server.records("terminals").get(0);
        assertEquals("Versao do APK 3.0.3", terminal.get("app_version"));
        assertEquals("Aplicativo Atualizado", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(), screen() instanceof Home);
        assertEquals("v3.0.3 - Ralbetro", activity.getTitle().toString());
    }
}
