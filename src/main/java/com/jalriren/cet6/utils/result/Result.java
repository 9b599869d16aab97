/*
 * Plain holder for one evaluation that XmlResultParser fills. The list starts empty rather than
 * null, so a rejected result can still be iterated.
 */
package com.jalriren.cet6.utils.result;

import com.jalriren.cet6.utils.result.entity.Sentence;

import java.util.ArrayList;

/**
 * 语音评测结果：总分(5分制)、是否被拒、异常码，以及逐句的明细。Field names match the result's keys.
 */
public class Result {
    public float total_score;
    public boolean is_rejected;
    /** 异常码，无异常时为空串 */
    public String except_info = "";
    public ArrayList<Sentence> sentences = new ArrayList<>();

    public Result() {
    }
}
