/*
 * Carries a package name and an int version number for a version check; the constructor sets both,
 * and setters can replace them later.
 */
package com.dramedor.auto.net.request;

public class CheckVersionsReq
{

    public CheckVersionsReq(String packageName, int versionsNo)
    {
        this.packageName = packageName;
        this.versionsNo = versionsNo;
    }

    private String packageName;
    private int versionsNo;

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionsNo()
    {
        return versionsNo;
    }

    public void setVersionsNo(int versionsNo)
    {
        this.versionsNo = versionsNo;
    }



}
