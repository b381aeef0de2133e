/*
 * Supplies a DeveloperToken on demand through one synchronous method.
 */
package com.sytavio.shazamkit

interface DeveloperTokenProvider {
    fun provideDeveloperToken(): DeveloperToken
}
