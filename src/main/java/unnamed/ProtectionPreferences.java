/*
 * Reads and writes the protection settings in the private shared preferences file named
 * protection: the offline warning switch, a security question with its answer, and a pass code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the protected collection: whether the offline warning is shown, the security question. */
public class ProtectionPreferences {

    private final SharedPreferences prefs;

    public ProtectionPreferences(Context context) {
        prefs = context.getSharedPreferences("protection", Context.MODE_PRIVATE);
    }

    public boolean isWarningEnabled() {
        // Unset means enabled.
        return prefs.getBoolean("offline_warning", true);
    }

    public void setWarningEnabled(boolean enabled) {
        prefs.edit().putBoolean("offline_warning", enabled).apply();
    }

    public boolean hasSecQuestion() {
        // True once setSecQuestion has stored a non-null question.
        return prefs.getString("sec_question", null) != null;
    }

    public String getSecQuestion() {
        return prefs.getString("sec_question", null);
    }

    public void setSecQuestion(String question, String answer) {
        // Question and answer go in one edit, so they are written together; apply writes in the
        // background, but later reads already see the new values.
        prefs.edit().putString("sec_question", question).putString("sec_answer", answer).apply();
    }

    public String getPassCode() {
        return prefs.getString("pass_code", null);
    }

    public void setPassCode(String passCode) {
        prefs.edit().putString("pass_code", passCode).apply();
    }
}
