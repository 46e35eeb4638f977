/*
 * Declares an empty public class with no members.
 */
package com.galvovex.doctor.fragment;

public class test {
}
