/*
 * Lists the options of one multiple-choice question, each labelled with a letter from A to D, and
 * after submission colours the rows to show the correct option and the user's wrong pick. Option
 * texts, the correct answer and the submitted flag come from questionUtils. The user's choice is
 * stored through initMyAnswer, which triggers a redraw. Rows reuse their inflated view through a
 * holder kept in the view tag.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.QuestionUtils;

public class ChoiceQuestionFragmentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Row index i maps to a letter here, which serves both as the row's prefix and as the value
	 * compared with the answers; getItem returns this letter.
	 */
	private String[] options = new String[] { "A", "B", "C", "D" };
	private String myAanswer;
	private QuestionUtils questionUtils;

	public ChoiceQuestionFragmentAdapter(QuestionUtils questionUtils,
			Context context) {
		this.questionUtils = questionUtils;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A missing QuestionUtils or option list shows an empty list.
		if (questionUtils == null || questionUtils.getOption() == null) {
			return 0;
		}
		return questionUtils.getOption().size();
	}

	@Override
	public Object getItem(int position) {
		return options[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View v, ViewGroup vg) {
		QuestionHolderView holderView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.choice_question_fragment_list_item, vg, false);
			holderView = new QuestionHolderView();
			holderView.option = (TextView) v
					.findViewById(R.id.choice_question_fragment_list_option);
			v.setTag(holderView);
		} else {
			holderView = (QuestionHolderView) v.getTag();
		}
		holderView.option
				.setText(options[i] + "." + questionUtils.getOption().get(i));
		// Once submitted, myAanswer is read here, so initMyAnswer must have set it first; only the
		// first entry of getAnswer is compared, ignoring case.
		if (questionUtils.isSubmit()) {// 提交了
			String nowOption = options[i].toLowerCase();
			String answer = questionUtils.getAnswer().get(0).toLowerCase();
			// The error background goes only on the row the user picked, and only if that pick is
			// not the answer. For example, with answer "b" and pick "C", row C gets the error
			// background, row B the true one, and the others the default.
			if (nowOption.equals(myAanswer.toLowerCase())
					&& !myAanswer.toLowerCase().equals(answer)) {
				// 错误
				holderView.option
						.setBackground(ContextCompat.getDrawable(context,
								R.drawable.question_option_bg_error));
			} else {
				holderView.option
						.setBackground(ContextCompat.getDrawable(context,
								R.drawable.question_option_bg_default));
			}
			// This runs after the branch above, so the correct row always ends up with the true
			// background.
			if (nowOption.equals(answer)) {
				// 正确
				holderView.option
						.setBackground(ContextCompat.getDrawable(context,
								R.drawable.question_option_bg_true));
			}
		} else {
			// Reset explicitly because a recycled view may still carry a marking from an earlier
			// submitted state.
			holderView.option.setBackground(ContextCompat.getDrawable(
					context, R.drawable.question_option_bg_default));
		}
		return v;
	}

	public void initMyAnswer(String myAanswer) {
		this.myAanswer = myAanswer;
		notifyDataSetChanged();
	}

	class QuestionHolderView {
		private TextView option;
	}
}
