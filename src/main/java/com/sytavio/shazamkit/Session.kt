/*
 * Matches a signature against its catalog, suspending until a result arrives.
 */
package com.sytavio.shazamkit

public interface Session {
    public val catalog: Catalog
    public suspend fun match(signature: Signature): MatchResult
}
