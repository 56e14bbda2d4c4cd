/*
 * Mutable holder for a named region: names in two languages, the integers x, y, dx and dy, and a
 * link string. Values are stored exactly as given, with no checks on range or null.
 */
package com.dranomex.cemat_russia.providers;

public class LayoutRegion {
    private String mName;
    private String mNameEn;
    private String mNameLang3;


    private int mX, mY, mDx, mDy;
    private String mLink;

    /**
     * Leaves the numbers at 0 and the strings at null until the setters are called.
     */
    public LayoutRegion(){

    }

    /**
     * Assigns each argument to its field unchanged.
     */
    public LayoutRegion(String pName, String pNameEen, int pX, int pY, int pDx, int pDy, String pLink){
        mName = pName;
        mNameEn = pNameEen;
        mX = pX;
        mY = pY;
        mDx = pDx;
        mDy = pDy;
        mLink = pLink;
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String pNameEn) {
        mNameEn = pNameEn;
    }

    public int getX() {
        return mX;
    }

    public void setX(int pX) {
        mX = pX;
    }

    public int getY() {
        return mY;
    }

    public void setY(int pY) {
        mY = pY;
    }

    public int getDx() {
        return mDx;
    }

    public void setDx(int pDx) {
        mDx = pDx;
    }

    public int getDy() {
        return mDy;
    }

    public void setDy(int pDy) {
        mDy = pDy;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String pLink) {
        mLink = pLink;
    }
}
