/*
 * Carries a public list of UserFedBackGson entries under the field name list.
 */
package com.jalriren.cet6.gson;

import java.util.List;

public class UserFedBackListGson {
    public List<UserFedBackGson> list;
}
