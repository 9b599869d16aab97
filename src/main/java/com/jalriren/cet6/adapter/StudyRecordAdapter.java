/*
 * Shows the learner's study history, one row per StudyRecordEntity, with course, unit, question
 * label and score. The question label is built from the record's qid and question number as HTML
 * with coloured pieces and turned into styled text by Utils.getSpanned. setStudyRecordEntities
 * swaps in a new list and redraws.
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
import com.jalriren.cet6.entity.StudyRecordEntity;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class StudyRecordAdapter extends BaseAdapter {
    private List<StudyRecordEntity> studyRecordEntities;
    private Context context;

    public StudyRecordAdapter(List<StudyRecordEntity> studyRecordEntities, Context context) {
        this.studyRecordEntities = studyRecordEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null guard.
        return studyRecordEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return studyRecordEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView ;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.study_record_adapter, viewGroup, false);
            holderView = new HolderView();
            holderView.courseName = (TextView) view.findViewById(R.id.study_course_name);
            holderView.unitName = (TextView) view.findViewById(R.id.study_unit_name);
            holderView.questionName = (TextView) view.findViewById(R.id.study_question_name);
            holderView.questionScore = (TextView) view.findViewById(R.id.study_question_score);
            view.setTag(holderView);
        }else {
            holderView = (HolderView) view.getTag();
        }

        StudyRecordEntity studyRecordEntity = studyRecordEntities.get(i);
        // The course name is followed by its cid in brackets.
        holderView.courseName.setText(String.valueOf(studyRecordEntity.getCourse_name() + "(" + studyRecordEntity.getCid() + ")"));
        holderView.unitName.setText(String.valueOf(studyRecordEntity.getName() + "\r" + studyRecordEntity.getUnit_name()));
        String questionName;
        // The first two characters of qid select the section and the next two the question type,
        // so qid must hold at least four characters. For example, "0203" gives pId "02" and qId
        // "03", and Utils.getQuestionName receives "0203".
        String dId = studyRecordEntity.getQid();
        String pId = dId.substring(0, 2);
        String qId = dId.substring(2, 4);
        // Sections "01" and "02" get an extra text prefix before the type name; other sections
        // show the name alone.
        if (pId.equals("01")) {
            // The question number is parsed as an integer, so "05" shows as 5; a non-numeric value
            // throws NumberFormatException.
            questionName = "听词" + Utils.getQuestionName(pId + qId) + Utils.colorHtml5("222222","第") + Integer.parseInt(studyRecordEntity.getNo()) + Utils.colorHtml5("222222","题");
        } else if (pId.equals("02")) {
            questionName = "听句" + Utils.getQuestionName(pId + qId) + Utils.colorHtml5("222222","第") +Integer.parseInt(studyRecordEntity.getNo()) + Utils.colorHtml5("222222","题");
        } else {
            questionName = Utils.getQuestionName(pId + qId) + Utils.colorHtml5("222222","第") +Integer.parseInt(studyRecordEntity.getNo()) + Utils.colorHtml5("222222","题");
        }
        holderView.questionName.setText(Utils.getSpanned(questionName));
        // Any positive score uses the title bar colour; zero or below is red.
        if(studyRecordEntity.getScore() > 0){
            holderView.questionScore.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
        }else {
            holderView.questionScore.setTextColor(ContextCompat.getColor(context,R.color.red));
        }
        // The score is followed by a unit word coloured with "222222" and rendered as styled text.
        String score = String.valueOf(studyRecordEntity.getScore() + Utils.colorHtml5("222222","分"));
        holderView.questionScore.setText(Utils.getSpanned(score));
        return view;
    }

    public void setStudyRecordEntities(List<StudyRecordEntity> studyRecordEntities) {
        this.studyRecordEntities = studyRecordEntities;
        notifyDataSetChanged();
    }

    class HolderView{
        TextView courseName ;
        TextView unitName ;
        TextView questionName ;
        TextView questionScore ;
    }
}
