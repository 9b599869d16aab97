/*
 * Carries a public list of FriendScoreSortUtil entries under the field name user.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.FriendScoreSortUtil;

import java.util.List;

public class FriendScoreSortGson {
    public List<FriendScoreSortUtil> user;
}
