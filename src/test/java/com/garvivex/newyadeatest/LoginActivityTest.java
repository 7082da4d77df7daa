package com.garvivex.newyadeatest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.garvivex.newyadeatest.host.Phone;
import com.garvivex.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        phone.start();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Returns the started activity's intent, or null when the attempt only toasted or did nothing.
     */
    private Intent login(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.edit_text_login_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // Returns on either a start or a toast; the 300 ms after it catches a toast or start that
        // comes a little later.
        Vehicle.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null, 5000);
        Vehicle.waitFor(() -> false, 300);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        Activity launcher = phone.launch();
        assertTrue(launcher instanceof LoginActivity);
        String screen = Phone.screen(launcher);
        System.out.println(screen);
        // The login screen's text has to include "1.0".
        assertTrue(screen.contains("1.0"));
    }

    @Test
    public void knownUserOpensMainWithThreeTabs() throws Exception {
        // The credentials these tests treat as a known user.
        Intent next = login(phone.launch(), "factory01", "fa123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        for (String tab : new String[]{"detect", "rebind", "locationData"}) {
            assertNotNull(shadowOf(tabs).getSpecByTag(tab));
        }
        // The location data fragment must be attached too, not just its tab.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("locationData"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        assertNull(login(phone.launch(), "", "fa123456"));
        // An empty name is refused silently: no next screen and no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unknownUserAndWrongPasswordToast() throws Exception {
        Activity login = phone.launch();
        login(login, "nobody", "x");
        // Unknown user and wrong password get different messages, both shown on the same screen.
        assertTrue(ShadowToast.showedToast(login.getString(R.string.username_not_exist)));
        login(login, "factory01", "wrong");
        assertTrue(ShadowToast.showedToast(login.getString(R.string.error_invalid_password)));
    }

    @Test
    public void savedCredentialsAreFilledInNextTime() throws Exception {
        // A login stores name and password, and the next launch fills them in.
        login(phone.launch(), "factory02", "fb654321");
        Activity again = phone.launch();
        assertEquals("factory02", ((EditText) again.findViewById(R.id.edit_text_login_user_name)).getText().toString());
        assertEquals("fb654321", ((EditText) again.findViewById(R.id.edit_text_login_password)).getText().toString());
        // Reset has to empty the password field; the name is not checked.
        again.findViewById(R.id.button_login_reset).performClick();
        assertEquals("", ((EditText) again.findViewById(R.id.edit_text_login_password)).getText().toString());
    }
}
