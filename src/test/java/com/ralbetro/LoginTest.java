/*
 * Tests of the login screen. One logs terminal 1001 in and compares what the download chain stored
 * locally with the server's tables. The other enters bad identification and password pairs and
 * checks each toast, while the screen stays on Login and no Terminal is stored.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orm.SugarRecord;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.LotteryScheduleException;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Utilities.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Login registers the terminal and runs the download chain.
 */
public class LoginTest extends AppHost {

    @Test
    public void loginRunsTheDownloadChainAndReachesHome() {
        login();
        assertTrue(texts(), screen() instanceof Home);
        assertEquals(1001, Terminal.getTerminal(false).getIdTerminal());
        assertTrue(texts(), texts().contains("1001"));
        // What the chain stored: the reseller's 7 schedules, the modalities, groups, guess
        // exceptions and the schedule exceptions not discarded, and the seller's logo
        assertEquals(7, SugarRecord.count(ScheduleOverride.class));
        // These three local tables must match the server's row counts exactly.
        assertEquals(server.records("modality_overrides").size(), SugarRecord.count(ModalityOverride.class));
        assertEquals(server.records("modality_groups").size(), SugarRecord.count(ModalityGroup.class));
        assertEquals(server.records("guess_exceptions").size(), SugarRecord.count(GuessException.class));
        assertEquals(2, SugarRecord.count(LotteryScheduleException.class));
        // The seller's logo must be written as a non-empty file at the path Utils gives.
        assertTrue(new File(Utils.getFileNameLogo(app())).length() > 0);
    }

    @Test
    public void fieldChecksAndAWrongInitPasswordKeepTheUserOnLogin() {
        launch();
        // Each row holds the identification, the password and a fragment of the expected toast.
        // The lengths show the limits: "100" (3 characters) and "1234567" (7) are rejected, while
        // "1001" and 8-character passwords pass the length checks.
        String[][] cases = {
                {"", "12345678", "Campo Identificacao está vazio!"},
                {"1001", "", "Campo Senha está vazio!"},
                {"100", "12345678", "Identificacao muito curto!"},
                {"1001", "1234567", "Senha muito curta!"},
                {"1001", "87654321", "Senha de inicialização inválida para o terminal 1001."}};
        for (String[] c : cases) {
            type(R.id.editLogin, c[0]);
            type(R.id.editPassword, c[1]);
            tap(R.id.btn_confirmar);
            // Only containment is checked, so the toast may carry more text than the fragment.
            assertTrue(c[2] + " / " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(c[2]));
            assertTrue(texts(), screen() instanceof Login);
        }
        // After all five attempts, no terminal has been stored.
        assertNull(Terminal.getTerminal(false));
    }
}
