/*
 * Starts StartingScreenActivity under Robolectric, with or without an intent, and checks the
 * highscore it shows and stores under keyHighscore in the sharedPrefs preferences. It also checks
 * that each of its two buttons opens the quiz or the instructions and finishes the starting
 * screen.
 */
package com.brirorel.therockquiz.therockquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brirorel.themusicquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartingScreenActivityTest {

    private static StartingScreenActivity start(Intent intent) {
        return Robolectric.buildActivity(StartingScreenActivity.class, intent).setup().get();
    }

    private static int storedHighscore() {
        // The default of -1 tells an absent value apart from a stored 0.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs",
                Context.MODE_PRIVATE).getInt("keyHighscore", -1);
    }

    @Test
    public void showsStoredHighscoreAndZeroAtFirst() {
        // Robolectric gives each test fresh preferences, so nothing is stored yet and the screen
        // shows 0.
        assertEquals("Highscore: 0", start(null).highscoreView.getText().toString());

        // commit writes synchronously, so the activity started next already reads 7.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs",
                Context.MODE_PRIVATE).edit().putInt("keyHighscore", 7).commit();
        StartingScreenActivity activity = start(null);
        assertEquals(activity.getString(R.string.highscore, 7),
                activity.highscoreView.getText().toString());
    }

    @Test
    public void highscoreExtraIsStoredAndShown() {
        // A HIGHSCORE extra of 5, with nothing stored before, is both shown and written to the
        // preferences.
        StartingScreenActivity activity = start(new Intent(RuntimeEnvironment.getApplication(),
                StartingScreenActivity.class).putExtra("HIGHSCORE", 5));
        assertEquals("Highscore: 5", activity.highscoreView.getText().toString());
        assertEquals(5, storedHighscore());
    }

    @Test
    public void startQuizOpensQuizActivity() {
        StartingScreenActivity activity = start(null);
        activity.findViewById(R.id.button_start_quiz).performClick();
        assertEquals(QuizActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The starting screen finishes itself when it opens the quiz, so the quiz starts a fresh
        // one when it returns with a score.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instructionsOpensInstructionsActivity() {
        StartingScreenActivity activity = start(null);
        activity.findViewById(R.id.button_instructions).performClick();
        assertEquals(InstructionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
