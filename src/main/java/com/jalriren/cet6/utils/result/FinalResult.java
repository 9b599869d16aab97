/*
 * Adds a return code and total score to Result and prints both as one labelled line.
 */
package com.jalriren.cet6.utils.result;

public class FinalResult extends Result {
    public int ret;
    public float total_score;

    public FinalResult() {
        super();
    }

    @Override
    public String toString(){
        return "返回值：" + this.ret +
                "，总分：" + this.total_score;
    }
}
