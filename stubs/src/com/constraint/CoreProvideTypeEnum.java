package com.constraint;

/** Stand-in for the xs scoring engine's choice of where scoring runs (cloud or on the device). */
public enum CoreProvideTypeEnum {
    CLOUD
}
