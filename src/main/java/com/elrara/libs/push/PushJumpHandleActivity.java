/*
 * Keeps one pending intent per screen: onCreate takes the launch intent, onNewIntent replaces it,
 * and onResume consumes it when it came from a push. Subclasses receive the link through
 * handlePushJump and do not read the extras themselves.
 */
package com.elrara.libs.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of a screen a push opens. An intent with from = "push" (the extras GmqService puts on the
 * intent it starts) hands its link to handlePushJump once, when the screen resumes; a new intent
 * delivered to the running screen is handled the same way.
 */
public abstract class PushJumpHandleActivity extends FragmentActivity {

    private Intent pushIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushIntent = getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept in this field rather than through setIntent, so getIntent() still returns the
        // intent the screen was created with.
        pushIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pushIntent != null && "push".equals(pushIntent.getStringExtra("from"))) {
            // The link is null when the extra is absent, and handlePushJump is still called in
            // that case.
            String link = pushIntent.getStringExtra("link");
            // Cleared first, so a later resume does not hand the same link on again.
            pushIntent = null;
            handlePushJump(link);
        }
    }

    protected abstract void handlePushJump(String link);
}
