/*
 * Runs one timed round of a multiple-choice quiz. On a fresh start it parses a JSON asset chosen
 * by locale, passes the questions to QuizDbHelper, reads the quiz_questions rows back, shuffles
 * them and keeps at most twenty. showNextQuestion, checkAnswer and showCorrectAnswer share
 * questionCount, answeredFlags, hasAnswered and millisLeft, and one two-minute budget in
 * millisLeft is carried across questions by each new CountDownTimer. The confirm button switches
 * between checking an answer and moving on, while the skip button moves on without flagging, so
 * skipped questions come round again. A timeout, a finished round or a double back press sends the
 * score to StartingScreenActivity and finishes this activity.
 */
package com.brirorel.therockquiz.therockquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import quiz.app.data.model.Question;
import quiz.app.data.model.QuizDbHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.brirorel.themusicquiz.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class QuizActivity extends Activity {

    public static final int ZERO = 0;
    /**
     * Caps how many shuffled questions a round uses, and sizes the answered flags when a restored
     * bundle has none.
     */
    private static final int QUESTIONS_PER_SET = 20;

    public TextView questionView;
    public TextView scoreView;
    public TextView questionCountView;
    public TextView countdownView;

    public RadioGroup answerGroup;
    public RadioButton answerButton1;
    public RadioButton answerButton2;
    public RadioButton answerButton3;
    public RadioButton answerButton4;
    public Button confirmButton;

    public ColorStateList defaultTextColors;
    public ColorStateList countdownTextColors;

    public CountDownTimer countDownTimer;
    /**
     * Remaining time for the whole round, not per question; each timer tick updates it, and each
     * new timer starts from it.
     */
    public long millisLeft;
    public Question currentQuestion;
    public List<Question> questions;
    /**
     * After showNextQuestion this is one past the index of the shown question, so index
     * questionCount-1 is the current slot.
     */
    public int questionCount;
    public int score;
    /**
     * True for a slot once checkAnswer has run for it; skipping leaves the slot false.
     */
    public boolean[] answeredFlags;
    /**
     * True between checking an answer and showing the next question; it decides whether the
     * confirm button checks or advances.
     */
    public boolean hasAnswered;

    /**
     * Starts at zero, so the first back press is always outside the two-second window and only
     * shows the hint.
     */
    public long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        final long TWO_MINUTES = 120000;
        millisLeft = TWO_MINUTES;

        questionView = findViewById(R.id.text_view_question);
        scoreView = findViewById(R.id.text_view_score);
        questionCountView = findViewById(R.id.text_view_question_count);
        countdownView = findViewById(R.id.text_view_countdown);

        answerGroup = findViewById(R.id.radio_group);
        answerButton1 = findViewById(R.id.radio_button1);
        answerButton2 = findViewById(R.id.radio_button2);
        answerButton3 = findViewById(R.id.radio_button3);
        answerButton4 = findViewById(R.id.radio_button4);
        confirmButton = findViewById(R.id.button_confirm_next);
        Button skipQuestionButton = findViewById(R.id.skip_question);

        // Captured before any recolouring so showNextQuestion can undo the red and green set by
        // showCorrectAnswer.
        defaultTextColors = answerButton1.getTextColors();
        countdownTextColors = countdownView.getTextColors();

        if (savedInstanceState == null) {
            String filename;

            // Get current locale of the app.
            Locale locale = this.getResources().getConfiguration().locale;
            // debugging case
            Log.d("LOCALE", locale.toString());

            // Only the exact locale string el_GR selects the Greek file; every other locale,
            // including plain el, gets the English one.
            if (locale.toString().equals("el_GR"))
                filename = "questions_el.json";
            else
                filename = "questions_en.json";

            QuizDbHelper dbHelper = new QuizDbHelper(this, loadQuestions(filename));

            // Read all questions from the database.
            List<Question> questionList = new ArrayList<>();
            dbHelper.db = dbHelper.getReadableDatabase();
            // Every column is looked up by name, so the table must have question, answer1 to
            // answer4 and answer_nr columns.
            Cursor cursor = dbHelper.db.rawQuery("SELECT * FROM quiz_questions", null);
            if (cursor.moveToFirst()) {
                do {
                    Question quizQuestion = new Question();
                    quizQuestion.question = cursor.getString(cursor.getColumnIndex("question"));
                    quizQuestion.option1 = cursor.getString(cursor.getColumnIndex("answer1"));
                    quizQuestion.option2 = cursor.getString(cursor.getColumnIndex("answer2"));
                    quizQuestion.option3 = cursor.getString(cursor.getColumnIndex("answer3"));
                    quizQuestion.option4 = cursor.getString(cursor.getColumnIndex("answer4"));
                    quizQuestion.answerNr = cursor.getInt(cursor.getColumnIndex("answer_nr"));
                    questionList.add(quizQuestion);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbHelper.close();
            questions = questionList;

            Collections.shuffle(questions);
            // For example, 35 rows leave 20 questions and 12 rows leave all 12; Math.min keeps
            // subList in range.
            questions = questions.subList(0, Math.min(questions.size(), QUESTIONS_PER_SET));
            // subList returns a view, so copying into an ArrayList is needed for the ArrayList
            // cast in onSaveInstanceState.
            questions = new ArrayList<>(questions);

            // One flag per slot, indexed like questions.
            answeredFlags = new boolean[questions.size()];

            showNextQuestion();

        } else {
            questions = savedInstanceState.getParcelableArrayList("keyQuestionList");
            questionCount = savedInstanceState.getInt("keyQuestionCount");
            // The saved count is one past the shown slot, so a saved value of 5 restores the
            // question at index 4.
            currentQuestion = questions.get(questionCount-1);

            score = savedInstanceState.getInt("keyScore");
            millisLeft = savedInstanceState.getLong("keyMillisLeft");
            answeredFlags = savedInstanceState.getBooleanArray("keyAnsweredFlags");
            if (answeredFlags == null) {
                answeredFlags = new boolean[QUESTIONS_PER_SET];
            }
            hasAnswered = savedInstanceState.getBoolean("keyAnswered");

            // An unanswered question resumes with a fresh timer from the saved remaining time,
            // while an answered one shows its result with the timer stopped.
            if (!hasAnswered) {
                countDownTimer = new CountDownTimer(millisLeft, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        millisLeft = millisUntilFinished;
                        updateCountdown();
                    }

                    @Override
                    public void onFinish() {
                        onTimeOut(QuizActivity.this);
                    }
                }.start();
            } else {
                updateCountdown();
                showCorrectAnswer();
            }
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allAnswered = true;

                // Any single unflagged slot keeps the round going, so the round ends here only
                // after every question has been checked.
                for (boolean answeredFlag : answeredFlags) {
                    if (!answeredFlag) {
                        allAnswered = false;
                    }
                }
                if (allAnswered) {
                    returnToStartingScreen();
                } else {
                    if (!hasAnswered) {
                        // Confirming with nothing selected only shows a hint and leaves the
                        // question and the timer unchanged.
                        if (answerButton1.isChecked() || answerButton2.isChecked()
                                || answerButton3.isChecked() || answerButton4.isChecked()) {
                            checkAnswer(QuizActivity.this);
                        } else {
                            Toast.makeText(QuizActivity.this,
                                    getApplicationContext().getString(R.string.no_answer_given),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showNextQuestion();
                    }
                }
            }
        });

        skipQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip the question
                showNextQuestion();
            }
        });
    }

    /**
     * Reads the whole asset into a string, parses its top-level object into a map, then collects
     * the entries under the keys "1", "2", "3" and so on in order.
     */
    public List<Question> loadQuestions(String filename) {
        String json;
        try {
            InputStream is = getAssets().open(filename);

            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection result ignored
            is.read(buffer);
            is.close();

            json = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
            json = null;
        }

        List<Question> questions = new ArrayList<Question>();
        try {
            JSONTokener tokener = new JSONTokener(json);
            HashMap<String, Object> map = new HashMap<>();

            // Parse the top-level JSON object into the map.
            if (tokener.nextClean() != '{') {
                throw tokener.syntaxError("A JSONObject text must begin with '{'");
            }
            while (true) {
                char c = tokener.nextClean();
                if (c == '\0') {
                    throw tokener.syntaxError("A JSONObject text must end with '}'");
                }
                if (c == '}') {
                    break;
                }
                tokener.back();
                String entryKey = tokener.nextValue().toString();

                c = tokener.nextClean();
                if (c == '=') {
                    if (tokener.next() != '>') {
                        tokener.back();
                    }
                } else if (c != ':') {
                    throw tokener.syntaxError("Expected a ':' after a key");
                }

                Object entryValue = tokener.nextValue();
                if (entryKey != null && entryValue != null) {
                    // A repeated key throws before any question is built, so the catch below then
                    // returns an empty list.
                    if (map.get(entryKey) != null) {
                        throw new JSONException("Duplicate key \"" + entryKey + "\"");
                    }
                    // A NaN or infinite number throws JSONException.
                    if (entryValue instanceof Number) JSONObject.numberToString((Number) entryValue);
                    map.put(entryKey, entryValue);
                }

                c = tokener.nextClean();
                if (c != ',' && c != ';') {
                    if (c != '}') {
                        throw tokener.syntaxError("Expected a ',' or '}'");
                    }
                    break;
                }
                if (tokener.nextClean() == '}') {
                    break;
                }
                tokener.back();
            }

            int i = 1;
            int answerNr;

            // The loop ends only when a key is missing: with keys "1" to "3" present, key "4"
            // throws, the catch logs 3 and the three questions are returned.
            while (true) {
                String key = String.valueOf(i);

                Object value = map.get(key);
                if (value != null) {
                    JSONObject jsonobject = (JSONObject) value;

                    String pQuestion = (String) jsonobject.get("question");
                    String pAnswer1 = (String) jsonobject.get("answer1");
                    String pAnswer2 = (String) jsonobject.get("answer2");
                    String pAnswer3 = (String) jsonobject.get("answer3");
                    String pAnswer4 = (String) jsonobject.get("answer4");
                    // Each entry must hold strings for the question and its four answers and an
                    // integer answerNr, in 1 to 4, that matches a button.
                    answerNr = (Integer) jsonobject.get("answerNr");

                    questions.add(new Question(pQuestion, pAnswer1, pAnswer2, pAnswer3, pAnswer4, answerNr));

                } else {
                    throw new JSONException("JSONObject[" + JSONObject.quote(key)
                            + "] not found.");
                }

                i++;
            }
        } catch (JSONException ex) {
            Log.e("NUM_OF_QUESTIONS", String.valueOf(questions.size()));
        }

        return questions;
    }

    public final void showNextQuestion() {
        answerButton1.setTextColor(defaultTextColors);
        answerButton2.setTextColor(defaultTextColors);
        answerButton3.setTextColor(defaultTextColors);
        answerButton4.setTextColor(defaultTextColors);
        answerGroup.clearCheck();

        // This wraps the start position, so after the last slot the search for an unanswered
        // question begins at index 0.
        if (questionCount >= questions.size()) { // after the last question, start again from the first one
            questionCount = 0;
        }
        // Move past answered slots, coming round after the last one. Example: slots 0 and 1
        // flagged, questionCount 0 → shows slot 2, questionCount becomes 3, label "3/20". With
        // every slot answered the round ends as a finish does.
        for (int tried = 0; answeredFlags[questionCount]; tried++) {
            // Counts the slots passed; after questions.size() of them every slot is flagged.
            if (tried == questions.size()) {
                returnToStartingScreen();
                return;
            }
            questionCount = (questionCount + 1) % questions.size();
        }

        currentQuestion = questions.get(questionCount);

        questionView.setText(currentQuestion.question);
        answerButton1.setText(currentQuestion.option1);
        answerButton2.setText(currentQuestion.option2);
        answerButton3.setText(currentQuestion.option3);
        answerButton4.setText(currentQuestion.option4);

        // The increment turns the zero-based index into the one-based number shown in the label
        // and stored in questionCount.
        questionCount++;

        questionCountView.setText(getApplicationContext().getString(R.string.question, questionCount, questions.size()));
        hasAnswered = false;

        confirmButton.setText(getApplicationContext().getString(R.string.confirm));

        // Starting from millisLeft carries the remaining time over between questions. A skipped
        // question's timer is still running, so it stops first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisLeft = millisUntilFinished;
                updateCountdown();
            }

            @Override
            public void onFinish() {
                onTimeOut(QuizActivity.this);
            }
        }.start();
    }

    /**
     * Ends the round when the shared time budget reaches zero, keeping the score reached so far.
     */
    public static void onTimeOut(QuizActivity quizActivity) {
        Toast.makeText(quizActivity.getApplicationContext(), "Oops! You're out of time!",
                Toast.LENGTH_SHORT).show();
        quizActivity.returnToStartingScreen();
    }

    public static void checkAnswer(QuizActivity quizActivity) {
        quizActivity.hasAnswered = true;

        // questionCount is one past the shown slot, so this flags the question on screen.
        quizActivity.answeredFlags[quizActivity.questionCount-1] = true;
        // Stopping the timer freezes millisLeft, and the next question's timer starts from that
        // value.
        quizActivity.countDownTimer.cancel();

        final RadioButton rbSelected = quizActivity.findViewById(quizActivity.answerGroup.getCheckedRadioButtonId());
        // The checked button's position in the group gives its number: the third child gives 3,
        // which is compared with answerNr.
        final int answerNr = quizActivity.answerGroup.indexOfChild(rbSelected) + 1;


        if (answerNr == quizActivity.currentQuestion.answerNr) {
            quizActivity.score++;
            quizActivity.scoreView.setText(
                    quizActivity.getApplicationContext().getString(R.string.score, quizActivity.score));
        }

        quizActivity.showCorrectAnswer();
    }

    public final void showCorrectAnswer() {
        answerButton1.setTextColor(Color.RED);
        answerButton2.setTextColor(Color.RED);
        answerButton3.setTextColor(Color.RED);
        answerButton4.setTextColor(Color.RED);

        // The question text is replaced by a correct-answer message; an answerNr outside 1 to 4
        // leaves every option red and the text unchanged.
        switch (currentQuestion.answerNr) {
            case 1:
                answerButton1.setTextColor(Color.GREEN);
                questionView.setText(getApplicationContext()
                        .getString(R.string.correct_answer, 1));
                break;
            case 2:
                answerButton2.setTextColor(Color.GREEN);
                questionView.setText(getApplicationContext()
                        .getString(R.string.correct_answer, 2));
                break;
            case 3:
                answerButton3.setTextColor(Color.GREEN);
                questionView.setText(getApplicationContext()
                        .getString(R.string.correct_answer, 3));
                break;
            case 4:
                answerButton4.setTextColor(Color.GREEN);
                questionView.setText(getApplicationContext()
                        .getString(R.string.correct_answer, 4));
                break;
            default:
                break;
        }

        // Only the label depends on position; the confirm click still ends the round only when
        // every slot is flagged.
        if (questionCount < questions.size()) {
            confirmButton.setText(getApplicationContext().getString(R.string.next_question));
        } else {
            confirmButton.setText(getApplicationContext().getString(R.string.finish_quiz));
        }
    }

    public final void returnToStartingScreen() {
        Intent intent = new Intent(this, StartingScreenActivity.class);
        // The current score travels as the HIGHSCORE extra, which StartingScreenActivity reads
        // when it is created.
        intent.putExtra("HIGHSCORE", score);
        setResult(Activity.RESULT_OK, intent);
        startActivityForResult(intent, 0);
        finish();            // calling finish will remove this activity from the stack
    }

    public final void updateCountdown() {
        // For example, 75400 ms gives 75 whole seconds, shown as "01:15"; under 10000 ms the text
        // turns red.
        int minutes = (int) (millisLeft / 1000) / 60;
        int seconds = (int) (millisLeft / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        countdownView.setText(timeLeftFormatted);

        if (millisLeft < 10000) {
            countdownView.setTextColor(Color.RED);
        } else {
            countdownView.setTextColor(countdownTextColors);
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the previous one ends the round; every press resets the
        // window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            returnToStartingScreen();
        } else {
            Toast.makeText(this, this.getApplicationContext()
                            .getString(R.string.press_back_again),
                    Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so onFinish cannot run for an activity that has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("keyScore", score);
        outState.putInt("keyQuestionCount", questionCount);
        outState.putLong("keyMillisLeft", millisLeft);
        outState.putBoolean("keyAnswered", hasAnswered);
        outState.putBooleanArray("keyAnsweredFlags", answeredFlags);
        // The cast holds because onCreate always stores questions as an ArrayList, and Question
        // must be Parcelable.
        outState.putParcelableArrayList("keyQuestionList", (ArrayList<? extends Parcelable>) questions);
    }
}
