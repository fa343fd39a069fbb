/*
 * The relation module's callback type, as the app holds it.
 */
package com.taptap.sdk.relation

interface TapTapRelationCallback
