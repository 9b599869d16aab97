/*
 * Backs the option list for one blank of a cloze exercise, in a mode read from
 * Utils.getSpotReadClozeSpeed(context). Mode 1 shows plain strings. Modes 0 and 2 show OptionUtil
 * entries with an extra button per row. initData and initSelcePosition pull the current blank's
 * options from spotReadSentenceClozeUtil, while answers and myAnswers cover all blanks and are
 * indexed by selectPosition. Before submission the user's pick is highlighted. After it, the
 * correct row takes the title colour, the user's other pick turns red, and the rest turn gray.
 * Every comparison ignores case and spaces. The mode is reread on each call, so it must match the
 * mode the data was loaded in.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.OptionUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

/*
 * 完型填空中选项的adapter
 */
public class CustomClozeOptionFragmentListAdapter extends BaseAdapter {

	private Context context;
	private List<String> options;
	private List<OptionUtil> optionUtils;
	private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
	private List<String> myAnswers;
	private List<String> answers;
	/**
	 * Index of the blank whose options are shown; the same index selects that blank's entries in
	 * answers and myAnswers.
	 */
	private int selectPosition;// 当前选中的是哪一个题

	/**
	 * Row prefixes by row index, six letters.
	 */
	private String[] optionHead = new String[] { "A、", "B、", "C、", "D、", "E、",
			"F、" };
	private OnOptionMoreItemClickListenser optionMoreItemClickListenser;

	public CustomClozeOptionFragmentListAdapter(Context context,
			SpotReadSentenceClozeUtil spotReadSentenceClozeUtil,
			int selectPosition) {
		this.context = context;
		this.spotReadSentenceClozeUtil = spotReadSentenceClozeUtil;
		// With no util, no list is loaded, and getCount returns 0 in every mode.
		if (this.spotReadSentenceClozeUtil != null) {
			this.selectPosition = selectPosition;
			initData();
		}
	}

	@Override
	public int getCount() {
		// The mode decides which of the two lists defines the row count.
		if (Utils.getSpotReadClozeSpeed(context) == 1) {
			if (options == null) {
				return 0;
			}
			return options.size();
		} else {
			if (optionUtils == null) {
				return 0;
			}
			return optionUtils.size();
		}
	}

	@Override
	public Object getItem(int position) {
		String nowText = null;
		if (Utils.getSpotReadClozeSpeed(context) == 1) {
			if (options == null) {
				nowText = null;
			} else {
				nowText = options.get(position).trim();
			}
		} else {
			if (optionUtils == null) {
				nowText = null;
			} else {
				// In modes other than 1 the option text is cut before its first "[" and trimmed,
				// so "take up [x]" yields "take up".
				nowText = optionUtils.get(position).getOptin();
				nowText = nowText.substring(0, nowText.indexOf("[")).trim();
			}
		}
		return nowText;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置单选题目的选项
	 */
	@Override
	public View getView(final int i, View v, ViewGroup vg) {

		String nowText = null;
		HolderView holderView;
		if (v == null) {
			holderView = new HolderView();
			v = LayoutInflater
					.from(context)
					.inflate(
							R.layout.spot_read_sentence_word_fragment_option_adapter,
							vg, false);
			holderView.tv = (TextView) v
					.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_tv);
			holderView.optionMore = (Button) v
					.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_option_more);
			holderView.answerIndexTv = (TextView) v
					.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_answer_index);
			holderView.optionBg = (RelativeLayout) v
					.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_bg);
			v.setTag(holderView);
		} else {
			holderView = (HolderView) v.getTag();
		}
		boolean isChoice = false;
		// The user's answer for the current blank, the same for every row.
		String myAnswer = myAnswers.get(selectPosition);
		if (Utils.getSpotReadClozeSpeed(context) == 1) {
			holderView.optionMore.setVisibility(View.GONE);
			nowText = options.get(i);
			// Each mode has its own submitted flag: isSubmit for mode 1, isSubmit3 for mode 2 and
			// isSubmit2 for mode 0.
			isChoice = spotReadSentenceClozeUtil.isSubmit();
			if (isChoice) {
				// 选择之后
				String answer = answers.get(selectPosition);
				// Matching lowercases both sides and removes spaces, so "Look Up" matches
				// "lookup".
				if (nowText.toLowerCase().replace(" ", "")
						.equals(answer.toLowerCase().replace(" ", ""))) {
					// 正确
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.title_bar_bg_color));
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_main_shape));
				} else if (nowText.toLowerCase().replace(" ", "")
						.equals(myAnswer.toLowerCase().replace(" ", ""))) {
					// 自己选择的
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.red));
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_main_shape));
				} else {
					// 未选择的items
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_gray_shape));
					// Rows that are neither correct nor picked are grayed out.
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.A2));
				}
			} else {
				// 未选择时
				if (nowText.toLowerCase().replace(" ", "")
						.equals(myAnswer.toLowerCase().replace(" ", ""))) {
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.S21B0FF));
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_main_shape));
				} else {
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_gray_shape));
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.A2));
				}
			}
		} else {
			// The listener is set again on every bind, so a recycled row reports its current index
			// i rather than the one it was first built for.
			holderView.optionMore.setVisibility(View.VISIBLE);
			holderView.optionMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (optionMoreItemClickListenser != null) {
						optionMoreItemClickListenser.onOptionMoreClick(i);
					}
				}
			});
			// Mode 2 shows the whole trimmed text, while mode 0 shows only the part before "[".
			if (Utils.getSpotReadClozeSpeed(context) == 2) {
				nowText = optionUtils.get(i).getOptin().trim();
				isChoice = spotReadSentenceClozeUtil.isSubmit3();
			} else {
				nowText = optionUtils.get(i).getOptin();
				nowText = nowText.substring(0, nowText.indexOf("[")).trim();
				isChoice = spotReadSentenceClozeUtil.isSubmit2();
			}
			if (isChoice) {
				// 选择之后
				String answer = answers.get(selectPosition);
				boolean isOk = false;
				// An OptionUtil row counts as correct when any one of its getOptions entries
				// matches the answer under the same normalisation.
				for (String option : optionUtils.get(i).getOptions()) {
					if (option.toLowerCase().replace(" ", "")
							.equals(answer.toLowerCase().replace(" ", ""))) {
						isOk = true;
						break;
					}
				}
				if (isOk) {
					// 正确
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.title_bar_bg_color));
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_main_shape));
				} else {
					// The user's pick is checked only when the row is not correct, so a correct
					// pick keeps the correct styling instead of red.
					boolean isMysure = false;
					for (String option : optionUtils.get(i).getOptions()) {
						if (option.toLowerCase().replace(" ", "")
								.equals(myAnswer.toLowerCase().replace(" ", ""))) {
							isMysure = true;
							break;
						}
					}
					if (isMysure) {
						// 我自己选择的
						holderView.tv.setTextColor(ContextCompat.getColor(
								context, R.color.red));
						holderView.optionBg
								.setBackground(ContextCompat.getDrawable(
										context,
										R.drawable.ccf5e0_main_shape));
					} else {
						// 未选择的items
						holderView.optionBg
								.setBackground(ContextCompat.getDrawable(
										context,
										R.drawable.ccf5e0_gray_shape));
						holderView.tv.setTextColor(ContextCompat.getColor(
								context, R.color.A2));
					}
				}
			} else {
				// 未选择时
				boolean isMySure = false;
				// Before submission a row is highlighted when any of its entries matches the
				// user's answer.
				for (String option : optionUtils.get(i).getOptions()) {
					if (option.toLowerCase().replace(" ", "")
							.equals(myAnswer.toLowerCase().replace(" ", ""))) {
						isMySure = true;
						break;
					}
				}
				if (isMySure) {
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.S21B0FF));
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_main_shape));
				} else {
					holderView.optionBg
							.setBackground(ContextCompat.getDrawable(
									context, R.drawable.ccf5e0_gray_shape));
					holderView.tv.setTextColor(ContextCompat.getColor(context,
							R.color.A2));
				}
			}
		}
		// For example, row 2 reads "C、" followed by the option text.
		holderView.tv.setText(optionHead[i] + nowText);
		return v;
	}

	/**
	 * Switches to another blank and reloads only the row list for the current mode; myAnswers and
	 * answers already cover every blank and are reused.
	 */
	public void initSelcePosition(int selectPosition) {
		this.selectPosition = selectPosition;
		if (Utils.getSpotReadClozeSpeed(context) == 0) {
			optionUtils = spotReadSentenceClozeUtil.getOptions2().get(
					selectPosition);
		} else if (Utils.getSpotReadClozeSpeed(context) == 1) {
			options = spotReadSentenceClozeUtil.getOptions()
					.get(selectPosition);
		} else if (Utils.getSpotReadClozeSpeed(context) == 2) {
			optionUtils = spotReadSentenceClozeUtil.getOptions3().get(
					selectPosition);
		}
		notifyDataSetChanged();
	}

	/**
	 * Loads the row list and the user's answers for the current mode; answers is shared by all
	 * modes. The constructor calls this only when the util is present.
	 */
	public void initData() {
		if (Utils.getSpotReadClozeSpeed(context) == 0) {
			optionUtils = spotReadSentenceClozeUtil.getOptions2().get(
					selectPosition);
			myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
		} else if (Utils.getSpotReadClozeSpeed(context) == 1) {
			options = spotReadSentenceClozeUtil.getOptions()
					.get(selectPosition);
			myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
		} else if (Utils.getSpotReadClozeSpeed(context) == 2) {
			optionUtils = spotReadSentenceClozeUtil.getOptions3().get(
					selectPosition);
			myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();
		}
		answers = spotReadSentenceClozeUtil.getAnswers();
	}

	/**
	 * Optional; while it is null, clicks on the extra button do nothing.
	 */
	public void setOptionMoreItemClickListenser(
			OnOptionMoreItemClickListenser optionMoreItemClickListenser) {
		this.optionMoreItemClickListenser = optionMoreItemClickListenser;
	}

	private class HolderView {
		Button optionMore;
		TextView tv;
		TextView answerIndexTv;
		RelativeLayout optionBg;
	}

	/**
	 * Receives the index of the row whose extra button was clicked.
	 */
	public interface OnOptionMoreItemClickListenser {
		void onOptionMoreClick(int position);
	}
}
