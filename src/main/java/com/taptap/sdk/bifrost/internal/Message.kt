/*
 * Marks a realtime payload that the Bifrost layer converts and dispatches to its collectors.
 */
package com.taptap.sdk.bifrost.internal

interface Message
