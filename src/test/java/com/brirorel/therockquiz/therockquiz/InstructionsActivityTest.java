/*
 * Starts InstructionsActivity under Robolectric and checks the shown instruction text. It also
 * checks that back opens the starting screen and finishes this screen.
 */
package com.brirorel.therockquiz.therockquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brirorel.themusicquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {

    @Test
    public void showsInstructionsAndBackLeadsToStartingScreen() {
        InstructionsActivity activity =
                Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.text_view_instructions);
        assertEquals(activity.getString(R.string.instructions), text.getText().toString());
        // Besides matching the string resource, the text must contain the word twenty, the number
        // of questions a round holds in QuizActivityTest.
        assertTrue(text.getText().toString().contains("twenty"));

        activity.onBackPressed();
        // getNextStartedActivity returns the intent recorded by startActivity, so its component
        // shows where back leads.
        assertEquals(StartingScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
