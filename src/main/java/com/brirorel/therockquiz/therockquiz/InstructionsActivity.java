package com.brirorel.therockquiz.therockquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirorel.themusicquiz.R;

/**
 * Shows how a round is played. The starting screen finished itself when it opened this one, so
 * back leads to a fresh starting screen.
 */
public class InstructionsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, StartingScreenActivity.class));
        finish();           // calling finish will remove this activity from the stack
    }
}
