package net.fenvolio.ladder.Util;

/**
 * App-wide values.
 */
public class MAPP {

    /** The newest FCM registration token, kept by MyFirebaseMessagingService.onNewToken. */
    public static String FCM_TOKEN = null;
}
