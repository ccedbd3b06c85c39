// Stand-in for the Tencent search service (a server, not reachable here): the administrative region of a place.
package com.tencent.lbssearch.httpresponse;

public class AdInfo {
    public String adcode;
    public String name;
}
