/*
 * Serializable record of one recommended app, with public string fields except the int iconid.
 * Equality and hashing compare id and sort by their parsed integer value and ignore appother,
 * iconid and intentUrl. So records that differ only in those fields, or only in leading zeros of
 * id, count as one HashSet element or map key.
 */
package com.velrito.mini.model;

import java.io.Serializable;
import java.util.Objects;

public class Recommend implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String appclassuid;
    public String appname;
    public String appclassname;
    public String applink;
    public String appdown;
    public String sort;
    public String appcompany;
    public String appicon;
    public String appother;
    public String uid;
    public String cid;
    public int iconid;
    public String intentUrl;
    public String bt;
    public String icon;

    @Override
    public String toString() {
        return "Recommend [id=" + id + ", appclassuid=" + appclassuid + ", appname=" + appname + ", appclassname=" + appclassname + ", applink=" + applink + ", appdown=" + appdown
                + ", sort=" + sort + ", appcompany=" + appcompany + ", appicon=" + appicon + ", appother=" + appother + ", uid=" + uid + ", cid=" + cid + ", iconid=" + iconid
                + ", intentUrl=" + intentUrl + ", bt=" + bt + ", icon=" + icon + "]";
    }

    /**
     * Equal when the fields TorchDAO stores agree as TorchDAO reads them back: id and sort as
     * ints ("007" as "7", an empty or non-numeric sort as "0"), the rest as strings.
     */
    @Override
    public boolean equals(Object o) {
        // Any non-Recommend argument gives false, and so does null, since instanceof is false for
        // null.
        if (!(o instanceof Recommend)) {
            return false;
        }
        Recommend r = (Recommend) o;
        return stored(id).equals(stored(r.id)) && Objects.equals(appclassuid, r.appclassuid)
                && Objects.equals(appname, r.appname) && Objects.equals(appclassname, r.appclassname)
                && Objects.equals(applink, r.applink) && Objects.equals(appdown, r.appdown)
                && stored(sort).equals(stored(r.sort)) && Objects.equals(appcompany, r.appcompany)
                && Objects.equals(appicon, r.appicon) && Objects.equals(uid, r.uid) && Objects.equals(cid, r.cid)
                && Objects.equals(bt, r.bt) && Objects.equals(icon, r.icon);
    }

    @Override
    public int hashCode() {
        // Hashes the same normalised forms that equals compares, so records equal under equals,
        // such as id "07" and id "7", get equal hash codes.
        return Objects.hash(stored(id), appclassuid, appname, appclassname, applink, appdown, stored(sort), appcompany,
                appicon, uid, cid, bt, icon);
    }

    /**
     * Normalises a numeric string by parsing it as an int, so "007" gives "7". Null, empty,
     * non-numeric or out-of-int-range text throws NumberFormatException and gives "0", so "abc"
     * and "0" compare equal.
     */
    private static String stored(String number) {
        try {
            return String.valueOf(Integer.parseInt(number));
        } catch (NumberFormatException e) {
            return "0";
        }
    }
}
