/*
 * Robolectric test of RelationApi.uploadFile: a temp file is uploaded, the callback gives back a
 * URL, and reading that URL must return the same content type and the same bytes. onFail rethrows,
 * so a failed upload fails the test instead of leaving url unset.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.SignedInSdk
import com.taptap.sdk.SignedInSdk.Companion.awaitMain
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelationApiTest {
    private val sdk = SignedInSdk()

    @Test
    fun uploadedImageIsKeptAndServedBackAtTheUrlGiven() {
        sdk.signIn("Uploader")
        // The bytes written to the temp file, compared later with the downloaded body.
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val file = File.createTempFile("upload", ".png").apply { writeBytes(bytes) }
        var url: String? = null

        RelationApi.uploadFile(file.path, "png", "0a1b2c", object : TapTapCallback<String> {
            override fun onSuccess(result: String) {
                url = result
            }

            override fun onFail(exception: TapTapException) = throw exception
        }, "image/png")

        // awaitMain waits until onSuccess has set url; a URLConnection then fetches that URL.
        val connection = URL(awaitMain { url }).openConnection()
        assertEquals("image/png", connection.contentType)
        assertArrayEquals(bytes, connection.getInputStream().readBytes())
    }
}
