package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbetro.Objects.Terminal;

import org.junit.Test;

/**
 * Job 2: Login registers the terminal and runs the download chain.
 */
public class LoginTest extends AppHost {

    @Test
    public void loginRunsTheDownloadChainAndReachesHome() {
        login();
        assertTrue(texts(), screen() instanceof Home);
        assertEquals(1001, Terminal.getTerminal(false).getIdTerminal());
        assertTrue(texts(), texts().contains("1001"));
    }
}
