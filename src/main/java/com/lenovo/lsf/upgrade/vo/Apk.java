/*
 * Plain holder for one installed package's fields in the upgrade check. Every field keeps its
 * default (null, or 0 for v) until its setter runs, and nothing here checks the values.
 */
package com.lenovo.lsf.upgrade.vo;

/**
 * An installed package as the upgrade check names it: p package, v version code, s signing key
 * fingerprint, l language.
 */
public class Apk {
    private String p;
    private int v;
    private String s;
    private String l;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }
}
