/*
 * An AppCompatActivity subclass that keeps the default onCreate behaviour and holds
 * INTENT_CAMERA_REQUEST_CODE, 0x10 or 16 in decimal, for callers to share.
 */
package net.fenvolio.ladder.Base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LadderActivity extends AppCompatActivity {


    /***************** 기본 상수 값... **************/
    public static final int INTENT_CAMERA_REQUEST_CODE = 0x10; // request 코드

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
