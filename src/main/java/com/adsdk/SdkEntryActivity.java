/*
 * Shows a title-less screen of four buttons and, on a tap, starts MainActivity with an integer
 * "entry" extra naming the button pressed. The activity is the single click listener for all four
 * buttons. onClick maps the clicked view's id to one of the ENTRY_ constants and sends it under
 * the key "entry".
 */
package com.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SdkEntryActivity extends Activity implements View.OnClickListener {

    /**
     * Values sent as the "entry" extra, one per button.
     */
    public static final int ENTRY_SDK_TEST = 0;
    public static final int ENTRY_CHEAT_INVISIBLE = 1;
    public static final int ENTRY_CHEAT_SMALL_SIZE = 2;
    public static final int ENTRY_CHEAT_BACK_DISPLAY = 3;

    private Button mSdkTestBtn;
    private Button mInvisibleCheatTestBtn;
    private Button mSmallSizeCheatTestBtn;
    private Button mBackDisplayCheatTestBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is added, so it comes ahead of
        // setContentView; calling it afterwards makes Android throw an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_entry);

        // The ids come from activity_sdk_entry. If one is absent, findViewById returns null and
        // the matching setOnClickListener call below throws.
        mSdkTestBtn = findViewById(R.id.button_ad_test);
        mInvisibleCheatTestBtn = findViewById(R.id.button_cheat_invisible);
        mSmallSizeCheatTestBtn = findViewById(R.id.button_cheat_small_size);
        mBackDisplayCheatTestBtn = findViewById(R.id.button_cheat_back_display);

        mSdkTestBtn.setOnClickListener(this);
        mInvisibleCheatTestBtn.setOnClickListener(this);
        mSmallSizeCheatTestBtn.setOnClickListener(this);
        mBackDisplayCheatTestBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Starts at ENTRY_SDK_TEST, so a click from a view with none of the four ids still sends
        // 0.
        int entry = ENTRY_SDK_TEST;
        switch (v.getId()) {
            case R.id.button_ad_test:
                entry = ENTRY_SDK_TEST;
                break;
            case R.id.button_cheat_invisible:
                entry = ENTRY_CHEAT_INVISIBLE;
                break;
            case R.id.button_cheat_small_size:
                entry = ENTRY_CHEAT_SMALL_SIZE;
                break;
            case R.id.button_cheat_back_display:
                entry = ENTRY_CHEAT_BACK_DISPLAY;
                break;
            default:
                break;
        }
        // Each tap builds a fresh intent, so tapping two buttons in turn makes two MainActivity
        // launches with different entry values.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("entry", entry);
        SdkEntryActivity.this.startActivity(intent);
    }
}
