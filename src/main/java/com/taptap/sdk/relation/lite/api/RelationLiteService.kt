/*
 * The relation lite module's service for other modules, found through ServiceManager: it invites a
 * user to the current game.
 */
package com.taptap.sdk.relation.lite.api

interface RelationLiteService {
    fun inviteGame(userId: String)
}
