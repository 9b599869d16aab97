/*
 * Plain public-field holder pairing an option word with a value.
 */
package com.jalriren.cet6.entity;

public class SentenceWordOptionEntity {
    public String val;
    public String word;
}
