/*
 * Wraps a single UserEntity object under the field name user.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.dao.UserEntity;

public class UserGson {
    public UserEntity user;
}
