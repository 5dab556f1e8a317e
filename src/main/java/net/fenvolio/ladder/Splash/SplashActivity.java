package net.fenvolio.ladder.Splash;

import net.fenvolio.ladder.Base.LadderActivity;

/**
 * The app's launcher; a tap on a notification that arrived in the background opens it too.
 */
public class SplashActivity extends LadderActivity {

}
