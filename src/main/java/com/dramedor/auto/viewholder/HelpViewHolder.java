/*
 * Displays one entry of a fixed help list. Each item is an Integer index into two parallel arrays
 * of string resource ids, one for questions and one for answers. bindItem looks up both ids by
 * that index and sets them on the question and answer views.
 */
package com.dramedor.auto.viewholder;

import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;

import java.util.List;

public class HelpViewHolder extends BaseViewHolder {

    /**
     * Holds 23 question string ids. Entry i pairs with answerIds[i], so both arrays must keep the
     * same order and length.
     */
    private static final int[] questionIds = {R.string.vallator_help_question1, R.string.vallator_help_question2,
            R.string.vallator_help_question3, R.string.vallator_help_question4, R.string.vallator_help_question5,
            R.string.vallator_help_question6, R.string.vallator_help_question7, R.string.vallator_help_question8,
            R.string.vallator_help_question9, R.string.vallator_help_question10, R.string.vallator_help_question11,
            R.string.vallator_help_question12, R.string.vallator_help_question13, R.string.vallator_help_question14,
            R.string.vallator_help_question15, R.string.vallator_help_question16, R.string.vallator_help_question17,
            R.string.vallator_help_question18, R.string.vallator_help_question19, R.string.vallator_help_question20,
            R.string.vallator_help_question21, R.string.vallator_help_question22, R.string.vallator_help_question23};

    /**
     * Answer string ids, aligned index by index with questionIds.
     */
    private static final int[] answerIds = {R.string.vallator_help_answer1, R.string.vallator_help_answer2,
            R.string.vallator_help_answer3, R.string.vallator_help_answer4, R.string.vallator_help_answer5,
            R.string.vallator_help_answer6, R.string.vallator_help_answer7, R.string.vallator_help_answer8,
            R.string.vallator_help_answer9, R.string.vallator_help_answer10, R.string.vallator_help_answer11,
            R.string.vallator_help_answer12, R.string.vallator_help_answer13, R.string.vallator_help_answer14,
            R.string.vallator_help_answer15, R.string.vallator_help_answer16, R.string.vallator_help_answer17,
            R.string.vallator_help_answer18, R.string.vallator_help_answer19, R.string.vallator_help_answer20,
            R.string.vallator_help_answer21, R.string.vallator_help_answer22, R.string.vallator_help_answer23};


	public TextView questionText;
	public TextView answerText;


	public HelpViewHolder(View itemView, List lists) {
		super(itemView, lists);
	}

	@Override
	protected void setUpViews() {

	}

	@Override
	public void findViews(View view) {
		questionText = (TextView) view.findViewById(R.id.help_tv_question);
		answerText = (TextView) view.findViewById(R.id.help_tv_answer);
	}

	@Override
	public void bindItem(int position, Object item) {
		Integer index = (Integer) item;
		// Index 0 shows question1 and answer1, and index 22 shows question23 and answer23. A null
		// item or an index of 23 or more sets nothing and leaves the texts the view already had.
		if (index != null && index.intValue() < questionIds.length && index.intValue() < answerIds.length) {
			// setText with an int resolves the resource id to its localized string.
			questionText.setText(questionIds[index.intValue()]);
			answerText.setText(answerIds[index.intValue()]);
		}
	}

	@Override
	public void onClick(View view) {

	}
}
