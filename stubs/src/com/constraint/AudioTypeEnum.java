package com.constraint;

/** Stand-in for the xs scoring engine's recording format setting. */
public enum AudioTypeEnum {
    WAV
}
