/*
 * Carries a public list of StudyRecordEntity entries under the field name list.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.entity.StudyRecordEntity;

import java.util.List;

public class StudyRecordGson {
    public  List<StudyRecordEntity> list;
}
