/*
 * Exercises the cloud save archive calls for a signed-in player: create, list, read, update and
 * delete. It also covers the failure when nobody is signed in, and that one player can't see
 * another's archives. request hands a new Answer to an API call and waits on the main looper until
 * one of its callbacks sets a value. It returns that value as a name and value pair, so each
 * assertion checks which callback fired and what it carried. Archive content is written to a
 * single file in the activity's files directory before each create or update.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.kit.internal.http.TapHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TapTapCloudSaveTest {
    private val sdk = SignedInSdk()

    /**
     * Shared by every create and update; its extra "v1" is the value createArchive expects back on
     * the archive.
     */
    private val metadata = ArchiveMetadata.Builder().setName("yuanqu").setSummary("userData").setExtra("v1").setPlaytime(0).build()

    /** Records the one answer a request gets: the callback's name and its value. */
    private class Answer : TapCloudSaveRequestCallback {
        // Stays null until a callback runs; awaitMain polls it, and a later callback would
        // overwrite it.
        var value: Pair<String, Any>? = null

        override fun onArchiveListResult(archives: List<ArchiveData>) { value = "list" to archives }
        override fun onArchiveCoverResult(cover: ByteArray) { value = "cover" to cover }
        // Data is converted to a String, so assertions compare text such as "level=3".
        override fun onArchiveDataResult(data: ByteArray) { value = "data" to String(data) }
        override fun onArchiveCreated(archive: ArchiveData) { value = "created" to archive }
        override fun onArchiveUpdated(archive: ArchiveData) { value = "updated" to archive }
        override fun onArchiveDeleted(archive: ArchiveData) { value = "deleted" to archive }
        // Only the code is kept, e.g. 404 or 300001.
        override fun onRequestError(errorCode: Int, message: String) { value = "error" to errorCode }
    }

    private fun request(call: (TapCloudSaveRequestCallback) -> Unit): Pair<String, Any> {
        val answer = Answer()
        call(answer)
        return awaitMain { answer.value }
    }

    private fun saveFile(text: String): String =
        File(sdk.activity.filesDir, "yuanqu_save.dat").apply { writeText(text) }.absolutePath

    private fun create(text: String): ArchiveData =
        request { TapTapCloudSave.createArchive(metadata, saveFile(text), "", it) }.second as ArchiveData

    @Test
    fun createArchive() {
        sdk.signIn("cs-create")
        val archive = create("level=3")
        assertTrue(archive.uuid.isNotEmpty() && archive.fileId.isNotEmpty())
        assertEquals("v1", archive.extra)
    }

    @Test
    fun getArchiveList() {
        sdk.signIn("cs-list")
        val archive = create("level=3")
        // The list holds exactly the one archive just created, compared by equality.
        assertEquals("list" to listOf(archive), request { TapTapCloudSave.getArchiveList(it) })
    }

    @Test
    fun getArchiveData() {
        sdk.signIn("cs-read")
        val archive = create("level=3")
        assertEquals("data" to "level=3", request { TapTapCloudSave.getArchiveData(archive.uuid, archive.fileId, it) })
    }

    @Test
    fun updateArchiveReplacesTheDataUnderANewFileId() {
        sdk.signIn("cs-update")
        val archive = create("level=3")
        val (name, value) = request { TapTapCloudSave.updateArchive(archive.uuid, metadata, saveFile("level=4"), "", it) }
        val updated = value as ArchiveData
        assertEquals("updated", name)
        assertEquals(archive.uuid, updated.uuid)
        // An update keeps the uuid but stores the data under a new fileId, after which the old
        // fileId answers 404.
        assertNotEquals(archive.fileId, updated.fileId)
        assertEquals("data" to "level=4", request { TapTapCloudSave.getArchiveData(updated.uuid, updated.fileId, it) })
        assertEquals("error" to 404, request { TapTapCloudSave.getArchiveData(archive.uuid, archive.fileId, it) })
    }

    @Test
    fun deleteArchive() {
        sdk.signIn("cs-delete")
        val archive = create("level=3")
        assertEquals("deleted" to archive, request { TapTapCloudSave.deleteArchive(archive.uuid, it) })
        assertEquals("list" to emptyList<ArchiveData>(), request { TapTapCloudSave.getArchiveList(it) })
        // Deleting the same uuid a second time fails with 404.
        assertEquals("error" to 404, request { TapTapCloudSave.deleteArchive(archive.uuid, it) })
    }

    @Test
    fun withNobodySignedInRequestsFailWithTheLoginCode() {
        // Clearing the authorization makes requests go out as if nobody had signed in.
        TapHttp.authorization = null
        val states = ArrayList<Int>()
        TapTapCloudSave.registerCloudSaveCallback(object : TapCloudSaveCallback {
            override fun onResult(resultCode: Int) { states.add(resultCode) }
        })
        assertEquals("error" to 300001, request { TapTapCloudSave.createArchive(metadata, saveFile("level=3"), "", it) })
        // The same code also reaches the registered cloud save callback, exactly once.
        assertEquals(listOf(300001), awaitMain { states.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun archivesAreThePlayersOwn() {
        sdk.signIn("cs-owner")
        create("level=3")
        // The second sign-in switches players, so the list that follows is empty.
        sdk.signIn("cs-other")
        assertEquals("list" to emptyList<ArchiveData>(), request { TapTapCloudSave.getArchiveList(it) })
    }
}
