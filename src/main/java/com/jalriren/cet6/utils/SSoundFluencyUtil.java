/*
 * Serializable holder for fluency scores: pause, speed and overall.
 */
package com.jalriren.cet6.utils;

import java.io.Serializable;

public class SSoundFluencyUtil implements Serializable {
    public int pause;
    public int speed;
    public int overall;
}
