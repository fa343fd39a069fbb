/*
 * The relation module's service, handed out by ServiceManager: chat with a user in the messenger,
 * or invite a user to the game.
 */
package com.taptap.sdk.relation.api

interface RelationService {
    fun chatFriend(userId: String)

    fun inviteGame(userId: String)
}
