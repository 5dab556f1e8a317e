/*
 * Checks CustomPopup on a real SplashActivity under Robolectric: each test shows a popup of one
 * type through a shared helper, clicks its buttons, and reads the click order back from one shared
 * list. The dialog's text, window width, which parts each type shows or hides, and which listener
 * each button reaches are the behaviour it pins down.
 */
package net.fenvolio.ladder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.fenvolio.ladder.Dialog.CustomPopup;
import net.fenvolio.ladder.Splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupTest {

    /**
     * JUnit builds a new test instance for every test method, so each test starts with its own
     * freshly set-up activity and an empty calls list.
     */
    private final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * Both listeners are set on every popup, so the entries in calls show which listener a click
     * reached, and their order is the order of the clicks.
     */
    private CustomPopup show(int type) {
        CustomPopup popup = new CustomPopup(activity, type, "Title", "Message");
        popup.setOnCustomPopupListener(new CustomPopup.OnCustomPopupListener() {
            @Override public void onCancel() { calls.add("cancel"); }
            @Override public void onConfirm() { calls.add("confirm"); }
        });
        popup.setOnCustomPopupCheckBoxListener(new CustomPopup.OnCustomPopupCheckBoxListener() {
            @Override public void onCancel() { calls.add("box cancel"); }
            @Override public void onConfirm(boolean isCheck) { calls.add("box confirm " + isCheck); }
        });
        popup.show();
        return popup;
    }

    /**
     * Looks up a child view by id and returns its visibility, so the checks below compare against
     * View.VISIBLE or View.GONE.
     */
    private static int visibility(CustomPopup popup, int id) {
        return popup.findViewById(id).getVisibility();
    }

    @Test
    public void normalDialogShowsItsTextAtNinetyPercentWidthAndReportsBothButtons() {
        CustomPopup popup = show(CustomPopup.TYPE_NORMAL);

        assertEquals("Title", ((TextView) popup.findViewById(R.id.ladder_custom_dialog_title_text_view)).getText().toString());
        assertEquals("Message", ((TextView) popup.findViewById(R.id.ladder_custom_dialog_message_text_view)).getText().toString());
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Width is expected to be 90% of the display, cut to an int: a display 1080 wide gives
        // 1080 * 0.90 = 972.00…, which truncates to 972.
        assertEquals((int) (displayWidth * 0.90), popup.getWindow().getAttributes().width);

        popup.findViewById(R.id.ladder_custom_dialog_confirm_text_view).performClick();
        popup.findViewById(R.id.ladder_custom_dialog_cancel_text_view).performClick();
        assertEquals(List.of("confirm", "cancel"), calls);
        // Neither click is expected to close the dialog; it is still showing after both buttons
        // have fired.
        assertTrue(popup.isShowing());
    }

    @Test
    public void eachTypeChangesItsOwnPart() {
        CustomPopup normal = show(CustomPopup.TYPE_NORMAL);
        assertEquals(View.VISIBLE, visibility(normal, R.id.ladder_custom_dialog_cancel_bottom_view));
        assertEquals(View.VISIBLE, visibility(normal, R.id.ladder_custom_dialog_title_view));
        assertEquals(View.GONE, visibility(normal, R.id.ladder_custom_dialog_check_box_view));
        assertEquals(View.GONE, visibility(normal, R.id.ladder_custom_dialog_message_progress_view));

        // Each show call builds a separate popup, so one type's hidden part is checked on its own
        // dialog, apart from the others.
        assertEquals(View.GONE, visibility(show(CustomPopup.TYPE_NO_CANCEL), R.id.ladder_custom_dialog_cancel_bottom_view));
        assertEquals(View.GONE, visibility(show(CustomPopup.TYPE_NO_TITLE), R.id.ladder_custom_dialog_title_view));

        CustomPopup progress = show(CustomPopup.TYPE_PROGRESS);
        // The progress type is expected to hide the whole bottom button bar and show the progress
        // part of the message instead.
        assertEquals(View.GONE, visibility(progress, R.id.ladder_custom_dialog_bottom_view));
        assertEquals(View.VISIBLE, visibility(progress, R.id.ladder_custom_dialog_message_progress_view));

        assertEquals(View.VISIBLE, visibility(show(CustomPopup.TYPE_CHECK_BOX), R.id.ladder_custom_dialog_check_box_view));
    }

    @Test
    public void checkBoxConfirmSendsTheBoxStateAndCancelStaysWithThePlainListener() {
        CustomPopup popup = show(CustomPopup.TYPE_CHECK_BOX);
        View confirm = popup.findViewById(R.id.ladder_custom_dialog_confirm_text_view);

        // The first click comes before the box is ticked, so it must send false; the click after
        // setChecked(true) must send true.
        confirm.performClick();
        ((CheckBox) popup.findViewById(R.id.ladder_custom_dialog_check_box)).setChecked(true);
        confirm.performClick();
        popup.findViewById(R.id.ladder_custom_dialog_cancel_text_view).performClick();

        // No plain "confirm" entry should appear: in the check-box type, confirm goes only to the
        // check-box listener, while cancel goes to the plain one and not to "box cancel".
        assertEquals(List.of("box confirm false", "box confirm true", "cancel"), calls);
    }
}
