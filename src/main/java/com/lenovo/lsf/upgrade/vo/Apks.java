/*
 * Holds a list of Apk entries that stays null after the no-argument constructor until setApks or
 * addApk runs; setApks keeps the caller's list object itself.
 */
package com.lenovo.lsf.upgrade.vo;

import java.util.ArrayList;
import java.util.List;

public class Apks {

    private java.util.List<Apk> apks;

    public Apks() {
    }

    public Apks(Apk apk) {
        this.apks = new ArrayList<Apk>();
        this.apks.add(apk);
    }

    public void setApks(java.util.List<Apk> apks) {
        this.apks = apks;
    }

    public java.util.List<Apk> getApks() {
        return this.apks;
    }

    public void addApk(Apk aPk) {
        if (apks == null) {
            apks = new ArrayList<Apk>();
        }
        apks.add(aPk);
    }

}
