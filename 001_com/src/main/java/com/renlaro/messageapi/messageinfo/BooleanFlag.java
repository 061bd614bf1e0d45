/*
 * Mutable holder for one boolean, shared by reference so holders see changes.
 */
package com.renlaro.messageapi.messageinfo;

public class BooleanFlag {

    public boolean flag;

    public BooleanFlag(boolean flag) {
        this.flag = flag;
    }

}
