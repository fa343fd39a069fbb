package com.taptap.sdk.servicemanager

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.initializer.api.TapSdkLauncher
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServiceManagerTest {
    @Test
    fun startRegistersTheServicesThatAnswerFromTheOptions() {
        TapSdkLauncher.start(
            RuntimeEnvironment.getApplication(),
            TapTapSdkOptions("cid", "token", baseUrl = "http://127.0.0.1:9/", appId = 42),
        )
        assertTrue(TapSdkChecker.checkInitialize())
        val initializer = ServiceManager.getService(InitializerService::class.java)!!
        assertEquals(42, initializer.appId)
        assertEquals("http://127.0.0.1:9/leaderboard", initializer.getLeaderboardUrl())
        assertNotNull(ServiceManager.getService(OpenLogService::class.java)?.obtainOpenlog("TapRep", "1"))
        assertNull(ServiceManager.getService(TapTapCallback::class.java))
    }
}
