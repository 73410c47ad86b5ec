/*
 * Drives linking and unlinking through the first dashboard button, with the notes app installed
 * before each test. The sign-in test follows the chain of intents: the click starts AuthActivity,
 * AuthActivity starts a sign-in activity, and DropboxSignIn's answer is fed back to AuthActivity
 * as a new intent. Resuming MainActivity then shows the stored token. The second test starts with
 * a revoked token and expects the app to drop it.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DropboxServer;
import standin.DropboxSignIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Before
    public void setUp() {
        Device.installNotesApp();
    }

    /**
     * Reads the label of grid cell 0, which reads "Link to Dropbox" or "Unlink from Dropbox"
     * depending on the token.
     */
    private static String linkButton(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.grdDash);
        return ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString();
    }

    @Test
    public void linksThroughSignInAndUnlinks() {
        DropboxServer server = Device.dropbox();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.click(main.get(), 0);

        Intent auth = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<AuthActivity> authActivity = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // Idling lets AuthActivity start its sign-in intent before that intent is read.
        shadowOf(getMainLooper()).idle();
        Intent signIn = shadowOf(authActivity.get()).getNextStartedActivity();
        authActivity.newIntent(new DropboxSignIn(server).answer(signIn));
        assertTrue(authActivity.get().isFinishing());

        // Pausing and resuming, as on return from sign-in, is what the test relies on to show the
        // token; the idle runs queued main-thread work before the user line is checked.
        main.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(Dropbox.hasToken(main.get()));
        assertEquals("Unlink from Dropbox", linkButton(main.get()));
        assertEquals("Dropbox user: Test User", ((TextView) main.get().findViewById(R.id.txtDropbox)).getText().toString());

        Device.click(main.get(), 0);
        assertFalse(Dropbox.hasToken(main.get()));
        assertEquals("Link to Dropbox", linkButton(main.get()));
    }

    @Test
    public void aRejectedTokenLogsOut() {
        // The token is stored and then revoked on the server before the activity starts, so the
        // first call made with it is rejected.
        Device.linkedDropbox().revokeTokens();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(Dropbox.hasToken(main));
        assertEquals(main.getString(R.string.error_auth), ShadowToast.getTextOfLatestToast());
        assertEquals("Link to Dropbox", linkButton(main));
    }
}
