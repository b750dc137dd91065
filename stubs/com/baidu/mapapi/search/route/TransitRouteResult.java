/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the answer to a transit route search (never asked for).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
