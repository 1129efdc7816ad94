/*
 * Shows a high score and starts either the quiz or the instructions screen. The value read from
 * the sharedPrefs file is replaced by a HIGHSCORE intent extra on a fresh launch, or by a
 * HIGHSCORE entry in the saved state on recreation. The value is then written back. Both buttons
 * finish this screen after starting the next one.
 */
package com.brirorel.therockquiz.therockquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirorel.themusicquiz.R;

public class StartingScreenActivity extends Activity {

    public static final int ZERO = 0;

    public TextView highscoreView;
    public int highscore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting_screen);

        highscoreView = findViewById(R.id.text_view_highscore);

        SharedPreferences settings = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        // ZERO is the default when nothing has been stored yet.
        highscore = settings.getInt("keyHighscore", ZERO);
        highscoreView.setText(this.getApplicationContext().getString(R.string.highscore, highscore));

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // When QuizActivity launches this screen, this is its score, and it replaces the
                // stored value whether it is higher or lower.
                this.highscore = extras.getInt("HIGHSCORE");
            }
        } else if (savedInstanceState.getSerializable("HIGHSCORE") != null) {
            this.highscore = (int) savedInstanceState.getSerializable("HIGHSCORE");
        }

        highscoreView.setText(
                this.getApplicationContext().getString(R.string.highscore, highscore));

        // Save the new highscore to the Shared Preferences. It will be used only when
        // onCreate() method is called
        SharedPreferences.Editor editor = getSharedPreferences("sharedPrefs", MODE_PRIVATE).edit();
        // apply writes in the background, so the value is in place for the next onCreate.
        editor.putInt("keyHighscore", highscore);
        editor.apply();

        Button startQuizButton = findViewById(R.id.button_start_quiz);
        startQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create an Intent to start the QuizActivity
                Intent intent = new Intent(StartingScreenActivity.this, QuizActivity.class);
                startActivityForResult(intent, 1);
                finish();           // calling finish will remove this activity from the stack
            }
        });

        Button instructionsButton = findViewById(R.id.button_instructions);
        instructionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create an Intent to start the InstructionsActivity
                Intent intent = new Intent(StartingScreenActivity.this, InstructionsActivity.class);
                startActivityForResult(intent, 2);
                finish();           // calling finish will remove this activity from the stack
            }
        });
    }
}
