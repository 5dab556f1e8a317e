/*
 * Checks that the launch intent for the package goes to SplashActivity, and that the activity
 * starts with an action bar, which requires an AppCompat theme.
 */
package net.fenvolio.ladder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import net.fenvolio.ladder.Splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensSplashActivityUnderTheAppTheme() {
        // The package manager resolves the launcher entry from the manifest, so this checks the
        // manifest and not a hand-built intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.fenvolio.ladder");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // AppCompatActivity refuses a theme that is not AppCompat's, and its action bar comes from it.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(activity.getSupportActionBar());
    }
}
