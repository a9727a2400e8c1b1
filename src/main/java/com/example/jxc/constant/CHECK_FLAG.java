/*
 * Status strings, each equal to its own name.
 */
package com.example.jxc.constant;

public interface CHECK_FLAG {
    String OVERFLOW = "OVERFLOW";
    String DOING = "DOING";
    String INIT = "INIT";
    String FINISH = "FINISH";
}
