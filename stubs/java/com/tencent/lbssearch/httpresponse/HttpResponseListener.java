// Stand-in for the Tencent search service (a server, not reachable here): receives an answer.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T> extends com.tencent.map.tools.net.http.HttpResponseListener<T> {
}
