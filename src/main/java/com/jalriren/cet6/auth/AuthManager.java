/*
 * Integer codes for the two login platforms: QQ is 1 and WX is 2.
 */
package com.jalriren.cet6.auth;

public class AuthManager  {

    public static final  int  QQ = 1 ;
    public static final  int WX = 2 ;

}
