/*
 * Callback that receives the logged-in UserEntity on success, a failure notice, or an auth call.
 */
package com.jalriren.cet6.auth;

import com.jalriren.cet6.dao.UserEntity;

public interface ResultCallback {

    void loginSucc(UserEntity userEntity);
    void loginFault();
    void auth();
}
