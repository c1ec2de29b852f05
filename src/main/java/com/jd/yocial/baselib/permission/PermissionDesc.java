/*
 * A value pairing a permission's description text with a drawable resource id. Equality compares
 * both fields, while the hash uses only the text, which keeps it consistent with equals.
 */
package com.jd.yocial.baselib.permission;

public class PermissionDesc {
    PermissionDesc(String desc, int resid){
        this.desc=desc;
        this.resid=resid;
    }

    public String desc;
    public int resid;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PermissionDesc) {
            PermissionDesc p = (PermissionDesc) obj;
            return desc.equals(p.desc) && resid == p.resid;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return desc.hashCode();
    }
}
