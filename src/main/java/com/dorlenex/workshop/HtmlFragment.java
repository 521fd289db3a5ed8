/*
 * Shows the markup editor tab of a PracticeActivity and, depending on the activity's tabCount,
 * also its checklist and controls. onCreateView inflates tab_html and keeps the Context.
 * onViewCreated then loads the practice row by practiceId and puts its starting code in the editor
 * whenever the editor exists. With a tab count of 3 the check section is hidden. With 2, the
 * editor is enabled, task and tips are shown, checklist rows are built from the task JSON, and the
 * insert, validate, next, reset and hint buttons get listeners. Validation strips whitespace from
 * the editor text, checks each stored assertion through the activity, and reports completion when
 * all pass.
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

public class HtmlFragment extends Fragment {
    /**
     * Starting code from index 0 of the practice row. It is loaded for every tab count, but reset
     * is wired only when tabCount is 2.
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
     * Number of rows built together with their assertion; stays 0 unless tabCount is 2 and at
     * least one JSON entry parses.
     */
    private int taskCount;
    /**
     * Assertion strings indexed like the row ids; stays null unless the task JSON is parsed in the
     * tabCount 2 branch.
     */
    private String[] assertions;
    private Context context;

    /**
     * Inserts the label at the selection start, then steps the cursor back one. A 5-character
     * label inserted at offset 10 leaves the selection start at 15, which is moved to 14, just
     * before the label's last character. When the offset after insertion is 0 or 1, the cursor is
     * left alone.
     */
    private void insertTagAndStep(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
        cursorPosition = inputField.getSelectionStart();
        if (cursorPosition > 1) {
            inputField.setSelection(cursorPosition - 1);
        }
    }

    /**
     * Same behaviour as insertTagAndStep: insertion followed by the same one-character step back.
     */
    private void insertTagAndBack(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
        cursorPosition = inputField.getSelectionStart();
        if (cursorPosition > 1) {
            inputField.setSelection(cursorPosition - 1);
        }
    }

    /**
     * Same insertion and one-step move back as the other two insert handlers.
     */
    private void insertTagAndStepBack(Button button, View v) {
        String text = button.getText().toString();
        inputField.getText().insert(inputField.getSelectionStart(), text);
        cursorPosition = inputField.getSelectionStart();
        if (cursorPosition > 1) {
            inputField.setSelection(cursorPosition - 1);
        }
    }

    /**
     * Passes the root view because checkAnswers finds rows by their numeric ids within it.
     */
    private void onValidateClicked(View view, View v) {
        checkAnswers(view);
    }
    private void onNextClicked(View v) {
        ((PracticeActivity) getActivity()).openNext();
    }
    /**
     * Restores the stored starting code, dropping the user's edits.
     */
    private void onResetClicked(View v) {
        inputField.setText(solution);
    }
    private void onHintClicked(int id, View v) {
        ((PracticeActivity) getActivity()).showHint(id);
    }

    /**
     * Must run after onCreateView, since the database helper below is built from the context
     * captured there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        repository = new AppDatabaseHelper(context);
        if (getActivity() != null) {
            // tabCount selects how much of the screen is active. For values other than 2 and 3,
            // only the editor is prefilled and no buttons are wired here.
            int taskType = ((PracticeActivity)getActivity()).tabCount;
            int id = ((PracticeActivity)getActivity()).practiceId;
            ArrayList<String> data = repository.getPractice(id);
            // Index 0 of the practice row is this tab's starting code and index 2 is the task
            // JSON.
            solution = data.get(0);
            String task = data.get(2);
            inputField = view.findViewById(R.id.HTML);
            // The editor lookup is null-checked, so prefilling is skipped when the layout lacks
            // it.
            if (inputField != null) {
                inputField.setText(solution);
            }
            // Hides the check section when tabCount is 3; the branch below does not run in that
            // case.
            if (taskType == 3) {
                LinearLayout layout = view.findViewById(R.id.check);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
            if (taskType==2) {
                if (inputField != null) {
                    // Looks the editor up again by id and enables it for this mode.
                    view.findViewById(R.id.HTML).setEnabled(true);
                }
                LinearLayout layout = view.findViewById(R.id.task);
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
                LinearLayout tips = view.findViewById(R.id.tips);
                if (tips != null) {
                    tips.setVisibility(View.VISIBLE);
                }
                // Parse JSON
                    if (task != null) {
                        try {
                            JSONObject taskObj = new JSONObject(task);
                            JSONArray taskArray = taskObj.getJSONArray("task");
                            // taskCount counts only the rows added with their assertion, so
                            // checkAnswers can index both by row id.
                            taskCount = 0;
                            // Sized from the JSON up front. Slots past a failed entry stay null,
                            // but taskCount keeps checkAnswers from reading them.
                            assertions = new String[taskArray.length()];
                            for (int i=0;i<assertions.length;i++) {
                                JSONObject columnObj = taskArray.getJSONObject(i);
                                String text = columnObj.getString("string");
                                assertions[i] = columnObj.getString("assert");
                                // Inflated with no parent, so the row's root layout attributes are
                                // dropped and addView gives it the container's defaults.
                                @SuppressLint("InflateParams") LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.item_task, null);
                                // The row id equals its index, which checkAnswers uses to find row
                                // i with findViewById(i).
                                row.setId(i);
                                TextView title = row.findViewById(R.id.task_text);
                                title.setText(text);
                                layout.addView(row);
                                // On a JSONException partway through, only the earlier, complete
                                // rows stay.
                                taskCount = i + 1;
                            }
                        }
                        catch (JSONException e)
                        {
                            // A parse error adds a message line under any rows already built.
                            TextView tv = new TextView(context);
                            tv.setText(R.string.JSON);
                            layout.addView(tv);
                        }
                    }

                // Declare Buttons
                Button tag1 = view.findViewById(R.id.tag1);
                // All button wiring sits inside the tabCount 2 branch, so in other modes these
                // buttons get no listeners from this code.
                tag1.setOnClickListener(v -> insertTagAndStep(tag1, v));
                Button tag2 = view.findViewById(R.id.tag2);
                tag2.setOnClickListener(v -> insertTagAndBack(tag2, v));
                Button tag3 = view.findViewById(R.id.tag3);
                tag3.setOnClickListener(v -> insertTagAndStepBack(tag3, v));
                Button validate = view.findViewById(R.id.validate);
                validate.setOnClickListener(v -> onValidateClicked(view, v));
                Button nextButton = view.findViewById(R.id.next);
                // Next is wired only when the activity has another practice; otherwise it is
                // disabled.
                if (((PracticeActivity)getActivity()).hasNext()) {
                    nextButton.setOnClickListener(this::onNextClicked);
                } else {
                    nextButton.setEnabled(false);
                }
                Button resetButton = view.findViewById(R.id.reset);
                resetButton.setOnClickListener(this::onResetClicked);
                Button hintButton = view.findViewById(R.id.hint);
                // Hint is enabled and wired only when the activity has a hint for this practice
                // id.
                if (((PracticeActivity)getActivity()).hasHint(id)) {
                    hintButton.setEnabled(true);
                    hintButton.setOnClickListener(v -> onHintClicked(id, v));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured here because onViewCreated, which runs afterwards, needs it for the database
        // helper and the error TextView.
        context = getContext();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_html, container, false);
    }

    private void checkAnswers(View view) {
        boolean all = true;
        // Unset entries stay false, so an assertion skipped because the activity is detached
        // counts as a failure.
        boolean[] results = new boolean[taskCount];
        // Newlines, carriage returns and spaces are stripped before checking, so "<p> Hi </p>" is
        // checked as "<p>Hi</p>"; tabs are kept.
        String answer = inputField.getText().toString().replace("\n", "").replace("\r","").replace(" ","");
        for (int id = 0; id<taskCount;id++) {
            if (getActivity() != null) {
                results[id] = ((PracticeActivity) getActivity()).checkAssertion(answer, assertions[id]);
            }
        }
        // Each row is found by its index id and gets a green OK icon on a pass, or a red error
        // icon plus a shake on a failure. Unlike the first loop, this one does not check for an
        // attached activity.
        for (int id = 0; id<taskCount;id++) {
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
        // One failure clears all. With taskCount 0 nothing is checked, so all stays true and
        // completion is reported.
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
