package com.velrito.mini.model;

import java.io.Serializable;

/**
 * Plain data holder with public fields. Numeric-looking values such as sort are kept as unparsed
 * strings.
 */
public class Recommend implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized instances readable after compatible field
     * changes.
     */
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
}
