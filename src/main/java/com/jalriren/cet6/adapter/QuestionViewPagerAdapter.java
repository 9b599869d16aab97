/*
 * Pages a list of QuestionUtils, one QuestionFragment per page, each built with its position, the
 * total count and the shared redo listener. The adapter holds its own copy of the list, so only
 * updateData changes what it shows, and a null list gives an empty pager.
 */
package com.jalriren.cet6.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalriren.cet6.fragments.QuestionFragment;
import com.jalriren.cet6.utils.QuestionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面课程选择题，一页一题。updateData 后所有页按新数据重建（重做时题目回到未答状态）。
 */
public class QuestionViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<QuestionUtils> questions = new ArrayList<>();
    private final QuestionFragment.OnRedoQuestionListener onRedoQuestionListener;

    public QuestionViewPagerAdapter(FragmentManager fm, List<QuestionUtils> questions,
                                    QuestionFragment.OnRedoQuestionListener onRedoQuestionListener) {
        super(fm);
        this.onRedoQuestionListener = onRedoQuestionListener;
        if (questions != null) {
            this.questions.addAll(questions);
        }
    }

    public void updateData(List<QuestionUtils> questions) {
        this.questions.clear();
        if (questions != null) {
            this.questions.addAll(questions);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionFragment.getInstance(questions.get(position), position, onRedoQuestionListener, questions.size());
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no existing page keeps its place, so after
        // notifyDataSetChanged every page is destroyed and rebuilt from getItem with the new data.
        return POSITION_NONE;
    }
}
