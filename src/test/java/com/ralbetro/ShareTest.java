/*
 * Follows the share path the print button takes when no printer is paired. Robolectric shadows
 * observe permission requests, started intents, and MediaStore inserts and deletes. The single
 * test runs three passes: without the storage permission, with it granted to share through an
 * existing contact, and through the new-contact intent. openTerminalInformationAndPrint is the
 * shared step that opens the terminal information and presses print.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.ralbetro.Objects.Terminal;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The print-or-share dialog and sharing a receipt as an image.
 */
public class ShareTest extends AppHost {

    @Test
    public void withoutAPrinterTheTerminalInformationIsSharedAsAnImage() throws Exception {
        login();
        // The resolver's shadow records each insert and delete, which the later checks use to
        // follow the shared image.
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        openTerminalInformationAndPrint();
        // No printer: the share options open directly
        assertTrue(texts(), texts().startsWith("CONTATO\nContato Existente\nNovo Contato\n"));

        // Without the storage permission the app only asks for it
        tapText("Contato Existente");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The activity started is not a send intent, and the null check after it confirms that
        // nothing else was started.
        assertNotEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // No image is written while the permission is missing.
        assertTrue(media.getInsertStatements().isEmpty());

        // Granted, the receipt's view goes to MediaStore as an image and is shared
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openTerminalInformationAndPrint();
        tapText("Contato Existente");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        // The shared stream is the inserted image, and its URI stays stored on the terminal until
        // sharing ends.
        Uri image = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(image.toString(), Terminal.getTerminal(false).getSharedPath());
        assertEquals("Compartilhamento", media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // Back from sharing, the image is deleted and Home shows
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        idle(2);
        assertEquals(image, media.getDeleteStatements().get(0).getUri());
        assertEquals("", Terminal.getTerminal(false).getSharedPath());
        assertTrue(screen() instanceof Home);

        // A new contact, once added, brings the share options back
        openTerminalInformationAndPrint();
        tapText("Novo Contato");
        ShadowActivity.IntentForResult contact = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, contact.intent.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, contact.intent.getType());
        // Returning from the contact insert reopens the share options, so the new contact can be
        // picked.
        shadowOf(activity).receiveResult(contact.intent, Activity.RESULT_OK, null);
        idle(2);
        assertTrue(texts(), texts().startsWith("CONTATO\nContato Existente\nNovo Contato\n"));
    }

    private void openTerminalInformationAndPrint() {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Informações Terminal");
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
    }
}
