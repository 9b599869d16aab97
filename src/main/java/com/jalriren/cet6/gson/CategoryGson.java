/*
 * Carries a public list of CategoryUtil entries under the field name list.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.CategoryUtil;

import java.util.List;

public class CategoryGson {
    public List<CategoryUtil> list;
}
