/*
 * Carries a public list of CourseWordUtil entries under the field name make.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.CourseWordUtil;

import java.util.List;

public class CourseWordGson {
    public List<CourseWordUtil> make;
}
