/*
 * Shows the chat guide layout and sets Preferences.FIRST_RUN_CHAT to true before closing, whether
 * the user taps the guide view or presses back.
 */
package com.cyridex.yewen.activity.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyridex.yewen.R;
import com.cyridex.yewen.common.Preferences;
import com.cyridex.yewen.utils.PreferencesUtils;

public class ChatGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatguide);
        findViewById(R.id.chat_guide).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PreferencesUtils.putBoolean(ChatGuideActivity.this, Preferences.FIRST_RUN_CHAT, true);
                ChatGuideActivity.this.finish();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // Back writes the same flag as a tap, so leaving the guide either way records it as seen.
        PreferencesUtils.putBoolean(ChatGuideActivity.this, Preferences.FIRST_RUN_CHAT, true);
        super.onBackPressed();
    }
    
}
