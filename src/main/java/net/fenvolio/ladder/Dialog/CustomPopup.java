/*
 * Shows a dialog built from the ladder_custom_dialog layout, with parts shown or hidden by a type
 * constant given at construction. The constructors only store the type, title and message.
 * onCreate sets up the window, then calls init, which finds the views, wires the two buttons, and
 * ends by calling setDialogType to fill in the text and apply the type. Button taps only forward
 * to a registered listener and never dismiss the dialog, so the caller decides when to close it.
 */
package net.fenvolio.ladder.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

import net.fenvolio.ladder.R;

/**
 * 커스텀 팝업 다이얼로그
 */

public class CustomPopup extends Dialog {
    public final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeBig/";

    private Context mContext = null;

    private View mCancelView = null;
    private View mTitleView = null;
    private View mProgressView = null;
    private View mBottomView = null;
    private View mCheckBoxView = null;
    private CheckBox mCheckBox = null;

    private TextView mTitleTextView = null;
    private TextView mMessageTextView = null;
    private TextView mCancelTextView = null;
    private TextView mConfirmTextView = null;
    private TextView mProgressMessageTextView = null;
    private TextView mProgressPercentTextView = null;
    private ProgressBar mProgressBar = null;

    private String mTitle = null;
    private String mMessage = null;

    /**
     * Holds one of the TYPE_ constants; any other value hits the default branch and leaves the
     * layout exactly as inflated.
     */
    private int mDialogType = 0;
    private int mValue = 0;

    /**
     * Type values for the constructor; each one except TYPE_NORMAL makes one visibility change in
     * setDialogType.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_NO_CANCEL = 2;
    public static final int TYPE_NO_TITLE = 3;
    public static final int TYPE_PROGRESS = 4;
    public static final int TYPE_CHECK_BOX = 5;

    /**
     * Set only for TYPE_CHECK_BOX; decides at tap time which listener the confirm button calls.
     */
    private boolean mIsCheckBoxMode = false;

    private Uri mUri = null;

    private OnCustomPopupListener mListener = null;
    private OnCustomPopupCheckBoxListener mCheckBoxListener = null;

    public interface OnCustomPopupListener {
        void onCancel();
        void onConfirm();
    }

    /**
     * The cancel button only ever calls OnCustomPopupListener.onCancel, so a check box dialog that
     * needs a cancel callback must register that listener as well.
     */
    public interface OnCustomPopupCheckBoxListener {
        void onCancel();
        void onConfirm(boolean isCheck);
    }

    private ArrayList<HashMap<String, String>> arraylist;

    /**
     * Stores the arguments only; no view is touched until the dialog is first shown and onCreate
     * runs.
     */
    public CustomPopup(@NonNull Context context, int type, String title, String message) {
        super(context);
        mContext = context;
        mDialogType = type;
        mTitle = title;
        mMessage = message;
    }

    public CustomPopup(@NonNull Context context, int type, String title, String message, Uri uri) {
        super(context);
        mContext = context;
        mDialogType = type;
        mTitle = title;
        mMessage = message;
        mUri = uri;
    }

    /**
     * Listeners are read when a button is tapped, so they may be set before or after the dialog is
     * shown, and a null listener makes the tap do nothing.
     */
    public void setOnCustomPopupListener(OnCustomPopupListener listener) {
        mListener = listener;
    }

    public void setOnCustomPopupCheckBoxListener(OnCustomPopupCheckBoxListener listener) {
        mCheckBoxListener = listener;
    }

    /**
     * requestWindowFeature has to come before setContentView, since the platform rejects feature
     * requests once content is added; the transparent background leaves only the layout's own
     * drawing visible instead of the default dialog frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 제목 유무
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 스크린 뒷 배경 alpha
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.ladder_custom_dialog);

        // 크기 조정
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        Display display = ((WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Ninety percent of the display width, so a 1080 px wide screen gives 972 px. The
        // attributes are applied after the content is set, since setContentView lays the floating
        // window out anew at wrap_content.
        lp.width = (int) (display.getWidth() * 0.90);

        getWindow().setAttributes(lp);

        // init runs after setContentView because findViewById only finds views of the inflated
        // layout.
        init();
    }

    /**
     * Any lookup can return null if the layout lacks the id, so click listeners are attached only
     * to the buttons that were found.
     */
    private void init() {
        mTitleView = findViewById(R.id.ladder_custom_dialog_title_view);
        mTitleTextView = findViewById(R.id.ladder_custom_dialog_title_text_view);
        mMessageTextView = findViewById(R.id.ladder_custom_dialog_message_text_view);

        mCancelView = findViewById(R.id.ladder_custom_dialog_cancel_bottom_view);

        mCancelTextView = findViewById(R.id.ladder_custom_dialog_cancel_text_view);
        if (mCancelTextView != null) {
            mCancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            });
        }

        mConfirmTextView = findViewById(R.id.ladder_custom_dialog_confirm_text_view);
        if (mConfirmTextView != null) {
            mConfirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In check box mode this goes to the check box listener instead of the plain
                    // one. The box state is read at tap time, so a box ticked just before
                    // confirming gives onConfirm(true).
                    if (mIsCheckBoxMode) {
                        if (mCheckBoxListener != null) {
                            mCheckBoxListener.onConfirm(mCheckBox.isChecked());
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onConfirm();
                        }
                    }
                }
            });
        }

        mBottomView = findViewById(R.id.ladder_custom_dialog_bottom_view);

        mCheckBoxView = findViewById(R.id.ladder_custom_dialog_check_box_view);
        mCheckBox = findViewById(R.id.ladder_custom_dialog_check_box);

        mProgressView = findViewById(R.id.ladder_custom_dialog_message_progress_view);
        mProgressBar = findViewById(R.id.ladder_custom_dialog_message_progress_bar);
        mProgressMessageTextView = findViewById(R.id.ladder_custom_dialog_message_progress_text_view);

        // setDialogType goes last because it needs every view found above.
        setDialogType();
    }

    /**
     * Title and message are applied only when both text views exist; then the type picks at most
     * one change, e.g. TYPE_NO_CANCEL hides the cancel area while the confirm button stays.
     */
    private void setDialogType() {
        if (mTitleTextView != null && mMessageTextView != null) {
            mTitleTextView.setText(mTitle);
            mMessageTextView.setText(mMessage);
        }

        switch (mDialogType) {
            case TYPE_NORMAL:
                break;
            case TYPE_NO_CANCEL:
                if (mCancelView != null) {
                    mCancelView.setVisibility(View.GONE);
                }
                break;
            case TYPE_NO_TITLE:
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.GONE);
                }
                break;
            // Progress dialogs swap the button row for the progress area, so they offer no confirm
            // or cancel tap and must be closed by the caller.
            case TYPE_PROGRESS:
                if (mProgressView != null) {
                    mBottomView.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_CHECK_BOX:
                if (mCheckBoxView != null) {
                    mCheckBoxView.setVisibility(View.VISIBLE);
                }
                // For this type the confirm tap always routes to the check box listener rather
                // than OnCustomPopupListener.
                mIsCheckBoxMode = true;
                break;
            default:
        }
    }
}
