package com.taptap.sdk.startup

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

val ran = mutableListOf<String>()

@Initialize(dependsOn = ["com.taptap.sdk.startup.FirstTask", "com.taptap.sdk.absent.AbsentTask"])
class SecondTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        ran.add("second:" + options.clientId)
    }
}

@Initialize
class FirstTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        ran.add("first:" + options.clientId)
    }
}

@RunWith(RobolectricTestRunner::class)
class StartupRunnerTest {
    @Test
    fun tasksRunAfterTheirDependenciesAndAbsentOnesAreSkipped() {
        val done = StartupRunner.run(
            RuntimeEnvironment.getApplication(),
            TapTapSdkOptions("cid", "token"),
            listOf("com.taptap.sdk.startup.SecondTask", "com.taptap.sdk.absent.AbsentTask", "com.taptap.sdk.startup.FirstTask"),
        )
        assertEquals(listOf("first:cid", "second:cid"), ran)
        assertEquals(listOf("com.taptap.sdk.startup.FirstTask", "com.taptap.sdk.startup.SecondTask"), done)
    }
}
