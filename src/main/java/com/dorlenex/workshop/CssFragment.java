/*
 * Shows one practice exercise in a PracticeActivity tab. onCreateView inflates tab_css and keeps
 * the Context, then onViewCreated loads the practice row by the activity's practiceId, fills the
 * editor with its starting code and builds one checklist row per JSON task entry. The label
 * buttons insert text at the cursor. Validate passes the whitespace-stripped editor text with each
 * stored assertion to PracticeActivity.checkAssertion, marks each row, and reports completion when
 * every one passes. The taskCount and assertions fields are set while parsing and read later by
 * checkAnswers, so validation depends on onViewCreated having run first.
 */
package com.dorlenex.workshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CssFragment extends Fragment {
    /**
     * Starting code from index 1 of the practice row; shown at load and restored by the reset
     * button.
     */
    private String solution;
    private EditText inputField;
    /**
     * Cursor offset read right after an insertion, used only to step the cursor back one place.
     */
    private int cursorPosition;
    /**
     * Created in onViewCreated from the context captured in onCreateView, and only used to read
     * the practice row.
     */
    AppDatabaseHelper repository;
    /**
     * Number of task rows fully built. It stays zero until at least one JSON entry parses, and it
     * is the upper bound for every loop in checkAnswers.
     */
    private int taskCount;
    /**
     * Assertion strings from the JSON "assert" fields, indexed like the row ids; stays null if no
     * task JSON is parsed far enough to create the array.
     */
    private String[] assertions;
    private Context context;

    /**
     * Inserts the button's label at the selection start, then moves the cursor back one character
     * so it sits before the label's last character. For a label "()" inserted at offset 4, the
     * selection start reads 6 and is set to 5, between the brackets. When the offset after
     * insertion is 0 or 1, the cursor is left where it is.
     */
    private void insertCssButtonAndStep(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
        cursorPosition = inputField.getSelectionStart();
        if (cursorPosition > 1) {
            inputField.setSelection(cursorPosition - 1);
        }
    }

    /**
     * Inserts the label at the selection start without replacing any selected text; the text goes
     * in front of the selection.
     */
    private void insertCssButton(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
    }

    /**
     * Same insertion as insertCssButton, with no cursor adjustment.
     */
    private void insertCssButtonPlain(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
    }

    /**
     * Same insertion and one-step move back as insertCssButtonAndStep.
     */
    private void insertCssButtonAndBack(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
        cursorPosition = inputField.getSelectionStart();
        if (cursorPosition > 1) {
            inputField.setSelection(cursorPosition - 1);
        }
    }

    /**
     * Plain insertion at the selection start, like insertCssButton.
     */
    private void insertCssButtonOnly(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
    }

    /**
     * The first argument is the fragment's root view, which checkAnswers needs because it looks
     * rows up by their numeric ids inside it.
     */
    private void onValidateClicked(View view, View v) {
        checkAnswers(view);
    }

    private void onNextClicked(View v) {
        ((PracticeActivity) getActivity()).openNext();
    }

    /**
     * Replaces whatever the user typed with the stored starting code, not with an empty editor.
     */
    private void onResetClicked(View v) {
        inputField.setText(solution);
    }

    private void onHintClicked(int id, View v) {
        ((PracticeActivity) getActivity()).showHint(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured here because onViewCreated runs after this and builds the database helper and
        // the fallback TextView from it.
        context = getContext();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_css, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        repository = new AppDatabaseHelper(context);
        // Without an attached activity nothing is loaded or wired, so the editor is never set and
        // the buttons get no listeners.
        if (getActivity() != null) {
            int id = ((PracticeActivity)getActivity()).practiceId;
            ArrayList<String> data = repository.getPractice(id);
            // The practice row is read by position: index 1 is this tab's starting code and index
            // 2 is the task JSON.
            solution = data.get(1);
            String task = data.get(2);
            LinearLayout layout = view.findViewById(R.id.task);
            // Parse JSON
            if (task != null) {
                try {
                    JSONObject taskObj = new JSONObject(task);
                    JSONArray taskArray = taskObj.getJSONArray("task");
                    // taskCount counts only the rows added with their assertion, so checkAnswers
                    // can index assertions by the same row id it looks up.
                    taskCount = 0;
                    // The array is sized from the JSON before any row is built. On a partial
                    // failure the trailing slots stay null, but they are never read because
                    // taskCount stops short of them.
                    assertions = new String[taskArray.length()];
                    for (int i=0;i<assertions.length;i++) {
                        JSONObject columnObj = taskArray.getJSONObject(i);
                        String text = columnObj.getString("string");
                        assertions[i] = columnObj.getString("assert");
                        // Inflated with no parent, so the root's layout attributes are not applied
                        // and addView gives the row the container's default params.
                        @SuppressLint("InflateParams") LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.item_task, null);
                        // The row id is its index, which is how checkAnswers finds row i again
                        // with findViewById(i).
                        row.setId(i);
                        TextView title = row.findViewById(R.id.task_text);
                        title.setText(text);
                        layout.addView(row);
                        // A JSONException partway through leaves only the earlier, complete rows.
                        taskCount = i + 1;
                    }
                }
                catch (JSONException e)
                {
                    // The parse error is shown as a text line in the task list, below any rows
                    // added before the failure.
                    TextView tv = new TextView(context);
                    tv.setText(R.string.JSON);
                    layout.addView(tv);
                }
            }

            // Declare Buttons
            inputField = view.findViewById(R.id.CSS);
            // Filled after parsing, so the editor shows the starting code even when the task JSON
            // is missing or broken.
            inputField.setText(solution);
            Button css1 = view.findViewById(R.id.css1);
            css1.setOnClickListener(v -> insertCssButtonAndStep(css1, v));
            Button css2 = view.findViewById(R.id.css2);
            css2.setOnClickListener(v -> insertCssButton(css2, v));
            Button css3 = view.findViewById(R.id.css3);
            css3.setOnClickListener(v -> insertCssButtonPlain(css3, v));
            Button css4 = view.findViewById(R.id.css4);
            css4.setOnClickListener(v -> insertCssButtonAndBack(css4, v));
            Button css5 = view.findViewById(R.id.css5);
            css5.setOnClickListener(v -> insertCssButtonOnly(css5, v));
            Button validate = view.findViewById(R.id.validate);
            validate.setOnClickListener(v -> onValidateClicked(view, v));
            Button nextButton = view.findViewById(R.id.next);
            // With no next practice, the button is disabled rather than given a listener.
            if (((PracticeActivity)getActivity()).hasNext()) {
                nextButton.setOnClickListener(this::onNextClicked);
            } else {
                nextButton.setEnabled(false);
            }
            Button resetButton = view.findViewById(R.id.reset);
            resetButton.setOnClickListener(this::onResetClicked);
            @SuppressLint("CutPasteId") Button hintButton = view.findViewById(R.id.hint);
            // The hint button is enabled and wired only when the activity reports a hint for this
            // practice id; otherwise it keeps its state from the layout.
            if (((PracticeActivity)getActivity()).hasHint(id)) {
                hintButton.setEnabled(true);
                hintButton.setOnClickListener(v -> onHintClicked(id, v));
            }
        }
    }
    private void checkAnswers(View view) {
        boolean all = true;
        // Entries default to false, so any assertion left unchecked because the activity is gone
        // counts as failed.
        boolean[] results = new boolean[taskCount];
        // Newlines, carriage returns and spaces are removed before checking, so "a { color: red;
        // }" is compared as "a{color:red;}"; tabs are kept.
        String answer = inputField.getText().toString().replace("\n", "").replace("\r","").replace(" ","");
        for (int id = 0; id<taskCount;id++) {
            if (getActivity() != null) {
                results[id] = ((PracticeActivity) getActivity()).checkAssertion(answer, assertions[id]);
            }
        }
        // Each row is found by its index id. A pass gets a green OK icon, and a failure gets a red
        // error icon plus a shake animation on the whole row.
        for (int id = 0; id<taskCount;id++) {
            if (getActivity() != null) {
                LinearLayout task = view.findViewById(id);
                ImageView icon = task.findViewById(R.id.task_icon);
                if (results[id]) {
                    icon.setImageResource(R.drawable.ic_ok);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.green));
                } else {
                    icon.setImageResource(R.drawable.ic_error);
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.red));
                    Animation animShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                    task.startAnimation(animShake);
                }
            }
        }
        // Any single failure clears all. With taskCount 0 the array is empty, so all stays true
        // and completion is still reported.
        for (boolean result : results) {
            if (!result) {
                all = false;
                break;
            }
        }
        if (all && getActivity() != null) {
            ((PracticeActivity)getActivity()).onTaskCompleted();
        }
    }
}
