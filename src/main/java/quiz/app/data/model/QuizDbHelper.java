package quiz.app.data.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Holds the loaded questions in the table quiz_questions. The database has no file name, so each
 * helper makes a new one in memory and fills it with exactly the list it was given.
 */
public class QuizDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public SQLiteDatabase db;
    private final List<Question> questions;

    public QuizDbHelper(Context context, List<Question> questions) {
        super(context, null, null, DATABASE_VERSION);
        this.questions = questions;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE quiz_questions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " question TEXT, answer1 TEXT, answer2 TEXT, answer3 TEXT, answer4 TEXT,"
                + " answer_nr INTEGER)");
        for (Question q : questions) {
            db.execSQL("INSERT INTO quiz_questions (question, answer1, answer2, answer3, answer4,"
                    + " answer_nr) VALUES (?, ?, ?, ?, ?, ?)", new Object[]{q.question,
                    q.option1, q.option2, q.option3, q.option4, q.answerNr});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database without a file name is never upgraded.
    }
}
