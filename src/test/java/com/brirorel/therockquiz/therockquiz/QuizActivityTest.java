/*
 * Drives QuizActivity under Robolectric through whole rounds: answering, skipping, the two-minute
 * countdown, going back, recreation and loading questions per locale. The tests read the
 * activity's fields directly and press its views. The helpers below pick options by their 1-based
 * number, answer right or wrong, skip, and check that a round ended by starting exactly one
 * starting screen with the score as HIGHSCORE. Time only passes when idle moves the paused main
 * looper on, so every countdown value follows from the seconds idled before it.
 */
package com.brirorel.therockquiz.therockquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirorel.themusicquiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quiz.app.data.model.Question;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    private static QuizActivity start() {
        return Robolectric.buildActivity(QuizActivity.class).setup().get();
    }

    private static void idle(long seconds) {
        // The main looper is paused, so the countdown's posted ticks run only when its clock is
        // advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static RadioButton option(QuizActivity activity, int answerNr) {
        // The options are children 0 to 3 of the radio group, so option number 1 is child index 0.
        return (RadioButton) activity.answerGroup.getChildAt(answerNr - 1);
    }

    /** Chooses the right or a wrong option of the shown question and confirms it. */
    private static void answer(QuizActivity activity, boolean right) {
        int answerNr = activity.currentQuestion.answerNr;
        // answerNr % 4 + 1 is the next option, wrapping from 4 to 1, so it never equals the right
        // one: 2 gives 3 and 4 gives 1.
        option(activity, right ? answerNr : answerNr % 4 + 1).performClick();
        activity.confirmButton.performClick();
    }

    private static void skip(QuizActivity activity) {
        activity.findViewById(R.id.skip_question).performClick();
    }

    private static List<String> texts(List<Question> questions) {
        List<String> texts = new ArrayList<>();
        for (Question question : questions) {
            texts.add(question.question);
        }
        return texts;
    }

    /** The quiz started one starting screen, with the score, and finished. */
    private static void assertReturnedWithScore(QuizActivity activity, int score) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartingScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(score, intent.getIntExtra("HIGHSCORE", -1));
        // A second call returns null only if nothing else was started, which proves exactly one
        // starting screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roundLoadsTwentyQuestionsAndShowsTheFirst() {
        QuizActivity activity = start();
        assertEquals(20, activity.questions.size());
        // All twenty shown questions must come from the English asset; neither their order nor
        // which twenty are picked is checked.
        assertTrue(texts(activity.loadQuestions("questions_en.json"))
                .containsAll(texts(activity.questions)));
        Question first = activity.questions.get(0);
        assertEquals("Question: 1/20", text(activity.questionCountView));
        assertEquals(first.question, text(activity.questionView));
        assertEquals(first.option1, text(activity.answerButton1));
        assertEquals(first.option4, text(activity.answerButton4));
        // Starting the activity takes a few milliseconds of the two minutes.
        assertEquals("01:59", text(activity.countdownView));
    }

    @Test
    public void rightAndWrongAnswersAreScoredAndShown() {
        QuizActivity activity = start();
        int answerNr = activity.currentQuestion.answerNr;
        answer(activity, true);
        assertEquals("Score: 1", text(activity.scoreView));
        // Once a question is answered, its text is replaced by the verdict. The right option turns
        // green and the next option red even though it was not chosen, and confirm becomes Next.
        assertEquals("Answer " + answerNr + " is correct", text(activity.questionView));
        assertEquals(Color.GREEN, option(activity, answerNr).getCurrentTextColor());
        assertEquals(Color.RED, option(activity, answerNr % 4 + 1).getCurrentTextColor());
        assertEquals("Next", text(activity.confirmButton));

        activity.confirmButton.performClick();
        assertEquals("Question: 2/20", text(activity.questionCountView));
        assertEquals("Confirm", text(activity.confirmButton));
        answerNr = activity.currentQuestion.answerNr;
        answer(activity, false);
        // A wrong answer leaves the score at 1 and still marks the right option green.
        assertEquals(1, activity.score);
        assertEquals(Color.GREEN, option(activity, answerNr).getCurrentTextColor());
        assertEquals(Color.RED, option(activity, answerNr % 4 + 1).getCurrentTextColor());
    }

    @Test
    public void confirmWithNothingChosenOnlyShowsAToast() {
        QuizActivity activity = start();
        String question = text(activity.questionView);
        activity.confirmButton.performClick();
        assertEquals("No answer given", ShadowToast.getTextOfLatestToast());
        // With no option chosen nothing is evaluated: hasAnswered stays false, and both the
        // question and the Confirm label stay as they were.
        assertFalse(activity.hasAnswered);
        assertEquals(question, text(activity.questionView));
        assertEquals("Confirm", text(activity.confirmButton));
    }

    @Test
    public void skippedQuestionsComeBackUntilEverySlotIsAnswered() {
        QuizActivity activity = start();
        skip(activity);
        // Slot 1 is skipped first, slots 2 to 18 and 20 are answered right, and slot 19 is
        // skipped, which leaves slots 1 and 19 open.
        for (int slot = 2; slot <= 20; slot++) {
            assertEquals("Question: " + slot + "/20", text(activity.questionCountView));
            if (slot == 19) {
                skip(activity);
            } else {
                answer(activity, true);
                // After slot 20 the button already reads Finish, and clicking it here would start
                // the revisit checked below.
                if (slot < 20) {
                    activity.confirmButton.performClick();
                }
            }
        }
        assertEquals("Finish", text(activity.confirmButton));

        // The open slots 1 and 19 come back in turn after the last one, never an answered one.
        activity.confirmButton.performClick();
        assertEquals(activity.questions.get(0), activity.currentQuestion);
        // From slot 1 a skip goes to the next open slot, 19, and from 19 it wraps back to 1.
        skip(activity);
        assertEquals("Question: 19/20", text(activity.questionCountView));
        skip(activity);
        assertEquals("Question: 1/20", text(activity.questionCountView));
        answer(activity, true);
        activity.confirmButton.performClick();
        // Slot 19 is now the only open slot, and after this skip the shown question is index 18 of
        // the list, which is slot 19.
        skip(activity);
        assertEquals(activity.questions.get(18), activity.currentQuestion);
        answer(activity, true);
        // Answering the last open slot does not end the round by itself.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Skip with every slot answered ends the round as finish does.
        skip(activity);
        // All twenty slots were answered right, so the returned score is 20.
        assertReturnedWithScore(activity, 20);
    }

    @Test
    public void countdownRunsAcrossQuestionsAndEndsTheRound() {
        QuizActivity activity = start();
        idle(30);
        // Ninety seconds less the few startup milliseconds is shown rounded down, as 01:29.
        assertEquals("01:29", text(activity.countdownView));
        answer(activity, true);
        idle(20);
        activity.confirmButton.performClick();
        idle(0);
        // The twenty seconds idled while the answer was shown are not taken off: after Next the
        // clock still reads 01:29.
        assertEquals("01:29", text(activity.countdownView));

        skip(activity);
        idle(79);
        // About 89.99 seconds were left, and 79 more leave about 10.99, shown as 00:10 in the
        // normal colour. One more second gives 00:09, now in red.
        assertEquals("00:10", text(activity.countdownView));
        assertFalse(activity.countdownView.getCurrentTextColor() == Color.RED);
        idle(1);
        assertEquals("00:09", text(activity.countdownView));
        assertEquals(Color.RED, activity.countdownView.getCurrentTextColor());

        // The last ten seconds run out, a toast appears, and the round ends with the single right
        // answer as its score.
        idle(10);
        assertEquals("Oops! You're out of time!", ShadowToast.getTextOfLatestToast());
        assertReturnedWithScore(activity, 1);
    }

    @Test
    public void finishReturnsTheScoreAsHighscore() {
        QuizActivity activity = start();
        for (int slot = 1; slot <= 20; slot++) {
            // Every slot except 5 is answered right, so the score is 19. Next is pressed after
            // each slot but the last, whose button reads Finish.
            answer(activity, slot != 5);
            if (slot < 20) {
                activity.confirmButton.performClick();
            }
        }
        assertEquals("Finish", text(activity.confirmButton));
        // Reaching Finish does not end the round until the button is pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.confirmButton.performClick();
        assertReturnedWithScore(activity, 19);
    }

    /** A quiz whose asset holds two questions. */
    public static class TwoQuestionQuizActivity extends QuizActivity {
        @Override
        public List<Question> loadQuestions(String filename) {
            // The requested filename is ignored, so the round is built from the two-question asset
            // and counts only two slots.
            return super.loadQuestions("questions_gap.json");
        }
    }

    @Test
    public void aRoundOfFewerQuestionsEndsOnceTheyAreAnswered() {
        QuizActivity activity = Robolectric.buildActivity(TwoQuestionQuizActivity.class).setup().get();
        // Question 1 is skipped and question 2 answered right. Finish then returns to the open
        // question 1, which is answered wrong, so the score ends at 1.
        skip(activity);
        assertEquals("Question: 2/2", text(activity.questionCountView));
        answer(activity, true);
        assertEquals("Finish", text(activity.confirmButton));
        activity.confirmButton.performClick();
        assertEquals("Question: 1/2", text(activity.questionCountView));
        answer(activity, false);
        activity.confirmButton.performClick();
        assertReturnedWithScore(activity, 1);
    }

    @Test
    public void backOnceShowsAHintAndTwiceLeaves() {
        QuizActivity activity = start();
        answer(activity, true);
        // The first back only shows a hint and keeps the activity open; a second back ends the
        // round with the score so far.
        activity.onBackPressed();
        assertEquals("Press back again to leave the quiz", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertReturnedWithScore(activity, 1);
    }

    @Test
    public void roundSurvivesARestart() {
        ActivityController<QuizActivity> controller =
                Robolectric.buildActivity(QuizActivity.class).setup();
        QuizActivity activity = controller.get();
        // recreate destroys and rebuilds the activity, so each assertion after it checks what the
        // saved state brought back.
        String open = text(activity.questionView);
        activity = controller.recreate().get();
        assertEquals(open, text(activity.questionView));
        // After ten idle seconds and an answer, the restored clock reads 01:49, since the two
        // minutes lose the ten seconds and a few milliseconds.
        idle(10);
        int answerNr = activity.currentQuestion.answerNr;
        answer(activity, true);
        List<String> questions = texts(activity.questions);
        String question = text(activity.questionView);
        String option1 = text(activity.answerButton1);

        activity = controller.recreate().get();
        // The round keeps the same questions in the same order, the countdown, and the answered
        // state of slot 1, with confirm showing Next.
        assertEquals(questions, texts(activity.questions));
        assertEquals("01:49", text(activity.countdownView));
        assertEquals(question, text(activity.questionView));
        assertEquals(option1, text(activity.answerButton1));
        assertEquals("Score: 1", text(activity.scoreView));
        assertEquals("Question: 1/20", text(activity.questionCountView));
        assertEquals("Next", text(activity.confirmButton));
        assertEquals(Color.GREEN, option(activity, answerNr).getCurrentTextColor());

        activity.confirmButton.performClick();
        // Next after the restore moves on to the second question of the saved list.
        assertEquals(questions.get(1), text(activity.questionView));
        answer(activity, true);
        assertEquals("Score: 2", text(activity.scoreView));
    }

    @Test
    @Config(qualifiers = "el-rGR")
    public void greekLocaleLoadsTheGreekQuestions() {
        QuizActivity activity = start();
        assertEquals(20, activity.questions.size());
        // Under the el-rGR qualifiers the round comes from the Greek asset, and the shown question
        // contains at least one character of Greek script.
        assertTrue(texts(activity.loadQuestions("questions_el.json"))
                .containsAll(texts(activity.questions)));
        assertTrue(text(activity.questionView).matches(".*\\p{IsGreek}.*"));
    }

    @Test
    @Config(qualifiers = "el")
    public void otherGreekLocalesLoadTheEnglishQuestions() {
        // Greek without a region still gets the English asset.
        QuizActivity activity = start();
        assertTrue(texts(activity.loadQuestions("questions_en.json"))
                .containsAll(texts(activity.questions)));
    }

    @Test
    public void loadQuestionsStopsAtTheFirstMissingKeyOrBadText() {
        QuizActivity activity = start();
        // The gap asset yields two questions, the second being Q2 with answer 2. A file whose top
        // level is an array yields none.
        List<Question> gap = activity.loadQuestions("questions_gap.json");
        assertEquals(2, gap.size());
        assertEquals("Q2", gap.get(1).question);
        assertEquals(2, gap.get(1).answerNr);
        assertTrue(activity.loadQuestions("questions_array.json").isEmpty());
        // An infinite number makes the whole text invalid.
        assertTrue(activity.loadQuestions("questions_infinite.json").isEmpty());
    }
}
