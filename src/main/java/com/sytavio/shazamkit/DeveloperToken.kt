/*
 * Wraps a developer token string in a value type with structural equality.
 */
package com.sytavio.shazamkit

data class DeveloperToken(val token: String)
