/*
 * Sends a canned message from the menu, then checks the success toast, the return to Home and the
 * single server record with its text and terminal id.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending one of the canned messages.
 */
public class MessageTest extends AppHost {

    @Test
    public void aMessageIsSentAndTheAppReturnsHome() {
        login();
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Enviar Mensagem");
        tapText("Me ligue urgente");
        idle(4);
        assertEquals("Mensagem enviada com sucesso.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Home);
        assertEquals(1, server.records("messages").size());
        assertEquals("Me ligue urgente", server.records("messages").get(0).get("text"));
        // The server row holds the id as a Long, so a long literal is compared.
        assertEquals(1001L, server.records("messages").get(0).get("terminal_id"));
    }
}
