/*
 * A confirm screen that answers only through a local broadcast and sets no activity result, so the
 * screen that started it must listen with a receiver.
 */
package com.application.whatsCleanner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.filemanager.R;

/**
 * Asks to confirm a delete. Confirming sends the local broadcast "custom-event-name" with
 * "listenerEvent" set to the "file_type" extra, then closes; cancelling only closes.
 */
public class ChatMessageDeleteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_confirm);
        findViewById(R.id.cancelDelete).setOnClickListener(v -> finish());
        findViewById(R.id.confirmDelete).setOnClickListener(v -> {
            // Without a "file_type" extra the event carries null; the broadcast reaches only
            // receivers registered with this process's LocalBroadcastManager.
            Intent event = new Intent("custom-event-name")
                    .putExtra("listenerEvent", getIntent().getStringExtra("file_type"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(event);
            finish();
        });
    }
}
