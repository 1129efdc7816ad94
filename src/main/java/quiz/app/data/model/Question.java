/*
 * Carries one question's text, its four option texts and the 1-based number of the right option,
 * and can travel inside a Parcel. writeToParcel writes the five strings and then the int. The
 * Parcel constructor reads them back in that same order through the six-argument constructor, so
 * the two lists must change together. CREATOR is what Android calls to rebuild single questions
 * and arrays of them.
 */
package quiz.app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One quiz question with its four options. answerNr is the 1-based number of the right option.
 * Parcelable, because the round's list goes into the saved state.
 */
public class Question implements Parcelable {

    public String question;
    public String option1;
    public String option2;
    public String option3;
    public String option4;
    public int answerNr;

    public Question() {
    }

    public Question(String question, String option1, String option2, String option3,
                    String option4, int answerNr) {
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.answerNr = answerNr;
    }

    protected Question(Parcel in) {
        // Java evaluates arguments left to right, so the five string reads fill question and
        // option1 to option4 in order, and the int read fills answerNr.
        this(in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeInt(answerNr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
