/*
 * Answers the picture selector's request to turn a source path into a usable file. It copies the
 * source into the app sandbox on the calling thread and reports the result keyed by the original
 * path.
 */
package com.taptap.sdk.relation.internal.utils

import android.content.Context
import com.luck.picture.lib.engine.UriToFileTransformEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils

class MeSandboxFileEngine : UriToFileTransformEngine {

    override fun onUriToFileAsyncTransform(
        context: Context,
        srcPath: String,
        mineType: String,
        listener: OnKeyValueResultCallbackListener?
    ) {
        // With a null listener the safe call skips its arguments, so no copy is made.
        listener?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
    }
}
