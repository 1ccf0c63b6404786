package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1: start-up.
 */
public class StartUpTest extends AppHost {

    @Test
    public void withNoStoredTerminalTheStartShowsLogin() {
        launch();
        assertTrue(screen() instanceof Login);
        assertEquals("v3.0.2 - Login", activity.getTitle().toString());
    }
}
