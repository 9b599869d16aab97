/*
 * Holds its own copy of the questions, so changes to the caller's list show only after updateData,
 * which replaces the copy and tells the pager to refresh.
 */
package com.jalriren.cet6.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalriren.cet6.fragments.FillQuestionFragment;
import com.jalriren.cet6.utils.QuestionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面听力填空题，一页一题；updateData 后所有页按新数据重建。
 */
public class FillQuestionViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<QuestionUtils> questions = new ArrayList<>();

    public FillQuestionViewPagerAdapter(FragmentManager fm, List<QuestionUtils> questions) {
        super(fm);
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
        return FillQuestionFragment.getInstance(questions.get(position), position);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on each
        // refresh, which is what rebuilds them from the new questions.
        return POSITION_NONE;
    }
}
