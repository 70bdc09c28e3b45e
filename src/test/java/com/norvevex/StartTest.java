/*
 * Robolectric tests drive MainActivity's login form. Each test fills the user ID, password and
 * mobile fields through one helper and clicks the beneficiaries button. The first test checks the
 * started intent and the stored credentials; the second checks that an empty user ID starts
 * nothing and marks that field with an error.
 */
package com.norvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvevex.Activitys.BeneficiaryList;
import com.norvevex.Activitys.MainActivity;
import com.norvevex.Utils.PrefManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds a newly set-up activity on every call, so the tests share no view state. The click
     * comes last, so its outcome is what each test inspects.
     */
    private MainActivity fill(String userId, String password, String mobile) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.inputUserId)).setText(userId);
        ((EditText) activity.findViewById(R.id.inputPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.inputMobile)).setText(mobile);
        activity.findViewById(R.id.btnBeneficiaries).performClick();
        return activity;
    }

    @Test
    public void loginOpensTheListWithTheMobileAndStoresTheCredentials() {
        MainActivity activity = fill("RT1", "pw", "9876543210");
        // getNextStartedActivity removes the recorded intent and gives null when the click started
        // nothing, which the second test relies on.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeneficiaryList.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("RemitterMobile"));
        // Reads back through a separate PrefManager on the same context, so this passes only if
        // the click stored the credentials where other code can load them.
        HashMap<String, String> user = new PrefManager(activity).getUserDetails();
        assertEquals("RT1", user.get("userId"));
        assertEquals("pw", user.get("password"));
    }

    @Test
    public void emptyUserIdOpensNothing() {
        MainActivity activity = fill("", "pw", "9876543210");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(((EditText) activity.findViewById(R.id.inputUserId)).getError());
    }
}
